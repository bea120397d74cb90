/*
 * Reads and writes local greenDAO data for poles, wallets, tickets, news and categories, vehicles,
 * zones, parkings and parking subscriptions, all through the application's shared DaoSession.
 * Nearly every method follows one pattern: it fetches the session from AtamApplication, runs a
 * query builder or a raw SQL DELETE, then calls daoSession.clear(). Clearing empties the session's
 * entity cache, so later reads come fresh from the database rather than from cached objects.
 * Failures are printed and swallowed, so callers see null, or an empty list where stated, instead
 * of an exception. Synchronized static methods lock the class, synchronized instance methods lock
 * the object and the rest take no lock, so the three groups do not exclude one another.
 */
package com.dalteria.atam.DatabaseManager;

import android.database.Cursor;

import com.dalteria.atam.CategoryDao;
import com.dalteria.atam.DaoSession;
import com.dalteria.atam.NewsCategoryDao;
import com.dalteria.atam.NewsDao;
import com.dalteria.atam.ParkingDao;
import com.dalteria.atam.ParkingSubscriptionDao;
import com.dalteria.atam.ParkingSubscriptionNotificationDao;
import com.dalteria.atam.PoleDao;
import com.dalteria.atam.VehiclesDao;
import com.dalteria.atam.WalletDao;
import com.dalteria.atam.ZoneDao;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Category;
import com.dalteria.atam.dao.News;
import com.dalteria.atam.dao.NewsCategory;
import com.dalteria.atam.dao.NotificationSetting;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.ParkingSubscriptionNotification;
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.dao.Ticket;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.dao.Wallet;
import com.dalteria.atam.dao.Zone;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    /**
     * Instance method, so its lock is the DatabaseManager object, not the class used by the static
     * synchronized methods.
     */
    public synchronized List<Pole> getAllPoles(){
            DaoSession daoSession = AtamApplication.getDaoSession();
            List<Pole> poles = null;
        try {
            // Returns every pole row, or null if loading throws.
            poles = daoSession.getPoleDao().loadAll();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return poles;
    }

    public synchronized static  Pole getPoleByCode (Long code) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        Pole pole = null;
        try {
            // unique() returns null when no pole has the code and throws when more than one does;
            // the catch turns that second case into a null result.
            pole = daoSession.getPoleDao().queryBuilder()
                    .where(PoleDao.Properties.Code.eq(code)).unique();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return pole;
    }

    public synchronized static List<Pole> getPolesByCode (List<Long> codes) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<Pole> poles = null;
        try {
            // Builds an SQL IN clause from the codes; for example, codes [4, 9] return only the
            // poles whose Code is 4 or 9.
            poles = daoSession.getPoleDao().queryBuilder()
                    .where(PoleDao.Properties.Code.in(codes)).list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return poles;
    }

    public synchronized static void insertOrUpdateWallet(Wallet transaction) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        try {
            // A null wallet is silently ignored rather than reaching insertOrReplace.
            if (transaction != null) {
                // insertOrReplace overwrites any existing row with the same primary key, so the
                // same call serves both insert and update.
                daoSession.insertOrReplace(transaction);
                daoSession.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized static void insertOrUpdateTicket(Ticket ticket) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        try {
            if (ticket != null) {
                // Same insert-or-replace-by-key behaviour as the wallet method, applied to the
                // Ticket entity; a null ticket is skipped.
                daoSession.insertOrReplace(ticket);
                daoSession.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized static List<Wallet> listTickets(Long user_id) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<Wallet> wallet = null;
        try {
            // Returns only the given user's wallet rows, newest validation time first.
            wallet = daoSession.getWalletDao()
                    .queryBuilder()
                    .where(WalletDao.Properties.User_id.eq(user_id))
                    .orderDesc(WalletDao.Properties.Validated_at)
                    .list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return wallet;
    }

    /**
     * Instance method locked on the object, not on the class.
     */
    public synchronized List<News> listNews(String status){
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<News> news = null;
        try {
            // Returns all news rows with the latest Date first; no where clause is applied.
            news = daoSession.getNewsDao()
                    .queryBuilder()
                    .orderDesc(NewsDao.Properties.Date)
                    .list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return news;
    }

    public synchronized void insertOrUpdateNews(News news){
        DaoSession daoSession = AtamApplication.getDaoSession();
        try {
            if (news!=null) {
                // Replaces any stored news item that has the same key, otherwise inserts it.
                daoSession.insertOrReplace(news);
                daoSession.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized static void dropNewsDeleted(){
        DaoSession daoSession = AtamApplication.getDaoSession();
        try {
            // Builds "DELETE FROM <news table> WHERE <status column> = 'deleted'", removing every
            // news item marked deleted in one statement.
            String sql = "DELETE FROM " + daoSession.getNewsDao().TABLENAME + " WHERE " +
                    NewsDao.Properties.Status.columnName + " = '"+ "deleted" + "'";
            // The delete is sent through rawQuery, which returns a cursor; moveToFirst forces the
            // statement to run before the cursor is closed.
            Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized, unlike the other wallet writers, so it can run alongside them.
     */
    public static void removeTicket(List<Long> ids) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        try {
            // Keeps only the wallet rows whose ids are listed and deletes the rest; an empty list
            // produces NOT IN (), which SQLite treats as true for every row, so the whole table is
            // cleared.
            String sql = "DELETE FROM " + daoSession.getWalletDao().TABLENAME + " WHERE " +
                    WalletDao.Properties.Id.columnName + " NOT IN " +
                    ids.toString().replace("[","(").replace("]", ")");

            // As with the other raw deletes, moveToFirst makes the statement execute before the
            // cursor is closed.
            Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized static void dropWallet(){
        DaoSession daoSession = AtamApplication.getDaoSession();
        try {
            // Deletes every wallet row unconditionally.
            String sql = "DELETE FROM " + daoSession.getWalletDao().TABLENAME;
            Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized static List<Vehicles> getActiveVehicles(){
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<Vehicles> vehicles = null;
        try {
            // Returns vehicles whose Status is exactly "active".
            vehicles = daoSession.getVehiclesDao()
                    .queryBuilder()
                    .where(VehiclesDao.Properties.Status.eq("active"))
                    .list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return vehicles;
    }

    public synchronized static List<Vehicles> getArchivedVehicles(){
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<Vehicles> vehicles = null;
        try {
            // "Archived" here means Status equals "deleted".
            vehicles = daoSession.getVehiclesDao()
                    .queryBuilder()
                    .where(VehiclesDao.Properties.Status.eq("deleted"))
                    .list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return vehicles;
    }

    public synchronized static Zone getZoneByCode(String code){
        DaoSession daoSession = AtamApplication.getDaoSession();
        Zone zone = null;
        try {
            // Null when no zone matches; when several match, unique() throws and the catch returns
            // null.
            zone = daoSession.getZoneDao().queryBuilder().where(ZoneDao.Properties.Code.eq(code)).unique();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return zone;
    }

    /**
     * Not synchronized, and expects at most one parking with status "active".
     */
    public static Parking getActiveParking() {
        DaoSession daoSession = AtamApplication.getDaoSession();
        Parking parking = null;
        try {
                // If two parkings are active, unique() throws and the method returns null, the
                // same result as when none is active.
                parking = daoSession.getParkingDao()
                        .queryBuilder()
                        .where(ParkingDao.Properties.Status.eq("active"))
                        .unique();
            daoSession.clear();
            }
        catch (Exception e){
            e.printStackTrace();
        }
        return parking;
    }

    public static void dropVehicles() {
        DaoSession daoSession = AtamApplication.getDaoSession();
        try {
            // Clears the whole vehicles table through the same rawQuery, moveToFirst and close
            // sequence.
            String sql = "DELETE FROM " + daoSession.getVehiclesDao().TABLENAME;
            Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void dropParkings() {
        DaoSession daoSession = AtamApplication.getDaoSession();
        try {
            // Clears the whole parking table.
            String sql = "DELETE FROM " + daoSession.getParkingDao().TABLENAME;
            Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void dropParkingSubscription() {
        DaoSession daoSession = AtamApplication.getDaoSession();
        try {
            // Clears the whole parking subscription table.
            String sql = "DELETE FROM " + daoSession.getParkingSubscriptionDao().TABLENAME;
            Cursor cursor = daoSession.getDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            cursor.close();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns every stored notification setting back on; unlike the other methods it has no
     * try/catch and no clear(), so exceptions reach the caller and the updated entities stay
     * cached in the session.
     */
    public static void cleanNotificationSettings() {
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<NotificationSetting> settings = daoSession.loadAll(NotificationSetting.class);
        for (NotificationSetting setting : settings){
            setting.setActive(true);
            // Each setting is written back with its own update call, one statement per row.
            daoSession.update(setting);
        }
    }

    /**
     * Two-step filter: first find the news–category links for the requested category ids, then
     * load the distinct news items they point to, newest first.
     */
    public static List<News> getFilteredNews(List<Integer> filter) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<News> news = null;
        try {
            // If this lookup fails it returns null, and the loop in retrieveNewsIds then throws;
            // the catch below turns that into a null result.
            List<NewsCategory> newsCategories =  getNewsCategoryByFilter(filter);
            // For example, links (news 10, cat 2), (news 10, cat 5) and (news 11, cat 2) with
            // filter [2, 5] give ids [10, 11].
            List<Long> ids = retrieveNewsIds(newsCategories);
            news = daoSession.getNewsDao().queryBuilder()
                    .where(NewsDao.Properties.Id.in(ids))
                    .orderDesc(NewsDao.Properties.Date)
                    .list();

            // A null result from the query is replaced with an empty list before returning.
            if (news == null) news = new ArrayList<>();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return news;
    }

    /**
     * Returns the link rows whose CategoryId is in the filter list, or null on failure; it clears
     * the same shared session its caller uses.
     */
    private static List<NewsCategory> getNewsCategoryByFilter(List<Integer> filter ) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<NewsCategory> newsCategories = null;
        try {
            newsCategories = daoSession.getNewsCategoryDao().queryBuilder()
                    .where(NewsCategoryDao.Properties.CategoryId.in(filter))
                    .list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return newsCategories;
    }

    /**
     * Removes duplicate news ids while keeping first-seen order; that order does not matter to
     * getFilteredNews, which re-sorts by date.
     */
    private static List<Long> retrieveNewsIds(List<NewsCategory> newsCategories) {
        List<Long> ids = new ArrayList<>();
        for (NewsCategory newsCategory : newsCategories){
            // contains scans the whole list, so the loop costs grows with the square of the number
            // of links.
            if (!ids.contains(newsCategory.getNewsId()))
                ids.add(newsCategory.getNewsId());
        }
        return ids;
    }

    public static List<Category> getAllCategories() {
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<Category> categories = null;
        try {
            // Returns all categories sorted by ascending Priority, lowest value first.
            categories = daoSession.getCategoryDao().queryBuilder().orderAsc(CategoryDao.Properties.Priority).list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return categories;
    }

    public static List<Category> getMutableCategories() {
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<Category> categories = null;
        try {
            // Returns only categories whose CanBeMuted column equals 1, in ascending Priority
            // order.
            categories = daoSession.getCategoryDao().queryBuilder()
                    .where(CategoryDao.Properties.CanBeMuted.eq(1))
                    .orderAsc(CategoryDao.Properties.Priority)
                    .list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Never returns null: a failed or empty lookup yields an empty list.
     */
    public static List<Long> getCategoriesOfNews(Long id) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<Long> categoriesIds = new ArrayList<>();
        List<NewsCategory> newsCategories = null;
        try {
            newsCategories = daoSession.getNewsCategoryDao().queryBuilder()
                    .where(NewsCategoryDao.Properties.NewsId.eq(id))
                    .list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if (newsCategories != null)
            for (NewsCategory newsCategory : newsCategories){
                // Collects the category id of each link row for this news item, in the order the
                // query returns them.
                categoriesIds.add(newsCategory.getCategoryId());
            }
        return categoriesIds;
    }

    /**
     * Instance method with no lock; it matches the end time exactly and returns null when there is
     * no match or when several subscriptions share that end time.
     */
    public ParkingSubscription getParkingSubscriptionByEndDate(int end_at) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        ParkingSubscription subscription = null;
        try {
            subscription = daoSession.getParkingSubscriptionDao()
                    .queryBuilder()
                    .where(ParkingSubscriptionDao.Properties.End_at.eq(end_at))
                    .unique();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return subscription;
    }

    public static ParkingSubscriptionNotification getParkingSubscriptionNotificationByDate(int date) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        ParkingSubscriptionNotification subscriptionNotification = null;
        try {
            // limit(1) means unique() sees at most one row, so several notifications on the same
            // date return one of them instead of throwing.
            subscriptionNotification = daoSession.getParkingSubscriptionNotificationDao()
                    .queryBuilder()
                    .where(ParkingSubscriptionNotificationDao.Properties.Date.eq(date))
                    .limit(1)
                    .unique();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return subscriptionNotification;
    }


    public static ParkingSubscription getParkingSubscriptionById(long id) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        ParkingSubscription subscription = null;
        try {
            // Looks up by primary key, so at most one row can match; the result is null when the
            // id is absent.
            subscription = daoSession.getParkingSubscriptionDao()
                    .queryBuilder()
                    .where(ParkingSubscriptionDao.Properties.Id.eq(id))
                    .unique();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return subscription;
    }

    public static List<ParkingSubscription> getParkingSubscriptionsByTypology(String typology) {
        DaoSession daoSession = AtamApplication.getDaoSession();
        List<ParkingSubscription> subscription = null;
        try {
            // Returns every subscription whose Typology equals the given string exactly, or null
            // on failure.
            subscription = daoSession.getParkingSubscriptionDao()
                    .queryBuilder()
                    .where(ParkingSubscriptionDao.Properties.Typology.eq(typology))
                    .list();
            daoSession.clear();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return subscription;
    }
}
