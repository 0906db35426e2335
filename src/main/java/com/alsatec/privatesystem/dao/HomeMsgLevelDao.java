/*
 * Maps HomeMsgLevel objects to rows of HOME_MSG_LEVEL for greenDAO, with the same split into table
 * SQL, statement binding, cursor reading and key handling. Cursor columns are id 0, msgType 1 and
 * level 2, and statement parameters are these plus one. Nothing here keeps MSG_TYPE unique;
 * HomeMsgFactory.addMsg checks for an existing row before it inserts.
 */
package com.alsatec.privatesystem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatec.privatesystem.bean.homemsg.HomeMsgLevel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps HomeMsgLevel to the HOME_MSG_LEVEL table.
 */
public class HomeMsgLevelDao extends AbstractDao<HomeMsgLevel, Long> {

    public static final String TABLENAME = "HOME_MSG_LEVEL";

    public static class Properties {
        /**
         * Column 0 "_id" is the primary key; MSG_TYPE and LEVEL follow at positions 1 and 2.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property MsgType = new Property(1, int.class, "msgType", false, "MSG_TYPE");
        public static final Property Level = new Property(2, int.class, "level", false, "LEVEL");
    }

    public HomeMsgLevelDao(DaoConfig config, HomeMsgDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite does not hand out the row ids of deleted rows again.
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 1: msgType
                "\"LEVEL\" INTEGER NOT NULL );"); // 2: level
    }

    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists the drop succeeds even when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, HomeMsgLevel entity) {
        // Cleared first so no value from an earlier bind remains.
        stmt.clearBindings();

        Long id = entity.getId();
        // Without an id the key stays NULL and SQLite chooses it on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMsgType());
        // level goes to parameter 3, the LEVEL column.
        stmt.bindLong(3, entity.getLevel());
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HomeMsgLevel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMsgType());
        stmt.bindLong(3, entity.getLevel());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key alone, with NULL mapped to null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HomeMsgLevel readEntity(Cursor cursor, int offset) {
        // Builds a new entity; with offset 0, the row (7, 1, 3) becomes id 7, msgType 1, level 3.
        HomeMsgLevel entity = new HomeMsgLevel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // msgType
            cursor.getInt(offset + 2) // level
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HomeMsgLevel entity, int offset) {
        // Refills an existing entity in place instead of creating a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgType(cursor.getInt(offset + 1));
        entity.setLevel(cursor.getInt(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(HomeMsgLevel entity, long rowId) {
        // The inserted row id becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HomeMsgLevel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HomeMsgLevel entity) {
        // An entity counts as stored once its id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
