/*
 * Builds one DAO object per entity type for a single greenDAO session and returns them through
 * getters. The constructor copies each DaoConfig from the map DaoMaster filled, gives each copy an
 * identity scope of the requested type, creates the DAO on that copy and registers it under its
 * entity class. That registration lets the base session's generic calls, which take only an entity
 * or an entity class, find the right DAO. The configs stay in fields because clear needs them to
 * empty every identity cache at once, and all the DAOs share the one Database passed in.
 */
package com.dalteria.atam;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.dalteria.atam.dao.Category;
import com.dalteria.atam.dao.News;
import com.dalteria.atam.dao.NewsCategory;
import com.dalteria.atam.dao.NextPaymentPeriod;
import com.dalteria.atam.dao.NotificationSetting;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.ParkingSubscriptionNotification;
import com.dalteria.atam.dao.Point;
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.dao.Ticket;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.dao.Wallet;
import com.dalteria.atam.dao.Zone;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Copies owned by this session; their identity scopes hold the entities this session has
     * loaded or inserted.
     */
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig newsDaoConfig;
    private final DaoConfig newsCategoryDaoConfig;
    private final DaoConfig nextPaymentPeriodDaoConfig;
    private final DaoConfig notificationSettingDaoConfig;
    private final DaoConfig parkingDaoConfig;
    private final DaoConfig parkingSubscriptionDaoConfig;
    private final DaoConfig parkingSubscriptionNotificationDaoConfig;
    private final DaoConfig pointDaoConfig;
    private final DaoConfig poleDaoConfig;
    private final DaoConfig ticketDaoConfig;
    private final DaoConfig vehiclesDaoConfig;
    private final DaoConfig walletDaoConfig;
    private final DaoConfig zoneDaoConfig;

    /**
     * Each DAO is built on the config in the matching field above and shares that config's
     * identity scope.
     */
    private final CategoryDao categoryDao;
    private final NewsDao newsDao;
    private final NewsCategoryDao newsCategoryDao;
    private final NextPaymentPeriodDao nextPaymentPeriodDao;
    private final NotificationSettingDao notificationSettingDao;
    private final ParkingDao parkingDao;
    private final ParkingSubscriptionDao parkingSubscriptionDao;
    private final ParkingSubscriptionNotificationDao parkingSubscriptionNotificationDao;
    private final PointDao pointDao;
    private final PoleDao poleDao;
    private final TicketDao ticketDao;
    private final VehiclesDao vehiclesDao;
    private final WalletDao walletDao;
    private final ZoneDao zoneDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db for its own calls, such as running a transaction.
        super(db);

        // clone gives this session its own config, so the identity scope created next belongs to
        // this session alone and is not shared through the map; get returns null, and this line
        // throws, if CategoryDao was not registered in DaoMaster.
        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        // The type decides caching: IdentityScopeType.None creates no cache, while Session maps
        // each loaded key to one object for as long as this session lives.
        categoryDaoConfig.initIdentityScope(type);

        // The same two steps repeat for each remaining entity: copy the config, then give the copy
        // its own scope.
        newsDaoConfig = daoConfigMap.get(NewsDao.class).clone();
        newsDaoConfig.initIdentityScope(type);

        newsCategoryDaoConfig = daoConfigMap.get(NewsCategoryDao.class).clone();
        newsCategoryDaoConfig.initIdentityScope(type);

        nextPaymentPeriodDaoConfig = daoConfigMap.get(NextPaymentPeriodDao.class).clone();
        nextPaymentPeriodDaoConfig.initIdentityScope(type);

        notificationSettingDaoConfig = daoConfigMap.get(NotificationSettingDao.class).clone();
        notificationSettingDaoConfig.initIdentityScope(type);

        parkingDaoConfig = daoConfigMap.get(ParkingDao.class).clone();
        parkingDaoConfig.initIdentityScope(type);

        parkingSubscriptionDaoConfig = daoConfigMap.get(ParkingSubscriptionDao.class).clone();
        parkingSubscriptionDaoConfig.initIdentityScope(type);

        parkingSubscriptionNotificationDaoConfig = daoConfigMap.get(ParkingSubscriptionNotificationDao.class).clone();
        parkingSubscriptionNotificationDaoConfig.initIdentityScope(type);

        pointDaoConfig = daoConfigMap.get(PointDao.class).clone();
        pointDaoConfig.initIdentityScope(type);

        poleDaoConfig = daoConfigMap.get(PoleDao.class).clone();
        poleDaoConfig.initIdentityScope(type);

        ticketDaoConfig = daoConfigMap.get(TicketDao.class).clone();
        ticketDaoConfig.initIdentityScope(type);

        vehiclesDaoConfig = daoConfigMap.get(VehiclesDao.class).clone();
        vehiclesDaoConfig.initIdentityScope(type);

        walletDaoConfig = daoConfigMap.get(WalletDao.class).clone();
        walletDaoConfig.initIdentityScope(type);

        zoneDaoConfig = daoConfigMap.get(ZoneDao.class).clone();
        zoneDaoConfig.initIdentityScope(type);

        // The configs must be fully set up before this point, because each DAO takes its identity
        // scope from its config when it is constructed.
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        newsDao = new NewsDao(newsDaoConfig, this);
        newsCategoryDao = new NewsCategoryDao(newsCategoryDaoConfig, this);
        nextPaymentPeriodDao = new NextPaymentPeriodDao(nextPaymentPeriodDaoConfig, this);
        notificationSettingDao = new NotificationSettingDao(notificationSettingDaoConfig, this);
        parkingDao = new ParkingDao(parkingDaoConfig, this);
        parkingSubscriptionDao = new ParkingSubscriptionDao(parkingSubscriptionDaoConfig, this);
        parkingSubscriptionNotificationDao = new ParkingSubscriptionNotificationDao(parkingSubscriptionNotificationDaoConfig, this);
        pointDao = new PointDao(pointDaoConfig, this);
        poleDao = new PoleDao(poleDaoConfig, this);
        ticketDao = new TicketDao(ticketDaoConfig, this);
        vehiclesDao = new VehiclesDao(vehiclesDaoConfig, this);
        walletDao = new WalletDao(walletDaoConfig, this);
        zoneDao = new ZoneDao(zoneDaoConfig, this);

        // Maps each entity class to its DAO for the base session's generic methods; a class
        // missing here would not be found by them.
        registerDao(Category.class, categoryDao);
        registerDao(News.class, newsDao);
        registerDao(NewsCategory.class, newsCategoryDao);
        registerDao(NextPaymentPeriod.class, nextPaymentPeriodDao);
        registerDao(NotificationSetting.class, notificationSettingDao);
        registerDao(Parking.class, parkingDao);
        registerDao(ParkingSubscription.class, parkingSubscriptionDao);
        registerDao(ParkingSubscriptionNotification.class, parkingSubscriptionNotificationDao);
        registerDao(Point.class, pointDao);
        registerDao(Pole.class, poleDao);
        registerDao(Ticket.class, ticketDao);
        registerDao(Vehicles.class, vehiclesDao);
        registerDao(Wallet.class, walletDao);
        registerDao(Zone.class, zoneDao);
    }
    
    /**
     * Empties every identity cache, so the next load of any row builds a new object from the
     * database; objects already handed out keep their values but are no longer the cached
     * instances. The database itself is not touched.
     */
    public void clear() {
        categoryDaoConfig.clearIdentityScope();
        newsDaoConfig.clearIdentityScope();
        newsCategoryDaoConfig.clearIdentityScope();
        nextPaymentPeriodDaoConfig.clearIdentityScope();
        notificationSettingDaoConfig.clearIdentityScope();
        parkingDaoConfig.clearIdentityScope();
        parkingSubscriptionDaoConfig.clearIdentityScope();
        parkingSubscriptionNotificationDaoConfig.clearIdentityScope();
        pointDaoConfig.clearIdentityScope();
        poleDaoConfig.clearIdentityScope();
        ticketDaoConfig.clearIdentityScope();
        vehiclesDaoConfig.clearIdentityScope();
        walletDaoConfig.clearIdentityScope();
        zoneDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO object on every call for the life of the session.
     */
    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public NewsDao getNewsDao() {
        return newsDao;
    }

    public NewsCategoryDao getNewsCategoryDao() {
        return newsCategoryDao;
    }

    public NextPaymentPeriodDao getNextPaymentPeriodDao() {
        return nextPaymentPeriodDao;
    }

    public NotificationSettingDao getNotificationSettingDao() {
        return notificationSettingDao;
    }

    public ParkingDao getParkingDao() {
        return parkingDao;
    }

    public ParkingSubscriptionDao getParkingSubscriptionDao() {
        return parkingSubscriptionDao;
    }

    public ParkingSubscriptionNotificationDao getParkingSubscriptionNotificationDao() {
        return parkingSubscriptionNotificationDao;
    }

    public PointDao getPointDao() {
        return pointDao;
    }

    public PoleDao getPoleDao() {
        return poleDao;
    }

    public TicketDao getTicketDao() {
        return ticketDao;
    }

    public VehiclesDao getVehiclesDao() {
        return vehiclesDao;
    }

    public WalletDao getWalletDao() {
        return walletDao;
    }

    public ZoneDao getZoneDao() {
        return zoneDao;
    }

}
