package com.alsatec.privatesystem.plugin.store;

import android.content.ContentValues;

import com.a.a.d.c.e;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.dao.PluginItemDao;

/**
 * Plugin Item DB Resolver
 */
public class PluginDescribeConverter extends com.a.a.d.b.c.a_2 {

    @Override
    protected ContentValues a(Object entity) {
        // The cast throws ClassCastException for any entity that is not a PluginItem.
        return buildContentValues((PluginItem) entity);
    }

    @Override
    protected e b(Object entity) {
        return buildDeleteQuery((PluginItem) entity);
    }

    @Override
    protected com.a.a.d.c.b_2 c(Object entity) {
        return buildDeleteAllQuery((PluginItem) entity);
    }

    /**
     * The argument is ignored; this clears every row of PLUGIN_ITEM.
     */
    protected com.a.a.d.c.b_2 buildDeleteAllQuery(PluginItem obj) {
        return com.a.a.d.c.b_2.c().a("PLUGIN_ITEM").a();
    }

    /**
     * The same id-only match as PluginActionsConverter.
     */
    protected e buildDeleteQuery(PluginItem obj) {
        return e.d().a("PLUGIN_ITEM")
                .a(PluginItemDao.Properties.id.columnName + " = ? ")
                .a(obj.getId()).a();
    }

    /**
     * The id column is never written here, so these values carry no id. Rows are matched by id
     * only in the delete query.
     */
    protected ContentValues buildContentValues(PluginItem obj) {
        ContentValues values = new ContentValues();

        values.put(PluginItemDao.Properties.title.columnName, obj.getTitle());
        values.put(PluginItemDao.Properties.iconPath.columnName, obj.getIconPath());
        values.put(PluginItemDao.Properties.posterPath.columnName, obj.getPosterPath());
        values.put(PluginItemDao.Properties.describe.columnName, obj.getDescribe());
        values.put(PluginItemDao.Properties.packageName.columnName, obj.getPackageName());
        values.put(PluginItemDao.Properties.launcherActivity.columnName, obj.getLauncherActivity());

        values.put(PluginItemDao.Properties.actions.columnName, obj.getActions());

        values.put(PluginItemDao.Properties.pluginType.columnName, obj.getPluginType());

        values.put(PluginItemDao.Properties.version.columnName, obj.getVersion());
        values.put(PluginItemDao.Properties.localVersion.columnName, obj.getLocalVersion());
        values.put(PluginItemDao.Properties.installState.columnName, obj.getInstallState());

        values.put(PluginItemDao.Properties.jsonToView.columnName, obj.getJsonToView());

        values.put(PluginItemDao.Properties.downloadType.columnName, obj.getDownloadType());
        values.put(PluginItemDao.Properties.downloadUrl.columnName, obj.getDownloadUrl());

        return values;
    }
}
