/*
 * Maps ParkingSubscription objects to rows of the PARKING_SUBSCRIPTION table through greenDAO's
 * AbstractDao. The ordinals in Properties set the column sequence, and the CREATE TABLE text, the
 * 1-based bind indices and the cursor offsets must all follow it. One field, the list of vehicle
 * ids, has no column type of its own. A VehicleIdsConverter held by the DAO turns the list into
 * one TEXT value when binding and back into a list when reading. The two-argument constructor
 * keeps the DaoSession, and attachEntity hands it to each attached entity.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.ParkingSubscription.VehicleIdsConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "PARKING_SUBSCRIPTION".
*/
public class ParkingSubscriptionDao extends AbstractDao<ParkingSubscription, Long> {

    /**
     * createTable and dropTable use this same name inline, so renaming it means changing all three
     * places.
     */
    public static final String TABLENAME = "PARKING_SUBSCRIPTION";

    /**
     * Properties of entity ParkingSubscription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Boxed Long primary key on _id; null on a new entity lets SQLite assign the rowid.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Title, name, color, status, typology, validity and zone are nullable TEXT columns, bound
         * only when non-null.
         */
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Color = new Property(3, String.class, "color", false, "COLOR");
        /**
         * Float cost in a REAL NOT NULL column: widened with bindDouble on write, narrowed with
         * getFloat on read.
         */
        public final static Property Cost = new Property(4, float.class, "cost", false, "COST");
        public final static Property Status = new Property(5, String.class, "status", false, "STATUS");
        public final static Property Typology = new Property(6, String.class, "typology", false, "TYPOLOGY");
        public final static Property Validity = new Property(7, String.class, "validity", false, "VALIDITY");
        public final static Property Zone = new Property(8, String.class, "zone", false, "ZONE");
        /**
         * start_at, end_at and purchased_at are primitive long in NOT NULL columns, so they are
         * bound without a null check.
         */
        public final static Property Start_at = new Property(9, long.class, "start_at", false, "START_AT");
        public final static Property End_at = new Property(10, long.class, "end_at", false, "END_AT");
        public final static Property Purchased_at = new Property(11, long.class, "purchased_at", false, "PURCHASED_AT");
        /**
         * Capacity and residue minutes are primitive int in NOT NULL columns: widened for bindLong
         * and read back with getInt.
         */
        public final static Property Capacity_minutes = new Property(12, int.class, "capacity_minutes", false, "CAPACITY_MINUTES");
        public final static Property Residue_minutes = new Property(13, int.class, "residue_minutes", false, "RESIDUE_MINUTES");
        public final static Property Subscription_period = new Property(14, String.class, "subscription_period", false, "SUBSCRIPTION_PERIOD");
        public final static Property Description = new Property(15, String.class, "description", false, "DESCRIPTION");
        /**
         * Declared as String because the column is TEXT, while the entity holds a List<String>
         * that the converter translates.
         */
        public final static Property VehicleIds = new Property(16, String.class, "vehicleIds", false, "VEHICLE_IDS");
        /**
         * Nullable integer column for a single vehicle id.
         */
        public final static Property ActiveVehicleId = new Property(17, Long.class, "activeVehicleId", false, "ACTIVE_VEHICLE_ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity passes it on, even when it is null.
     */
    private DaoSession daoSession;

    /**
     * One converter per DAO, used both when binding and when reading, so a list written here is
     * read back by the same code.
     */
    private final VehicleIdsConverter vehicleIdsConverter = new VehicleIdsConverter();

    public ParkingSubscriptionDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session for attachEntity after giving it to the superclass.
     */
    public ParkingSubscriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The 18 columns are listed in ordinal order 0 to 17. They match bind indices 1 to 18 and
        // offsets offset+0 to offset+17.
        db.execSQL("CREATE TABLE " + constraint + "\"PARKING_SUBSCRIPTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"NAME\" TEXT," + // 2: name
                "\"COLOR\" TEXT," + // 3: color
                "\"COST\" REAL NOT NULL," + // 4: cost
                "\"STATUS\" TEXT," + // 5: status
                "\"TYPOLOGY\" TEXT," + // 6: typology
                "\"VALIDITY\" TEXT," + // 7: validity
                "\"ZONE\" TEXT," + // 8: zone
                "\"START_AT\" INTEGER NOT NULL," + // 9: start_at
                "\"END_AT\" INTEGER NOT NULL," + // 10: end_at
                "\"PURCHASED_AT\" INTEGER NOT NULL," + // 11: purchased_at
                "\"CAPACITY_MINUTES\" INTEGER NOT NULL," + // 12: capacity_minutes
                "\"RESIDUE_MINUTES\" INTEGER NOT NULL," + // 13: residue_minutes
                "\"SUBSCRIPTION_PERIOD\" TEXT," + // 14: subscription_period
                "\"DESCRIPTION\" TEXT," + // 15: description
                "\"VEHICLE_IDS\" TEXT," + // 16: vehicleIds
                "\"ACTIVE_VEHICLE_ID\" INTEGER);"); // 17: activeVehicleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PARKING_SUBSCRIPTION\"";
        db.execSQL(sql);
    }

    /**
     * Binding through greenDAO's Database statement; the SQLiteStatement overload must bind the
     * same indices and use the converter the same way.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, ParkingSubscription entity) {
        // Statements are reused. Clearing makes each null text field, a null vehicle list or a
        // null active vehicle id NULL and not a value left from the last entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(4, color);
        }
        // Cost has ordinal 4 and binds at 5, one above its ordinal like every field here.
        stmt.bindDouble(5, entity.getCost());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
 
        String typology = entity.getTypology();
        if (typology != null) {
            stmt.bindString(7, typology);
        }
 
        String validity = entity.getValidity();
        if (validity != null) {
            stmt.bindString(8, validity);
        }
 
        String zone = entity.getZone();
        if (zone != null) {
            stmt.bindString(9, zone);
        }
        // The three timestamps bind at 10, 11 and 12, matching ordinals 9, 10 and 11.
        stmt.bindLong(10, entity.getStart_at());
        stmt.bindLong(11, entity.getEnd_at());
        stmt.bindLong(12, entity.getPurchased_at());
        // Minute counts are widened from int to long.
        stmt.bindLong(13, entity.getCapacity_minutes());
        stmt.bindLong(14, entity.getResidue_minutes());
 
        String subscription_period = entity.getSubscription_period();
        if (subscription_period != null) {
            stmt.bindString(15, subscription_period);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(16, description);
        }
 
        // A null list leaves index 17 unbound, so the column is NULL and the converter is not
        // called.
        List<String> vehicleIds = entity.getVehicleIds();
        if (vehicleIds != null) {
            // The converter turns the whole list into one string for the TEXT column.
            stmt.bindString(17, vehicleIdsConverter.convertToDatabaseValue(vehicleIds));
        }
 
        // Ordinal 17 binds at 18, the last parameter.
        Long activeVehicleId = entity.getActiveVehicleId();
        if (activeVehicleId != null) {
            stmt.bindLong(18, activeVehicleId);
        }
    }

    /**
     * Same binding for a raw Android SQLiteStatement; keep the two bodies in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ParkingSubscription entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(4, color);
        }
        stmt.bindDouble(5, entity.getCost());
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(6, status);
        }
 
        String typology = entity.getTypology();
        if (typology != null) {
            stmt.bindString(7, typology);
        }
 
        String validity = entity.getValidity();
        if (validity != null) {
            stmt.bindString(8, validity);
        }
 
        String zone = entity.getZone();
        if (zone != null) {
            stmt.bindString(9, zone);
        }
        stmt.bindLong(10, entity.getStart_at());
        stmt.bindLong(11, entity.getEnd_at());
        stmt.bindLong(12, entity.getPurchased_at());
        stmt.bindLong(13, entity.getCapacity_minutes());
        stmt.bindLong(14, entity.getResidue_minutes());
 
        String subscription_period = entity.getSubscription_period();
        if (subscription_period != null) {
            stmt.bindString(15, subscription_period);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(16, description);
        }
 
        List<String> vehicleIds = entity.getVehicleIds();
        if (vehicleIds != null) {
            stmt.bindString(17, vehicleIdsConverter.convertToDatabaseValue(vehicleIds));
        }
 
        Long activeVehicleId = entity.getActiveVehicleId();
        if (activeVehicleId != null) {
            stmt.bindLong(18, activeVehicleId);
        }
    }

    /**
     * Runs each time AbstractDao attaches an entity; it links the entity to this DAO's session.
     */
    @Override
    protected final void attachEntity(ParkingSubscription entity) {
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
    public ParkingSubscription readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first. For VEHICLE_IDS this means the converter
        // only ever receives a non-null string, and a NULL column gives a null list. With offset
        // 0, start_at comes from column 9 and activeVehicleId from column 17.
        ParkingSubscription entity = new ParkingSubscription( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // color
            cursor.getFloat(offset + 4), // cost
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // typology
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // validity
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // zone
            cursor.getLong(offset + 9), // start_at
            cursor.getLong(offset + 10), // end_at
            cursor.getLong(offset + 11), // purchased_at
            cursor.getInt(offset + 12), // capacity_minutes
            cursor.getInt(offset + 13), // residue_minutes
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // subscription_period
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // description
            cursor.isNull(offset + 16) ? null : vehicleIdsConverter.convertToEntityProperty(cursor.getString(offset + 16)), // vehicleIds
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // activeVehicleId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ParkingSubscription entity, int offset) {
        // Overwrites all 18 fields of an existing instance; NULL columns set their fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCost(cursor.getFloat(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTypology(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setValidity(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setZone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStart_at(cursor.getLong(offset + 9));
        entity.setEnd_at(cursor.getLong(offset + 10));
        entity.setPurchased_at(cursor.getLong(offset + 11));
        entity.setCapacity_minutes(cursor.getInt(offset + 12));
        entity.setResidue_minutes(cursor.getInt(offset + 13));
        entity.setSubscription_period(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDescription(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Same rule as the constructor path: NULL gives a null list, and any other value goes
        // through the converter.
        entity.setVehicleIds(cursor.isNull(offset + 16) ? null : vehicleIdsConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setActiveVehicleId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ParkingSubscription entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ParkingSubscription entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ParkingSubscription entity) {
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
