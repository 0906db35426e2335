/*
 * Maps a PluginItem onto the StorIO put operations for the PLUGIN_ITEM table: a plain insert
 * query, an update query matching the row by id, and the column values written by either. The base
 * resolver picks one of the two queries and writes the values from mapToContentValues with it.
 * Each overridden mapper only delegates to a protected build method, so a subclass can change one
 * mapping by overriding that method alone.
 */
package com.alsatec.privatesystem.plugin.store;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;
import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.dao.PluginItemDao;

/**
 * Plugin Item DB Resolver
 */
public class PluginDescribeConverter extends DefaultPutResolver<PluginItem> {

    @Override
    protected ContentValues mapToContentValues(PluginItem entity) {
        return buildContentValues(entity);
    }

    @Override
    protected UpdateQuery mapToUpdateQuery(PluginItem entity) {
        return buildUpdateQuery(entity);
    }

    @Override
    protected InsertQuery mapToInsertQuery(PluginItem entity) {
        return buildInsertQuery(entity);
    }

    /**
     * The argument is ignored; a new row goes into PLUGIN_ITEM.
     */
    protected InsertQuery buildInsertQuery(PluginItem obj) {
        return InsertQuery.builder().table("PLUGIN_ITEM").build();
    }

    /**
     * The id is bound as a where argument, so an item with id 7 targets only the row whose id
     * column is 7.
     */
    protected UpdateQuery buildUpdateQuery(PluginItem obj) {
        return UpdateQuery.builder().table("PLUGIN_ITEM")
                .where(PluginItemDao.Properties.Id.columnName + " = ? ")
                .whereArgs(obj.getId()).build();
    }

    /**
     * The id column is never written here, so these values carry no id. Rows are matched by id
     * only in the update query.
     */
    protected ContentValues buildContentValues(PluginItem obj) {
        ContentValues values = new ContentValues();

        values.put(PluginItemDao.Properties.Title.columnName, obj.getTitle());
        values.put(PluginItemDao.Properties.IconPath.columnName, obj.getIconPath());
        values.put(PluginItemDao.Properties.PosterPath.columnName, obj.getPosterPath());
        values.put(PluginItemDao.Properties.Describe.columnName, obj.getDescribe());
        values.put(PluginItemDao.Properties.PackageName.columnName, obj.getPackageName());
        values.put(PluginItemDao.Properties.LauncherActivity.columnName, obj.getLauncherActivity());

        // Actions stay one comma-separated string; the UI splits it on commas, and entry n drives
        // action slot n.
        values.put(PluginItemDao.Properties.Actions.columnName, obj.getActions());

        values.put(PluginItemDao.Properties.PluginType.columnName, obj.getPluginType());

        values.put(PluginItemDao.Properties.Version.columnName, obj.getVersion());
        values.put(PluginItemDao.Properties.LocalVersion.columnName, obj.getLocalVersion());
        values.put(PluginItemDao.Properties.InstallState.columnName, obj.getInstallState());

        // The JSON layout text is stored as-is; the layout compares it with the previous item's
        // text to decide whether to rebuild its view.
        values.put(PluginItemDao.Properties.JsonToView.columnName, obj.getJsonToView());

        values.put(PluginItemDao.Properties.DownloadType.columnName, obj.getDownloadType());
        values.put(PluginItemDao.Properties.DownloadUrl.columnName, obj.getDownloadUrl());

        return values;
    }
}
