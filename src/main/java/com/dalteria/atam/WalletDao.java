/*
 * Maps Wallet entities to and from the WALLET table for greenDAO's AbstractDao. Properties, CREATE
 * TABLE, both bindValues methods and both readEntity methods keep one order: id, user_id, status,
 * order_id, qr_code, validator_udid, five timestamp columns, then ticketId. Each Long field is an
 * INTEGER column and each String a TEXT column; a null field is stored as NULL and read back as
 * null. When the DAO is built with a DaoSession, attachEntity passes that session to each entity
 * it attaches.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.Wallet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WALLET".
*/
public class WalletDao extends AbstractDao<Wallet, Long> {

    public static final String TABLENAME = "WALLET";

    /**
     * Properties of entity Wallet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 11 and must equal the CREATE TABLE order and the bind index minus one;
         * TicketId, ordinal 11, binds at 12 and is read from offset + 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Names keep the entity fields' underscores, so queries use Properties.User_id; TicketId
         * alone is camel case.
         */
        public final static Property User_id = new Property(1, Long.class, "user_id", false, "USER_ID");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property Order_id = new Property(3, Long.class, "order_id", false, "ORDER_ID");
        public final static Property Qr_code = new Property(4, String.class, "qr_code", false, "QR_CODE");
        public final static Property Validator_udid = new Property(5, String.class, "validator_udid", false, "VALIDATOR_UDID");
        /**
         * The five timestamp properties from here to Revalidated_at are plain Longs; no unit or
         * conversion is applied in this class.
         */
        public final static Property Purchased_at = new Property(6, Long.class, "purchased_at", false, "PURCHASED_AT");
        public final static Property Validated_at = new Property(7, Long.class, "validated_at", false, "VALIDATED_AT");
        public final static Property Expired_at = new Property(8, Long.class, "expired_at", false, "EXPIRED_AT");
        public final static Property Suspended_at = new Property(9, Long.class, "suspended_at", false, "SUSPENDED_AT");
        public final static Property Revalidated_at = new Property(10, Long.class, "revalidated_at", false, "REVALIDATED_AT");
        public final static Property TicketId = new Property(11, Long.class, "ticketId", false, "TICKET_ID");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument one it stays null and
     * attachEntity hands null to every entity.
     */
    private DaoSession daoSession;


    public WalletDao(DaoConfig config) {
        super(config);
    }
    
    public WalletDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the primary key is constrained: USER_ID, ORDER_ID and TICKET_ID are plain INTEGER
        // columns without foreign keys, and every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WALLET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" INTEGER," + // 1: user_id
                "\"STATUS\" TEXT," + // 2: status
                "\"ORDER_ID\" INTEGER," + // 3: order_id
                "\"QR_CODE\" TEXT," + // 4: qr_code
                "\"VALIDATOR_UDID\" TEXT," + // 5: validator_udid
                "\"PURCHASED_AT\" INTEGER," + // 6: purchased_at
                "\"VALIDATED_AT\" INTEGER," + // 7: validated_at
                "\"EXPIRED_AT\" INTEGER," + // 8: expired_at
                "\"SUSPENDED_AT\" INTEGER," + // 9: suspended_at
                "\"REVALIDATED_AT\" INTEGER," + // 10: revalidated_at
                "\"TICKET_ID\" INTEGER);"); // 11: ticketId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WALLET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Wallet entity) {
        // Clearing first means a null field stays unbound and is written as NULL, not as the last
        // entity's value on this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so on insert SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
 
        Long order_id = entity.getOrder_id();
        if (order_id != null) {
            stmt.bindLong(4, order_id);
        }
 
        String qr_code = entity.getQr_code();
        if (qr_code != null) {
            stmt.bindString(5, qr_code);
        }
 
        String validator_udid = entity.getValidator_udid();
        if (validator_udid != null) {
            stmt.bindString(6, validator_udid);
        }
 
        Long purchased_at = entity.getPurchased_at();
        if (purchased_at != null) {
            // Timestamps bind as raw longs, so the column stores whatever unit the entity holds.
            stmt.bindLong(7, purchased_at);
        }
 
        Long validated_at = entity.getValidated_at();
        if (validated_at != null) {
            stmt.bindLong(8, validated_at);
        }
 
        Long expired_at = entity.getExpired_at();
        if (expired_at != null) {
            stmt.bindLong(9, expired_at);
        }
 
        Long suspended_at = entity.getSuspended_at();
        if (suspended_at != null) {
            stmt.bindLong(10, suspended_at);
        }
 
        Long revalidated_at = entity.getRevalidated_at();
        if (revalidated_at != null) {
            stmt.bindLong(11, revalidated_at);
        }
 
        Long ticketId = entity.getTicketId();
        if (ticketId != null) {
            // Index 12 is the last of the twelve columns; a new column needs its index here and in
            // the SQLiteStatement version below.
            stmt.bindLong(12, ticketId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Wallet entity) {
        // Mirrors the DatabaseStatement version above index for index; the two must stay
        // identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
 
        Long order_id = entity.getOrder_id();
        if (order_id != null) {
            stmt.bindLong(4, order_id);
        }
 
        String qr_code = entity.getQr_code();
        if (qr_code != null) {
            stmt.bindString(5, qr_code);
        }
 
        String validator_udid = entity.getValidator_udid();
        if (validator_udid != null) {
            stmt.bindString(6, validator_udid);
        }
 
        Long purchased_at = entity.getPurchased_at();
        if (purchased_at != null) {
            stmt.bindLong(7, purchased_at);
        }
 
        Long validated_at = entity.getValidated_at();
        if (validated_at != null) {
            stmt.bindLong(8, validated_at);
        }
 
        Long expired_at = entity.getExpired_at();
        if (expired_at != null) {
            stmt.bindLong(9, expired_at);
        }
 
        Long suspended_at = entity.getSuspended_at();
        if (suspended_at != null) {
            stmt.bindLong(10, suspended_at);
        }
 
        Long revalidated_at = entity.getRevalidated_at();
        if (revalidated_at != null) {
            stmt.bindLong(11, revalidated_at);
        }
 
        Long ticketId = entity.getTicketId();
        if (ticketId != null) {
            stmt.bindLong(12, ticketId);
        }
    }

    @Override
    protected final void attachEntity(Wallet entity) {
        // The superclass step runs first, then the entity receives this DAO's session, which is
        // null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset + 0; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Wallet readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order; with offset 0, qr_code comes from column
        // 4 and ticketId from column 11.
        Wallet entity = new Wallet( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // order_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // qr_code
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // validator_udid
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // purchased_at
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // validated_at
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // expired_at
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // suspended_at
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // revalidated_at
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // ticketId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Wallet entity, int offset) {
        // Sets every field, nulls included, so a refreshed entity keeps no stale values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrder_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setQr_code(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setValidator_udid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPurchased_at(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setValidated_at(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setExpired_at(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setSuspended_at(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setRevalidated_at(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setTicketId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Wallet entity, long rowId) {
        // Writes the row id SQLite used back into the entity, which is how an entity inserted with
        // a null id gets its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Wallet entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Wallet entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO refresh entities it holds through the three-argument readEntity.
        return true;
    }
    
}
