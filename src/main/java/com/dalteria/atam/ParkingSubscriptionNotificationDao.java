/*
 * Maps ParkingSubscriptionNotification objects to rows of a SQLite table with a text primary key
 * and four nullable columns, working through greenDAO's AbstractDao. Writes go through bindValues,
 * which copies each getter into a 1-based statement slot. Reads go through readEntity, which
 * copies cursor columns at offset plus each property's ordinal back into the object. The key comes
 * from the object itself rather than from SQLite. A lazily built, shared query lists the
 * notifications whose parking subscription id equals a given value.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.ParkingSubscriptionNotification;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "PARKING_SUBSCRIPTION_NOTIFICATION".
*/
public class ParkingSubscriptionNotificationDao extends AbstractDao<ParkingSubscriptionNotification, String> {

    public static final String TABLENAME = "PARKING_SUBSCRIPTION_NOTIFICATION";

    /**
     * Properties of entity ParkingSubscriptionNotification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is also the cursor column offset used in readEntity, and, plus one, the
         * bind slot in bindValues. Adding or reordering a column means changing createTable, both
         * bindValues overloads and both readEntity overloads together. Notification_id is the only
         * property flagged as primary key.
         */
        public final static Property Notification_id = new Property(0, String.class, "notification_id", true, "NOTIFICATION_ID");
        public final static Property ParkingSubscriptionId = new Property(1, Long.class, "parkingSubscriptionId", false, "PARKING_SUBSCRIPTION_ID");
        public final static Property Date = new Property(2, Long.class, "date", false, "DATE");
        public final static Property Message = new Property(3, String.class, "message", false, "MESSAGE");
        public final static Property Active = new Property(4, Boolean.class, "active", false, "ACTIVE");
    }

    /**
     * Built on the first call of _queryParkingSubscription_Schedule_notifications and reused by
     * every later call; it is null until then.
     */
    private Query<ParkingSubscriptionNotification> parkingSubscription_Schedule_notificationsQuery;

    public ParkingSubscriptionNotificationDao(DaoConfig config) {
        super(config);
    }
    
    public ParkingSubscriptionNotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOTIFICATION_ID is TEXT NOT NULL, so, unlike an integer key, SQLite will not supply a
        // value for it, and an insert with a null notification id is rejected by the constraint.
        // Column order here must match the Properties ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"PARKING_SUBSCRIPTION_NOTIFICATION\" (" + //
                "\"NOTIFICATION_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: notification_id
                "\"PARKING_SUBSCRIPTION_ID\" INTEGER," + // 1: parkingSubscriptionId
                "\"DATE\" INTEGER," + // 2: date
                "\"MESSAGE\" TEXT," + // 3: message
                "\"ACTIVE\" INTEGER);"); // 4: active
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PARKING_SUBSCRIPTION_NOTIFICATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ParkingSubscriptionNotification entity) {
        // Clearing first sends every slot skipped by a null check below as SQL NULL, instead of a
        // value left over from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        String notification_id = entity.getNotification_id();
        if (notification_id != null) {
            stmt.bindString(1, notification_id);
        }
 
        Long parkingSubscriptionId = entity.getParkingSubscriptionId();
        if (parkingSubscriptionId != null) {
            stmt.bindLong(2, parkingSubscriptionId);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            // Booleans are stored as integers: true becomes 1 and false becomes 0, while a null
            // Boolean leaves slot 5 unbound and so stores NULL.
            stmt.bindLong(5, active ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ParkingSubscriptionNotification entity) {
        // Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement; both
        // overloads must keep identical slots and null handling.
        stmt.clearBindings();
 
        String notification_id = entity.getNotification_id();
        if (notification_id != null) {
            stmt.bindString(1, notification_id);
        }
 
        Long parkingSubscriptionId = entity.getParkingSubscriptionId();
        if (parkingSubscriptionId != null) {
            stmt.bindLong(2, parkingSubscriptionId);
        }
 
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(4, message);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(5, active ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the text key from the first column of this entity's block in the cursor, or
        // returns null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ParkingSubscriptionNotification readEntity(Cursor cursor, int offset) {
        // Every column is nullable, so each is checked with isNull first and a NULL column becomes
        // a null field. ACTIVE is read back as getShort != 0, so a stored 1 gives true, 0 gives
        // false and NULL gives null.
        ParkingSubscriptionNotification entity = new ParkingSubscriptionNotification( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // notification_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // parkingSubscriptionId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // date
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // message
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // active
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ParkingSubscriptionNotification entity, int offset) {
        // Refreshes an existing object in place with the same column mapping as the constructing
        // overload, overwriting all five fields, even with null.
        entity.setNotification_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setParkingSubscriptionId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMessage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setActive(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ParkingSubscriptionNotification entity, long rowId) {
        // The row id from SQLite is ignored because the key is the text notification id already on
        // the entity; it is returned as is and the entity is left unchanged.
        return entity.getNotification_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ParkingSubscriptionNotification entity) {
        // A null entity yields a null key instead of a call on it.
        if(entity != null) {
            return entity.getNotification_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ParkingSubscriptionNotification entity) {
        // True only once a notification id has been set, which for this table must happen before
        // insert.
        return entity.getNotification_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that stored rows of this type may be updated.
        return true;
    }
    
    /** Internal query to resolve the "schedule_notifications" to-many relationship of ParkingSubscription. */
    public List<ParkingSubscriptionNotification> _queryParkingSubscription_Schedule_notifications(Long parkingSubscriptionId) {
        // Only creation of the shared Query is synchronized. The eq(null) placeholder becomes
        // parameter 0, which is filled on each call below.
        synchronized (this) {
            if (parkingSubscription_Schedule_notificationsQuery == null) {
                QueryBuilder<ParkingSubscriptionNotification> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParkingSubscriptionId.eq(null));
                parkingSubscription_Schedule_notificationsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own Query instance, so setting parameter 0
        // here does not disturb the same query running on another thread.
        Query<ParkingSubscriptionNotification> query = parkingSubscription_Schedule_notificationsQuery.forCurrentThread();
        query.setParameter(0, parkingSubscriptionId);
        // Example: a parkingSubscriptionId of 42 lists every row whose PARKING_SUBSCRIPTION_ID is
        // 42; an id with no matching rows gives an empty list.
        return query.list();
    }

}
