/*
 * Maps NotificationSetting objects to rows of the NOTIFICATION_SETTING table through greenDAO's
 * AbstractDao. One column sequence, set by the ordinals in Properties, is shared by the CREATE
 * TABLE text, the 1-based bind indices and the cursor offsets, so they must change together.
 * bindValues writes an entity's fields into a statement. readEntity turns a cursor row into a new
 * or refreshed entity. The boolean active flag is kept as an integer 1 or 0.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.NotificationSetting;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NOTIFICATION_SETTING".
*/
public class NotificationSettingDao extends AbstractDao<NotificationSetting, Long> {

    public static final String TABLENAME = "NOTIFICATION_SETTING";

    /**
     * Properties of entity NotificationSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Boxed Long primary key on _id; null on a new entity lets SQLite assign the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int with a NOT NULL column, so it is bound without a null check.
         */
        public final static Property MissingMinutes = new Property(1, int.class, "missingMinutes", false, "MISSING_MINUTES");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        /**
         * Java boolean kept in an INTEGER NOT NULL column: written as 1 or 0, read back as nonzero
         * or zero.
         */
        public final static Property Active = new Property(4, boolean.class, "active", false, "ACTIVE");
    }


    public NotificationSettingDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the superclass only; nothing here keeps it.
     */
    public NotificationSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running the statement on an existing table does nothing instead
        // of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must follow the Property ordinals, because binding and reading are
        // by position.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION_SETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MISSING_MINUTES\" INTEGER NOT NULL," + // 1: missingMinutes
                "\"TITLE\" TEXT," + // 2: title
                "\"MESSAGE\" TEXT," + // 3: message
                "\"ACTIVE\" INTEGER NOT NULL);"); // 4: active
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION_SETTING\"";
        db.execSQL(sql);
    }

    /**
     * Binding through greenDAO's Database statement; keep the body identical to the
     * SQLiteStatement overload.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NotificationSetting entity) {
        // Clears values left from the last entity, so a null title or message ends up as NULL and
        // not as a stale string.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int is widened to long for bindLong and read back with getInt.
        stmt.bindLong(2, entity.getMissingMinutes());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
        // true binds 1 and false binds 0.
        stmt.bindLong(5, entity.getActive() ? 1L: 0L);
    }

    /**
     * Same binding for a raw Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NotificationSetting entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMissingMinutes());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
        stmt.bindLong(5, entity.getActive() ? 1L: 0L);
    }

    /**
     * Reads only the key column; a NULL _id gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NotificationSetting readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+4. Any nonzero ACTIVE value, not just 1, becomes true.
        NotificationSetting entity = new NotificationSetting( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // missingMinutes
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.getShort(offset + 4) != 0 // active
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NotificationSetting entity, int offset) {
        // Refreshes an existing instance; NULL text columns overwrite its title or message with
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMissingMinutes(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActive(cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NotificationSetting entity, long rowId) {
        // Stores the SQLite-assigned rowid in the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NotificationSetting entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(NotificationSetting entity) {
        // Expects a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao refresh instances in place through the setter-based readEntity.
        return true;
    }
    
}
