/*
 * Maps Vehicles entities to and from the VEHICLES table for greenDAO's AbstractDao, which owns the
 * statements and cursors and calls these methods. Properties, the CREATE TABLE column list, the
 * bind indexes and the cursor offsets share one column order: id, name, licensePlate, status. A
 * Property's ordinal plus one is its bind index, and its ordinal plus the cursor offset is its
 * read column; status, ordinal 3, binds at 4 and is read from offset + 3. The id is the row's
 * INTEGER PRIMARY KEY, so an entity inserted without one gets its row id written back after the
 * insert.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.Vehicles;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VEHICLES".
*/
public class VehiclesDao extends AbstractDao<Vehicles, Long> {

    public static final String TABLENAME = "VEHICLES";

    /**
     * Properties of entity Vehicles.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks Id as the primary key, and its column is "_id", not "ID" like
         * the others.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property LicensePlate = new Property(2, String.class, "licensePlate", false, "LICENSE_PLATE");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
    }


    public VehiclesDao(DaoConfig config) {
        super(config);
    }
    
    public VehiclesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"VEHICLES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LICENSE_PLATE\" TEXT," + // 2: licensePlate
                "\"STATUS\" TEXT);"); // 3: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VEHICLES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Vehicles entity) {
        // Clearing first matters because the statement is reused: a null field below stays
        // unbound, so it is written as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so on insert SQLite picks the row id for the
            // INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String licensePlate = entity.getLicensePlate();
        if (licensePlate != null) {
            stmt.bindString(3, licensePlate);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Vehicles entity) {
        // Binds exactly as the DatabaseStatement version above; a new column must be added to
        // both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String licensePlate = entity.getLicensePlate();
        if (licensePlate != null) {
            stmt.bindString(3, licensePlate);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the id column at offset + 0 is read; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Vehicles readEntity(Cursor cursor, int offset) {
        Vehicles entity = new Vehicles( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // licensePlate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // status
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Vehicles entity, int offset) {
        // Overwrites every field, nulls included, so a refreshed entity matches the row exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLicensePlate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Vehicles entity, long rowId) {
        // rowId is the id SQLite used on insert; storing it lets later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Vehicles entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Vehicles entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO refresh an entity it already holds through the three-argument
        // readEntity.
        return true;
    }
    
}
