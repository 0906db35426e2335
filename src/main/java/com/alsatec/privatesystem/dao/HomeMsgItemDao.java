/*
 * Maps HomeMsgItem objects to rows of HOME_MSG_ITEM for greenDAO. createTable and dropTable build
 * the SQL, bindValues writes an entity into an insert or update statement, and the readEntity
 * methods build or refill an entity from a cursor. All of them share the column positions: id 0,
 * msgType 1, time 2, state 3 in the cursor, and one higher in statements. An entity without an id
 * gets one after insert through updateKeyAfterInsert.
 */
package com.alsatec.privatesystem.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.alsatec.privatesystem.bean.homemsg.HomeMsgItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps HomeMsgItem to the HOME_MSG_ITEM table.
 */
public class HomeMsgItemDao extends AbstractDao<HomeMsgItem, Long> {

    public static final String TABLENAME = "HOME_MSG_ITEM";

    public static class Properties {
        /**
         * The first Property argument is the column position and "_id" is the column name; the
         * fourth argument marks the primary key.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property MsgType = new Property(1, int.class, "msgType", false, "MSG_TYPE");
        public static final Property Time = new Property(2, long.class, "time", false, "TIME");
        public static final Property State = new Property(3, int.class, "state", false, "STATE");
    }

    public HomeMsgItemDao(DaoConfig config, HomeMsgDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table; without it, a second
        // call fails in SQLite.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 1: msgType
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"STATE\" INTEGER NOT NULL );"); // 3: state
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, HomeMsgItem entity) {
        // Clearing first stops an id from a previous entity staying bound when this one has none.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound (NULL), so SQLite assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Statement parameters are 1-based, so msgType is parameter 2 where the cursor column is
        // offset + 1.
        stmt.bindLong(2, entity.getMsgType());
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getState());
    }

    /**
     * Same bindings as the other overload, for a plain SQLiteStatement.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, HomeMsgItem entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMsgType());
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getState());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id is read as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HomeMsgItem readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so every read shifts by
        // it; with offset 4, state is read from column 7.
        HomeMsgItem entity = new HomeMsgItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // msgType
            cursor.getLong(offset + 2), // time
            cursor.getInt(offset + 3) // state
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HomeMsgItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgType(cursor.getInt(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(HomeMsgItem entity, long rowId) {
        // Writes the new row id back so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HomeMsgItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HomeMsgItem entity) {
        // Unlike getKey, this does not accept a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
