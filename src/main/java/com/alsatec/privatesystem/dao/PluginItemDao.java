/*
 * Maps PluginItem objects to rows of the PLUGIN_ITEM table and back for greenDAO. Properties fixes
 * each field's ordinal, which is also its column position in createTable and its cursor offset in
 * readEntity; bindValues writes each field to statement parameter ordinal + 1. Inserts go through
 * bindValues and then updateKeyAfterInsert, which copies the new row id into the entity, while
 * loads go through readKey and readEntity. The three NOT NULL columns, title, packageName and
 * launcherActivity, are bound and read without null checks.
 */
package com.alsatec.privatesystem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatec.privatesystem.bean.plugin.PluginItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PluginItemDao extends AbstractDao<PluginItem, Long> {

    /**
     * Also the base of the temp table name used by PluginDbUpgrader, so renaming it changes those
     * migrations too.
     */
    public static final String TABLENAME = "PLUGIN_ITEM";

    /**
     * Gives each field its ordinal, Java type, field name, primary-key flag and column name.
     * Ordinals 0 to 14 must follow the column order of createTable, because readEntity reads by
     * offset and bindValues by ordinal + 1. For example, PosterPath is ordinal 4, is bound at
     * parameter 5 and is read at offset + 4.
     */
    public static class Properties {
        /**
         * Only Id is the primary key, and its column is named _id rather than ID.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Title = new Property(1, String.class, "title", false, "TITLE");
        public static final Property Describe = new Property(2, String.class, "describe", false, "DESCRIBE");
        public static final Property IconPath = new Property(3, String.class, "iconPath", false, "ICON_PATH");
        public static final Property PosterPath = new Property(4, String.class, "posterPath", false, "POSTER_PATH");
        public static final Property PackageName = new Property(5, String.class, "packageName", false, "PACKAGE_NAME");
        public static final Property LauncherActivity = new Property(6, String.class, "launcherActivity", false, "LAUNCHER_ACTIVITY");
        public static final Property Actions = new Property(7, String.class, "actions", false, "ACTIONS");
        public static final Property PluginType = new Property(8, Integer.class, "pluginType", false, "PLUGIN_TYPE");
        public static final Property Version = new Property(9, Integer.class, "version", false, "VERSION");
        public static final Property LocalVersion = new Property(10, Integer.class, "localVersion", false, "LOCAL_VERSION");
        public static final Property InstallState = new Property(11, Integer.class, "installState", false, "INSTALL_STATE");
        public static final Property JsonToView = new Property(12, String.class, "jsonToView", false, "JSON_TO_VIEW");
        public static final Property DownloadType = new Property(13, String.class, "downloadType", false, "DOWNLOAD_TYPE");
        public static final Property DownloadUrl = new Property(14, String.class, "downloadUrl", false, "DOWNLOAD_URL");
    }

    public PluginItemDao(DaoConfig config, PluginDaoSession daoSession) {
        super(config, daoSession);
    }
    
    /**
     * Always builds the current 15-column layout, which is why every migration step in
     * PluginDbUpgrader ends with this same shape. With ifNotExists true an existing table is kept
     * unchanged, so a caller that wants the new layout must first move the old table away.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT NOT NULL ," + // 1: title
                "\"DESCRIBE\" TEXT," + // 2: describe
                "\"ICON_PATH\" TEXT," + // 3: iconPath
                "\"POSTER_PATH\" TEXT," + // 4: posterPath
                "\"PACKAGE_NAME\" TEXT NOT NULL ," + // 5: packageName
                "\"LAUNCHER_ACTIVITY\" TEXT NOT NULL ," + // 6: launcherActivity
                "\"ACTIONS\" TEXT," + // 7: actions
                "\"PLUGIN_TYPE\" INTEGER," + // 8: pluginType
                "\"VERSION\" INTEGER," + // 9: version
                "\"LOCAL_VERSION\" INTEGER," + // 10: localVersion
                "\"INSTALL_STATE\" INTEGER," + // 11: installState
                "\"JSON_TO_VIEW\" TEXT," + // 12: jsonToView
                "\"DOWNLOAD_TYPE\" TEXT," + // 13: downloadType
                "\"DOWNLOAD_URL\" TEXT);"); //14: downloadUrl
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, PluginItem entity) {
        // Unbound parameters are NULL, so clearing first stops a value bound for an earlier entity
        // on a reused statement from showing up in a null field of this one.
        stmt.clearBindings();

        // A null id is left unbound, so SQLite assigns the next id and updateKeyAfterInsert writes
        // it back; an id that is already set is inserted as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // No null check here: TITLE is NOT NULL and bindString rejects null, so every entity needs
        // a title, and the same holds for packageName and launcherActivity below.
        stmt.bindString(2, entity.getTitle());
 
        String describe = entity.getDescribe();
        if (describe != null) {
            stmt.bindString(3, describe);
        }
 
        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(4, iconPath);
        }
 
        String posterPath = entity.getPosterPath();
        if (posterPath != null) {
            stmt.bindString(5, posterPath);
        }
        stmt.bindString(6, entity.getPackageName());
        stmt.bindString(7, entity.getLauncherActivity());
 
        String actions = entity.getActions();
        if (actions != null) {
            stmt.bindString(8, actions);
        }
 
        Integer pluginType = entity.getPluginType();
        if (pluginType != null) {
            // Integers are bound as long values, and readEntity reads them back with getInt.
            stmt.bindLong(9, pluginType);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(10, version);
        }
 
        Integer localVersion = entity.getLocalVersion();
        if (localVersion != null) {
            stmt.bindLong(11, localVersion);
        }
 
        Integer installState = entity.getInstallState();
        if (installState != null) {
            stmt.bindLong(12, installState);
        }
 
        String jsonToView = entity.getJsonToView();
        if (jsonToView != null) {
            stmt.bindString(13, jsonToView);
        }
 
        String downloadType = entity.getDownloadType();
        if (downloadType != null) {
            stmt.bindString(14, downloadType);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(15, downloadUrl);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PluginItem entity) {
        // Same bindings as the DatabaseStatement overload, for the plain SQLiteStatement type. The
        // two overloads must be changed together, or inserts will differ depending on which
        // statement type the base class uses.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getTitle());
 
        String describe = entity.getDescribe();
        if (describe != null) {
            stmt.bindString(3, describe);
        }
 
        String iconPath = entity.getIconPath();
        if (iconPath != null) {
            stmt.bindString(4, iconPath);
        }
 
        String posterPath = entity.getPosterPath();
        if (posterPath != null) {
            stmt.bindString(5, posterPath);
        }
        stmt.bindString(6, entity.getPackageName());
        stmt.bindString(7, entity.getLauncherActivity());
 
        String actions = entity.getActions();
        if (actions != null) {
            stmt.bindString(8, actions);
        }
 
        Integer pluginType = entity.getPluginType();
        if (pluginType != null) {
            stmt.bindLong(9, pluginType);
        }
 
        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(10, version);
        }
 
        Integer localVersion = entity.getLocalVersion();
        if (localVersion != null) {
            stmt.bindLong(11, localVersion);
        }
 
        Integer installState = entity.getInstallState();
        if (installState != null) {
            stmt.bindLong(12, installState);
        }
 
        String jsonToView = entity.getJsonToView();
        if (jsonToView != null) {
            stmt.bindString(13, jsonToView);
        }
 
        String downloadType = entity.getDownloadType();
        if (downloadType != null) {
            stmt.bindString(14, downloadType);
        }
 
        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(15, downloadUrl);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, the first of this entity's columns. A NULL comes
        // back as null rather than as the number getLong would give for NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PluginItem readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 15 columns start in the row, so the method works the same
        // for plain and joined queries. Each nullable column is checked with isNull first because
        // getInt and getLong cannot return null.
        PluginItem entity = new PluginItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // describe
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconPath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // posterPath
            cursor.getString(offset + 5), // packageName
            cursor.getString(offset + 6), // launcherActivity
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // actions
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // pluginType
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // version
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // localVersion
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // installState
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // jsonToView
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // downloadType
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // downloadUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PluginItem entity, int offset) {
        // Refills an existing object in place, field by field in the same order as the constructor
        // call above, so a cached entity can be refreshed without creating a new instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setDescribe(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPosterPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPackageName(cursor.getString(offset + 5));
        entity.setLauncherActivity(cursor.getString(offset + 6));
        entity.setActions(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPluginType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setVersion(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setLocalVersion(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setInstallState(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setJsonToView(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDownloadType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDownloadUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PluginItem entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it on the entity lets later updates and
        // deletes find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PluginItem entity) {
        // Null-safe, unlike hasKey below, which dereferences the entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PluginItem entity) {
        // False for an entity that has not been inserted yet and whose id was left null.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
