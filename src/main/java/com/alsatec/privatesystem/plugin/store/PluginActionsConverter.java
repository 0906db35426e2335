package com.alsatec.privatesystem.plugin.store;

import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.dao.PluginItemDao;
import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;

/**
 * Builds the delete query for a plugin item row, matched by its id.
 */
public class PluginActionsConverter extends DefaultDeleteResolver<PluginItem> {
    @Override
    protected DeleteQuery mapToDeleteQuery(PluginItem obj){
        // Rows are matched on the id column alone, so one row per id is deleted.
        return DeleteQuery.builder().table("PLUGIN_ITEM")
                .where(PluginItemDao.Properties.Id.columnName + " = ? ")
                .whereArgs(obj.getId()).build();
    }
}
