/*
 * Maps NextPaymentPeriod objects to rows of the NEXT_PAYMENT_PERIOD table through greenDAO's
 * AbstractDao. The ordinals in Properties set one column sequence, and the CREATE TABLE text, the
 * 1-based bind indices in bindValues and the cursor offsets in readEntity all follow it, so adding
 * or moving a column means changing every one of them. Writes go through bindValues, which fills
 * an insert or update statement from the getters. Reads go through readEntity, which builds a new
 * entity or refreshes an existing one from a cursor row. _queryZone_NextPaymentPeriods builds one
 * query lazily and reuses it to list the periods whose zone column equals a given id.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.NextPaymentPeriod;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "NEXT_PAYMENT_PERIOD".
*/
public class NextPaymentPeriodDao extends AbstractDao<NextPaymentPeriod, Long> {

    /**
     * createTable and dropTable write this same name inline, so renaming the table means changing
     * all three places.
     */
    public static final String TABLENAME = "NEXT_PAYMENT_PERIOD";

    /**
     * Properties of entity NextPaymentPeriod.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (the true flag) and maps to _id. Its boxed Long type lets a
         * new entity carry null, so SQLite picks the id on insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * START_DATE and END_DATE are primitive long and their columns are NOT NULL, so bindValues
         * binds them without a null check.
         */
        public final static Property StartDate = new Property(1, long.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(2, long.class, "endDate", false, "END_DATE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        /**
         * The value is stored as REAL: bindValues widens the float to double and readEntity
         * narrows it back with getFloat.
         */
        public final static Property CostPerMinute = new Property(4, float.class, "costPerMinute", false, "COST_PER_MINUTE");
        /**
         * Nullable column holding the zone id that _queryZone_NextPaymentPeriods matches against.
         */
        public final static Property ZoneIdForNextPaymentPeriod = new Property(5, Long.class, "zoneIdForNextPaymentPeriod", false, "ZONE_ID_FOR_NEXT_PAYMENT_PERIOD");
    }

    /**
     * Built on first use inside synchronized(this) and then shared by all callers; each call works
     * on its own per-thread copy.
     */
    private Query<NextPaymentPeriod> zone_NextPaymentPeriodsQuery;

    public NextPaymentPeriodDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the superclass. This DAO keeps no reference to it and does not
     * override attachEntity.
     */
    public NextPaymentPeriodDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS
        // "NEXT_PAYMENT_PERIOD", so running it on an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert that leaves parameter 1
        // unbound (NULL) gets the next free rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"NEXT_PAYMENT_PERIOD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"START_DATE\" INTEGER NOT NULL," + // 1: startDate
                "\"END_DATE\" INTEGER NOT NULL," + // 2: endDate
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"COST_PER_MINUTE\" REAL NOT NULL," + // 4: costPerMinute
                "\"ZONE_ID_FOR_NEXT_PAYMENT_PERIOD\" INTEGER);"); // 5: zoneIdForNextPaymentPeriod
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEXT_PAYMENT_PERIOD\"";
        db.execSQL(sql);
    }

    /**
     * Fills the statement through greenDAO's Database wrapper. Its body must stay identical to the
     * SQLiteStatement overload below, or writes will differ depending on which statement type is
     * used.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, NextPaymentPeriod entity) {
        // Statements are reused across entities. Without clearing, a null field would keep the
        // value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is the Property ordinal plus one: StartDate has ordinal 1 and binds at 2.
        stmt.bindLong(2, entity.getStartDate());
        stmt.bindLong(3, entity.getEndDate());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
        // The float is widened for bindDouble. For example, 0.1f is stored as 0.10000000149011612
        // and getFloat reads it back as 0.1f.
        stmt.bindDouble(5, entity.getCostPerMinute());
 
        Long zoneIdForNextPaymentPeriod = entity.getZoneIdForNextPaymentPeriod();
        if (zoneIdForNextPaymentPeriod != null) {
            stmt.bindLong(6, zoneIdForNextPaymentPeriod);
        }
    }

    /**
     * Same binding for a raw Android SQLiteStatement; keep it in step with the overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, NextPaymentPeriod entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getStartDate());
        stmt.bindLong(3, entity.getEndDate());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
        stmt.bindDouble(5, entity.getCostPerMinute());
 
        Long zoneIdForNextPaymentPeriod = entity.getZoneIdForNextPaymentPeriod();
        if (zoneIdForNextPaymentPeriod != null) {
            stmt.bindLong(6, zoneIdForNextPaymentPeriod);
        }
    }

    /**
     * Reads only the key column at the given offset; a NULL _id yields a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NextPaymentPeriod readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset so this entity's columns can sit anywhere in a wider
        // row. With offset 6, the id comes from column 6 and costPerMinute from column 10.
        NextPaymentPeriod entity = new NextPaymentPeriod( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // startDate
            cursor.getLong(offset + 2), // endDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.getFloat(offset + 4), // costPerMinute
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // zoneIdForNextPaymentPeriod
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NextPaymentPeriod entity, int offset) {
        // Overwrites every field of an existing instance from the row, including nullable ones
        // that become null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStartDate(cursor.getLong(offset + 1));
        entity.setEndDate(cursor.getLong(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCostPerMinute(cursor.getFloat(offset + 4));
        entity.setZoneIdForNextPaymentPeriod(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NextPaymentPeriod entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity and returns it as the key, so a later
        // update finds the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NextPaymentPeriod entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(NextPaymentPeriod entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that instances can be changed through setters, which the in-place
        // readEntity overload relies on.
        return true;
    }
    
    /** Internal query to resolve the "nextPaymentPeriods" to-many relationship of Zone. */
    public List<NextPaymentPeriod> _queryZone_NextPaymentPeriods(Long zoneIdForNextPaymentPeriod) {
        // The lock makes concurrent first calls build the shared query once; later calls skip the
        // block.
        synchronized (this) {
            if (zone_NextPaymentPeriodsQuery == null) {
                QueryBuilder<NextPaymentPeriod> queryBuilder = queryBuilder();
                // The null passed to eq only reserves parameter 0; each call sets the real id on
                // it.
                queryBuilder.where(Properties.ZoneIdForNextPaymentPeriod.eq(null));
                zone_NextPaymentPeriodsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter does not
        // disturb other threads using the shared query.
        Query<NextPaymentPeriod> query = zone_NextPaymentPeriodsQuery.forCurrentThread();
        // A null id gives a comparison with NULL, which matches no row in SQL, so the list comes
        // back empty.
        query.setParameter(0, zoneIdForNextPaymentPeriod);
        return query.list();
    }

}
