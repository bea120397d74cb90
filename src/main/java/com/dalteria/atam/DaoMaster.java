/*
 * Holds the database schema at version 1 and creates or drops every table by calling each DAO's
 * static createTable and dropTable. The constructor registers one DaoConfig per DAO class in the
 * base class's daoConfigMap, and newSession passes that map to a DaoSession, which builds the DAO
 * objects from it. A DAO class left out of the constructor would therefore make DaoSession fail
 * when it looks up that class's config. OpenHelper ties table creation to the first opening of a
 * new database file.
 */
package com.dalteria.atam;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; raising it makes Android's open helper
     * call its upgrade callback on databases created at a lower version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CategoryDao.createTable(db, ifNotExists);
        NewsDao.createTable(db, ifNotExists);
        NewsCategoryDao.createTable(db, ifNotExists);
        NextPaymentPeriodDao.createTable(db, ifNotExists);
        NotificationSettingDao.createTable(db, ifNotExists);
        ParkingDao.createTable(db, ifNotExists);
        ParkingSubscriptionDao.createTable(db, ifNotExists);
        ParkingSubscriptionNotificationDao.createTable(db, ifNotExists);
        PointDao.createTable(db, ifNotExists);
        PoleDao.createTable(db, ifNotExists);
        TicketDao.createTable(db, ifNotExists);
        VehiclesDao.createTable(db, ifNotExists);
        WalletDao.createTable(db, ifNotExists);
        ZoneDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CategoryDao.dropTable(db, ifExists);
        NewsDao.dropTable(db, ifExists);
        NewsCategoryDao.dropTable(db, ifExists);
        NextPaymentPeriodDao.dropTable(db, ifExists);
        NotificationSettingDao.dropTable(db, ifExists);
        ParkingDao.dropTable(db, ifExists);
        ParkingSubscriptionDao.dropTable(db, ifExists);
        ParkingSubscriptionNotificationDao.dropTable(db, ifExists);
        PointDao.dropTable(db, ifExists);
        PoleDao.dropTable(db, ifExists);
        TicketDao.dropTable(db, ifExists);
        VehiclesDao.dropTable(db, ifExists);
        WalletDao.dropTable(db, ifExists);
        ZoneDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface, so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(NewsDao.class);
        registerDaoClass(NewsCategoryDao.class);
        registerDaoClass(NextPaymentPeriodDao.class);
        registerDaoClass(NotificationSettingDao.class);
        registerDaoClass(ParkingDao.class);
        registerDaoClass(ParkingSubscriptionDao.class);
        registerDaoClass(ParkingSubscriptionNotificationDao.class);
        registerDaoClass(PointDao.class);
        registerDaoClass(PoleDao.class);
        registerDaoClass(TicketDao.class);
        registerDaoClass(VehiclesDao.class);
        registerDaoClass(WalletDao.class);
        registerDaoClass(ZoneDao.class);
    }

    public DaoSession newSession() {
        // The Session scope caches loaded entities by key, so loading the same row twice within
        // this session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate only runs when the database file is first
            // created; a table that already existed would make the CREATE fail.
            createAllTables(db, false);
        }
    }

}
