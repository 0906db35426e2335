package com.alsatec.privatesystem.plugin.store;

import android.database.Cursor;
import android.util.Log;

import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.dao.PluginItemDao;

/**
 * Reads a PluginItem from a cursor row.
 */
public class PluginIconConverter extends com.a.a.d.b.b.a_2 {

    @Override
    public Object b(Cursor cursor) {
        // Delegates to readItem so callers holding a typed reference get a PluginItem without
        // casting.
        return readItem(cursor);
    }

    /**
     * Columns are looked up by name on every call, so the cursor must project all of them.
     * getColumnIndex returns -1 for a column it lacks.
     */
    public PluginItem readItem(Cursor cursor){
        PluginItem item = new PluginItem();

        item.setId(cursor.getLong(cursor.getColumnIndex(PluginItemDao.Properties.id.columnName)));
        item.setTitle(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.title.columnName)));
        item.setDescribe(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.describe.columnName)));
        item.setIconPath(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.iconPath.columnName)));
        item.setPosterPath(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.posterPath.columnName)));
        item.setPackageName(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.packageName.columnName)));
        item.setLauncherActivity(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.launcherActivity.columnName)));

        item.setActions(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.actions.columnName)));

        // A pluginType of -1 marks the plugin manager entry; PluginItemLayout branches on it.
        item.setPluginType(cursor.getInt(cursor.getColumnIndex(PluginItemDao.Properties.pluginType.columnName)));

        item.setVersion(cursor.getInt(cursor.getColumnIndex(PluginItemDao.Properties.version.columnName)));
        item.setLocalVersion(cursor.getInt(cursor.getColumnIndex(PluginItemDao.Properties.localVersion.columnName)));
        item.setInstallState(cursor.getInt(cursor.getColumnIndex(PluginItemDao.Properties.installState.columnName)));

        item.setJsonToView(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.jsonToView.columnName)));

        item.setDownloadType(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.downloadType.columnName)));
        item.setDownloadUrl(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.downloadUrl.columnName)));

        // Logs every row that is read.
        Log.d("wxy", "PluginGetResolvers " + item);
        return item;
    }
}
