/*
 * Maps Parking objects to rows of the PARKING table through greenDAO's AbstractDao. The ordinals
 * in Properties fix the column sequence, and createTable, the 1-based bind indices and the cursor
 * offsets all follow it. bindValues copies an entity into an insert or update statement, with
 * nullable fields left as NULL. readEntity rebuilds or refreshes an entity from a row starting at
 * a given offset. The two-argument constructor keeps the DaoSession, and attachEntity passes it to
 * each entity that AbstractDao attaches.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.Parking;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PARKING".
*/
public class ParkingDao extends AbstractDao<Parking, Long> {

    public static final String TABLENAME = "PARKING";

    /**
     * Properties of entity Parking.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Boxed Long primary key on _id; null on a new entity lets SQLite assign the rowid on
         * insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Nullable text; bound only when non-null, otherwise stored as NULL.
         */
        public final static Property Status = new Property(1, String.class, "status", false, "STATUS");
        /**
         * Start and end dates are boxed Long with nullable columns, so a row may have either one,
         * both or neither.
         */
        public final static Property StartDate = new Property(2, Long.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(3, Long.class, "endDate", false, "END_DATE");
        /**
         * Estimated and actual cost are primitive float in REAL NOT NULL columns; their minute
         * counts are primitive int in INTEGER NOT NULL columns.
         */
        public final static Property EstimatedCost = new Property(4, float.class, "estimatedCost", false, "ESTIMATED_COST");
        public final static Property EstimatedCostMinutes = new Property(5, int.class, "estimatedCostMinutes", false, "ESTIMATED_COST_MINUTES");
        public final static Property ActualCost = new Property(6, float.class, "actualCost", false, "ACTUAL_COST");
        public final static Property ActualCostMinutes = new Property(7, int.class, "actualCostMinutes", false, "ACTUAL_COST_MINUTES");
        public final static Property Address = new Property(8, String.class, "address", false, "ADDRESS");
        /**
         * Latitude and longitude are double, bound with bindDouble and read with getDouble, so
         * they round-trip without narrowing.
         */
        public final static Property Latitude = new Property(9, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(10, double.class, "longitude", false, "LONGITUDE");
        /**
         * VEHICLE_ID and PARKING_ZONE_ID are nullable integer columns holding ids; nothing in this
         * DAO checks that those ids exist.
         */
        public final static Property VehicleId = new Property(11, Long.class, "vehicleId", false, "VEHICLE_ID");
        public final static Property ParkingZoneId = new Property(12, Long.class, "parkingZoneId", false, "PARKING_ZONE_ID");
    }

    /**
     * Set only by the two-argument constructor and stays null otherwise; attachEntity hands it to
     * each attached entity.
     */
    private DaoSession daoSession;


    public ParkingDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session here as well, because attachEntity needs it.
     */
    public ParkingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Without this assignment, attachEntity would give every entity a null session.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The 13 columns appear in ordinal order 0 to 12. They match bind indices 1 to 13 and
        // offsets offset+0 to offset+12.
        db.execSQL("CREATE TABLE " + constraint + "\"PARKING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STATUS\" TEXT," + // 1: status
                "\"START_DATE\" INTEGER," + // 2: startDate
                "\"END_DATE\" INTEGER," + // 3: endDate
                "\"ESTIMATED_COST\" REAL NOT NULL," + // 4: estimatedCost
                "\"ESTIMATED_COST_MINUTES\" INTEGER NOT NULL," + // 5: estimatedCostMinutes
                "\"ACTUAL_COST\" REAL NOT NULL," + // 6: actualCost
                "\"ACTUAL_COST_MINUTES\" INTEGER NOT NULL," + // 7: actualCostMinutes
                "\"ADDRESS\" TEXT," + // 8: address
                "\"LATITUDE\" REAL NOT NULL," + // 9: latitude
                "\"LONGITUDE\" REAL NOT NULL," + // 10: longitude
                "\"VEHICLE_ID\" INTEGER," + // 11: vehicleId
                "\"PARKING_ZONE_ID\" INTEGER);"); // 12: parkingZoneId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PARKING\"";
        db.execSQL(sql);
    }

    /**
     * Binding through greenDAO's Database statement; the SQLiteStatement overload below must bind
     * the same indices in the same way.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Parking entity) {
        // Statements are reused. Clearing makes every field skipped below (status, dates, address,
        // ids) NULL instead of a value left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(2, status);
        }
 
        // A null start date leaves index 3 unbound, and the column is stored as NULL.
        Long startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(3, startDate);
        }
 
        Long endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(4, endDate);
        }
        // Costs are floats widened to double; minute counts are ints widened to long.
        stmt.bindDouble(5, entity.getEstimatedCost());
        stmt.bindLong(6, entity.getEstimatedCostMinutes());
        stmt.bindDouble(7, entity.getActualCost());
        stmt.bindLong(8, entity.getActualCostMinutes());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
        // Coordinates are bound at 10 and 11, one above their ordinals 9 and 10.
        stmt.bindDouble(10, entity.getLatitude());
        stmt.bindDouble(11, entity.getLongitude());
 
        Long vehicleId = entity.getVehicleId();
        if (vehicleId != null) {
            stmt.bindLong(12, vehicleId);
        }
 
        // Ordinal 12 binds at 13, the last parameter.
        Long parkingZoneId = entity.getParkingZoneId();
        if (parkingZoneId != null) {
            stmt.bindLong(13, parkingZoneId);
        }
    }

    /**
     * Same binding for a raw Android SQLiteStatement; keep the two bodies in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Parking entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(2, status);
        }
 
        Long startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindLong(3, startDate);
        }
 
        Long endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(4, endDate);
        }
        stmt.bindDouble(5, entity.getEstimatedCost());
        stmt.bindLong(6, entity.getEstimatedCostMinutes());
        stmt.bindDouble(7, entity.getActualCost());
        stmt.bindLong(8, entity.getActualCostMinutes());
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }
        stmt.bindDouble(10, entity.getLatitude());
        stmt.bindDouble(11, entity.getLongitude());
 
        Long vehicleId = entity.getVehicleId();
        if (vehicleId != null) {
            stmt.bindLong(12, vehicleId);
        }
 
        Long parkingZoneId = entity.getParkingZoneId();
        if (parkingZoneId != null) {
            stmt.bindLong(13, parkingZoneId);
        }
    }

    /**
     * Runs each time AbstractDao attaches an entity; it links the entity to this DAO's session.
     */
    @Override
    protected final void attachEntity(Parking entity) {
        // Lets the superclass do its attach work first; the session is set after that.
        super.attachEntity(entity);
        // Passes the stored session, or null when the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /**
     * Reads only the key column at offset; NULL gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Parking readEntity(Cursor cursor, int offset) {
        // Every nullable column is checked with isNull, so NULL becomes null and not 0. The
        // floats, ints and doubles are read directly. With offset 0, address comes from column 8
        // and parkingZoneId from column 12.
        Parking entity = new Parking( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // status
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // startDate
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // endDate
            cursor.getFloat(offset + 4), // estimatedCost
            cursor.getInt(offset + 5), // estimatedCostMinutes
            cursor.getFloat(offset + 6), // actualCost
            cursor.getInt(offset + 7), // actualCostMinutes
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // address
            cursor.getDouble(offset + 9), // latitude
            cursor.getDouble(offset + 10), // longitude
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // vehicleId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // parkingZoneId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Parking entity, int offset) {
        // Overwrites all 13 fields of an existing instance, setting nullable ones to null when
        // their column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStatus(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartDate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEndDate(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setEstimatedCost(cursor.getFloat(offset + 4));
        entity.setEstimatedCostMinutes(cursor.getInt(offset + 5));
        entity.setActualCost(cursor.getFloat(offset + 6));
        entity.setActualCostMinutes(cursor.getInt(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLatitude(cursor.getDouble(offset + 9));
        entity.setLongitude(cursor.getDouble(offset + 10));
        entity.setVehicleId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setParkingZoneId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Parking entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Parking entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Parking entity) {
        // Expects a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao refresh instances through the in-place readEntity.
        return true;
    }
    
}
