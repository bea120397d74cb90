/*
 * Maps Ticket objects to rows of a SQLite table with an integer key, seven optional text columns
 * and two required integer columns. bindValues writes getters into 1-based statement slots,
 * skipping null strings so they are stored as NULL. readEntity rebuilds or refreshes objects from
 * cursor columns at offset plus each property's ordinal. updateKeyAfterInsert copies the
 * SQLite-assigned row id back into the ticket so it can be found by key afterwards.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.Ticket;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TICKET".
*/
public class TicketDao extends AbstractDao<Ticket, Long> {

    public static final String TABLENAME = "TICKET";

    /**
     * Properties of entity Ticket.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 are the cursor offsets, and, plus one, slots 1 to 10 in bindValues;
         * createTable, both bindValues overloads and both readEntity overloads must change with
         * this list.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Price = new Property(2, String.class, "price", false, "PRICE");
        public final static Property Logo = new Property(3, String.class, "logo", false, "LOGO");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Color = new Property(5, String.class, "color", false, "COLOR");
        public final static Property Typology = new Property(6, String.class, "typology", false, "TYPOLOGY");
        public final static Property Duration = new Property(7, String.class, "duration", false, "DURATION");
        /**
         * These two are primitive ints, so they are never null and their columns are NOT NULL;
         * price and duration, by contrast, are kept as text.
         */
        public final static Property Early_validation_flash_duration = new Property(8, int.class, "early_validation_flash_duration", false, "EARLY_VALIDATION_FLASH_DURATION");
        public final static Property Max_validation_age = new Property(9, int.class, "max_validation_age", false, "MAX_VALIDATION_AGE");
    }


    public TicketDao(DaoConfig config) {
        super(config);
    }
    
    public TicketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases the rowid, so inserting a ticket with a null id lets
        // SQLite assign one. Column order must follow the ordinals.
        db.execSQL("CREATE TABLE " + constraint + "\"TICKET\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PRICE\" TEXT," + // 2: price
                "\"LOGO\" TEXT," + // 3: logo
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"COLOR\" TEXT," + // 5: color
                "\"TYPOLOGY\" TEXT," + // 6: typology
                "\"DURATION\" TEXT," + // 7: duration
                "\"EARLY_VALIDATION_FLASH_DURATION\" INTEGER NOT NULL," + // 8: early_validation_flash_duration
                "\"MAX_VALIDATION_AGE\" INTEGER NOT NULL);"); // 9: max_validation_age
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TICKET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Ticket entity) {
        // Clearing first means any null string skipped below is stored as NULL instead of a value
        // bound for the previous ticket.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(3, price);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(6, color);
        }
 
        String typology = entity.getTypology();
        if (typology != null) {
            stmt.bindString(7, typology);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(8, duration);
        }
        // The int values are widened to long for bindLong; for example, a max validation age of 30
        // is stored as INTEGER 30.
        stmt.bindLong(9, entity.getEarly_validation_flash_duration());
        stmt.bindLong(10, entity.getMax_validation_age());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Ticket entity) {
        // Same slots and null handling as the DatabaseStatement overload; keep the two identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String price = entity.getPrice();
        if (price != null) {
            stmt.bindString(3, price);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(6, color);
        }
 
        String typology = entity.getTypology();
        if (typology != null) {
            stmt.bindString(7, typology);
        }
 
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(8, duration);
        }
        stmt.bindLong(9, entity.getEarly_validation_flash_duration());
        stmt.bindLong(10, entity.getMax_validation_age());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the integer key at this entity's first column, or returns null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Ticket readEntity(Cursor cursor, int offset) {
        // Columns 0 to 7 are nullable and checked with isNull. The last two are NOT NULL and read
        // with getInt, which matches the int fields.
        Ticket entity = new Ticket( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // price
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // color
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // typology
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // duration
            cursor.getInt(offset + 8), // early_validation_flash_duration
            cursor.getInt(offset + 9) // max_validation_age
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Ticket entity, int offset) {
        // Overwrites all ten fields of an existing Ticket from the cursor row, including setting
        // text fields to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPrice(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setColor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTypology(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDuration(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEarly_validation_flash_duration(cursor.getInt(offset + 8));
        entity.setMax_validation_age(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Ticket entity, long rowId) {
        // Example: a ticket inserted as row 5 gets id 5, which is also returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Ticket entity) {
        // A null ticket yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Ticket entity) {
        // False for a ticket whose id has not been set or assigned by insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that stored rows of this type may be updated.
        return true;
    }
    
}
