package com.alsatec.privatesystem.plugin.store;

import com.alsatec.privatesystem.bean.plugin.PluginItem;
import com.alsatec.privatesystem.dao.PluginItemDao;

/**
 * Builds the delete query for a plugin item row, matched by its id.
 */
public class PluginActionsConverter extends com.a.a.d.b.a.a_2<PluginItem> {
    @Override
    protected com.a.a.d.c.a_2 a(PluginItem obj){
        // Rows are matched on the id column alone, so one row per id is deleted.
        return com.a.a.d.c.a_2.d().a("PLUGIN_ITEM")
                .a(PluginItemDao.Properties.id.columnName + " = ? ")
                .a(obj.getId()).a();
    }
}
