/*
 * Maps NewsCategory objects to rows of the NEWS_CATEGORY table, where each row holds a news id and
 * a category id next to its own key. createTable and dropTable manage the schema, bindValues
 * writes an object's three fields into an insert or update statement, and readEntity and readKey
 * read them back from a cursor. The column order id, newsId, categoryId is shared by Properties,
 * the CREATE statement, bind indexes 1 to 3 and cursor offsets 0 to 2.
 */
package com.dalteria.atam;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.dalteria.atam.dao.NewsCategory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "NEWS_CATEGORY".
*/
public class NewsCategoryDao extends AbstractDao<NewsCategory, Long> {

    public static final String TABLENAME = "NEWS_CATEGORY";

    /**
     * Properties of entity NewsCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NewsId = new Property(1, Long.class, "newsId", false, "NEWS_ID");
        public final static Property CategoryId = new Property(2, Long.class, "categoryId", false, "CATEGORY_ID");
    }


    public NewsCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public NewsCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NEWS_ID and CATEGORY_ID are plain nullable INTEGER columns with no foreign-key or
        // uniqueness constraint, so the table itself accepts duplicate pairs and ids that match no
        // row.
        db.execSQL("CREATE TABLE " + constraint + "\"NEWS_CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NEWS_ID\" INTEGER," + // 1: newsId
                "\"CATEGORY_ID\" INTEGER);"); // 2: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NEWS_CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NewsCategory entity) {
        // Clears what the reused statement held for the previous row, so each null field skipped
        // below ends up stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long newsId = entity.getNewsId();
        // Both link columns accept NULL, so a missing id is stored as NULL rather than as a
        // number.
        if (newsId != null) {
            stmt.bindLong(2, newsId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(3, categoryId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NewsCategory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long newsId = entity.getNewsId();
        if (newsId != null) {
            stmt.bindLong(2, newsId);
        }
 
        Long categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindLong(3, categoryId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Example: with offset 3 the key is read from cursor column 3, and readEntity reads newsId
        // and categoryId from columns 4 and 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NewsCategory readEntity(Cursor cursor, int offset) {
        // isNull is checked first for each column, so a NULL column becomes a null Long rather
        // than a number.
        NewsCategory entity = new NewsCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // newsId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // categoryId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NewsCategory entity, int offset) {
        // Overwrites every field of an existing object; the base class uses this to refresh an
        // object from the database.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNewsId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCategoryId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NewsCategory entity, long rowId) {
        // rowId equals the _id value because _id is INTEGER PRIMARY KEY, so an object inserted
        // with a null id receives its generated key here.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NewsCategory entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(NewsCategory entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
