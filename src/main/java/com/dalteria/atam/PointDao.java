/*
 * Maps Point objects to rows of a SQLite table holding an integer key, two required coordinates
 * and an optional zone id. bindValues writes getters into 1-based statement slots, readEntity
 * reads cursor columns at offset plus each ordinal, and updateKeyAfterInsert copies the
 * SQLite-assigned row id back into the object. A lazily built, shared query lists the points for
 * one zone id.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.Point;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "POINT".
*/
public class PointDao extends AbstractDao<Point, Long> {

    public static final String TABLENAME = "POINT";

    /**
     * Properties of entity Point.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals double as cursor offsets and, plus one, as bind slots; all four must stay in
         * step with createTable, bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Latitude and longitude are primitive doubles, so they can never be null and their
         * columns are NOT NULL.
         */
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        public final static Property ZoneIdForPoint = new Property(3, Long.class, "zoneIdForPoint", false, "ZONE_ID_FOR_POINT");
    }

    /**
     * Built on the first call of _queryZone_Points and shared by later calls.
     */
    private Query<Point> zone_PointsQuery;

    public PointDao(DaoConfig config) {
        super(config);
    }
    
    public PointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column aliases SQLite's rowid, so inserting with a null id lets
        // SQLite choose the key.
        db.execSQL("CREATE TABLE " + constraint + "\"POINT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LATITUDE\" REAL NOT NULL," + // 1: latitude
                "\"LONGITUDE\" REAL NOT NULL," + // 2: longitude
                "\"ZONE_ID_FOR_POINT\" INTEGER);"); // 3: zoneIdForPoint
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"POINT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Point entity) {
        // Unbound slots after clearing are sent as NULL, which is how a null id or zone id reaches
        // the database.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound with no null check because the getters return primitive doubles.
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
 
        Long zoneIdForPoint = entity.getZoneIdForPoint();
        if (zoneIdForPoint != null) {
            stmt.bindLong(4, zoneIdForPoint);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Point entity) {
        // Must bind the same slots in the same order as the DatabaseStatement overload.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());
 
        Long zoneIdForPoint = entity.getZoneIdForPoint();
        if (zoneIdForPoint != null) {
            stmt.bindLong(4, zoneIdForPoint);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Point readEntity(Cursor cursor, int offset) {
        // The coordinates are read without isNull because their columns are NOT NULL; only the id
        // and zone id can come back null.
        Point entity = new Point( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // latitude
            cursor.getDouble(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // zoneIdForPoint
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Point entity, int offset) {
        // Overwrites every field of an existing Point from the cursor row, using the same offsets
        // as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setZoneIdForPoint(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Point entity, long rowId) {
        // Example: inserting a point with a null id that SQLite stores as row 7 sets the entity's
        // id to 7 and returns 7 as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Point entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Point entity) {
        // False for a new point until insert assigns its id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "points" to-many relationship of Zone. */
    public List<Point> _queryZone_Points(Long zoneIdForPoint) {
        // Only the one-time build of the shared Query is synchronized; eq(null) reserves parameter
        // 0 for the zone id.
        synchronized (this) {
            if (zone_PointsQuery == null) {
                QueryBuilder<Point> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ZoneIdForPoint.eq(null));
                zone_PointsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own Query instance, so setting the parameter here does not race
        // with other callers.
        Query<Point> query = zone_PointsQuery.forCurrentThread();
        query.setParameter(0, zoneIdForPoint);
        return query.list();
    }

}
