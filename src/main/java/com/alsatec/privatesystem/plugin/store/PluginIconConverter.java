/*
 * Builds a PluginItem from the current row of a PLUGIN_ITEM cursor, reading the columns the put
 * resolver writes plus the id, and logs each built item at debug level.
 */
package com.alsatec.privatesystem.plugin.store;

import android.database.Cursor;
import android.util.Log;

import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.dao.PluginItemDao;
import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;

/**
 * Reads a PluginItem from a cursor row.
 */
public class PluginIconConverter extends DefaultGetResolver<PluginItem> {

    @Override
    public PluginItem mapFromCursor(Cursor cursor) {
        return readItem(cursor);
    }

    /**
     * Each column is found by name, so the column order of the query does not matter. The id is
     * read back here, unlike in the put values, so items read this way can later be updated or
     * deleted by id.
     */
    public PluginItem readItem(Cursor cursor){
        PluginItem item = new PluginItem();

        item.setId(cursor.getLong(cursor.getColumnIndex(PluginItemDao.Properties.Id.columnName)));
        item.setTitle(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.Title.columnName)));
        item.setDescribe(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.Describe.columnName)));
        item.setIconPath(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.IconPath.columnName)));
        item.setPosterPath(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.PosterPath.columnName)));
        item.setPackageName(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.PackageName.columnName)));
        item.setLauncherActivity(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.LauncherActivity.columnName)));

        item.setActions(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.Actions.columnName)));

        // Type, versions and install state are read as int and the id as long; the layout shows
        // its red badge while install state is above zero.
        item.setPluginType(cursor.getInt(cursor.getColumnIndex(PluginItemDao.Properties.PluginType.columnName)));

        item.setVersion(cursor.getInt(cursor.getColumnIndex(PluginItemDao.Properties.Version.columnName)));
        item.setLocalVersion(cursor.getInt(cursor.getColumnIndex(PluginItemDao.Properties.LocalVersion.columnName)));
        item.setInstallState(cursor.getInt(cursor.getColumnIndex(PluginItemDao.Properties.InstallState.columnName)));

        item.setJsonToView(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.JsonToView.columnName)));

        item.setDownloadType(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.DownloadType.columnName)));
        item.setDownloadUrl(cursor.getString(cursor.getColumnIndex(PluginItemDao.Properties.DownloadUrl.columnName)));

        // Logs through the item's toString for every row read.
        Log.d("wxy", "PluginIconConverters " + item);
        return item;
    }
}
