/*
 * Maps Category objects to rows of the CATEGORY table and back for greenDAO. createTable and
 * dropTable manage the schema, bindValues copies an object into an insert or update statement, and
 * the readEntity methods copy a cursor row into a new or an existing object. Properties, the
 * CREATE statement, the bind indexes and the cursor offsets all follow one column order (id, name,
 * priority, canBeMuted), so adding or moving a column means changing all of them together.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.Category;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CATEGORY".
*/
public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, held in the column "_id"; each ordinal equals the column's
         * position in createTable and in the cursor reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Priority = new Property(2, int.class, "priority", false, "PRIORITY");
        /**
         * Stored as an INTEGER holding 1 or 0, since SQLite has no boolean type.
         */
        public final static Property CanBeMuted = new Property(3, boolean.class, "canBeMuted", false, "CAN_BE_MUTED");
    }


    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PRIORITY\" INTEGER NOT NULL," + // 2: priority
                "\"CAN_BE_MUTED\" INTEGER NOT NULL);"); // 3: canBeMuted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // The statement is reused from row to row, so old bindings are cleared first; any
        // parameter left unbound below, such as a null id or name, goes to SQLite as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id binds NULL to the INTEGER PRIMARY KEY column, so SQLite picks the next row id
        // on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getPriority());
        // true binds 1 and false binds 0, which readEntity turns back with getShort != 0.
        stmt.bindLong(4, entity.getCanBeMuted() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getPriority());
        stmt.bindLong(4, entity.getCanBeMuted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // priority
            cursor.getShort(offset + 3) != 0 // canBeMuted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPriority(cursor.getInt(offset + 2));
        entity.setCanBeMuted(cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, rowId equals the key, so a Category inserted with a
        // null id receives its generated id here.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Category entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Category entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
