/*
 * Runs under Robolectric, which creates the application for each test, so every test starts from
 * the freshly created and seeded database and can assert empty tables first. Tests write rows
 * through the app's own DaoSession and read them back through DatabaseManager, calling
 * session().clear() where a read must come from the tables instead of the session's cached
 * objects. Helpers parse server-shaped JSON with Gson, set the foreign keys that the parsed
 * objects lack, and check the three seeded settings shared by two tests.
 */
package com.dalteria.atam.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.dalteria.atam.DaoSession;
import com.dalteria.atam.R;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.News;
import com.dalteria.atam.dao.NewsCategory;
import com.dalteria.atam.dao.NotificationSetting;
import com.dalteria.atam.dao.NextPaymentPeriod;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.ParkingSubscriptionNotification;
import com.dalteria.atam.dao.Point;
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.dao.Wallet;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.utils.SharedPreference;
import com.google.gson.Gson;

import org.greenrobot.greendao.AbstractDao;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The database as AtamApplication creates it (atam.db through DbOpenHelper) and the DatabaseManager
 * rules that the parking, ticket and reminder jobs rest on. Rows are written as the screens write
 * them: objects parsed from the server's JSON, stored through the session.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Gson parses leniently by default, so the test JSON may use unquoted names and single-quoted
     * strings.
     */
    private static final Gson GSON = new Gson();

    /**
     * The same session the app builds at start-up, so tests see exactly the app's database.
     */
    private static DaoSession session() {
        return AtamApplication.getDaoSession();
    }

    @Test
    public void theAppCreatesAtamDbWithEveryTableAndTheThreeSeededSettings() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("atam.db").exists());

        Set<String> tables = new TreeSet<>();
        // The expected tables come from the DAOs the session knows, not from a hand-written list.
        for (AbstractDao<?, ?> dao : session().getAllDaos()) tables.add(dao.getTablename());
        Set<String> created = new TreeSet<>();
        // try-with-resources closes the cursor even when a read fails.
        try (Cursor cursor = session().getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) created.add(cursor.getString(0));
        }
        // The session's DAO count, checked so a table added or removed without a matching DAO
        // change fails here.
        assertEquals(14, tables.size());
        // containsAll rather than equals, because sqlite_master also lists SQLite's and Android's
        // own tables, such as android_metadata.
        assertTrue(created.containsAll(tables));

        assertSeededSettings(app);
    }

    @Test
    public void anUpgradeDropsEveryRowAndRebuildsTheSeed() {
        Context app = RuntimeEnvironment.getApplication();
        // Three changes the upgrade must undo: an extra vehicle, setting 1 switched off and a
        // stored news date.
        session().insertOrReplace(new Vehicles(1L, "Panda", "AB123CD", "active"));
        NotificationSetting setting = session().load(NotificationSetting.class, 1L);
        setting.setActive(false);
        session().update(setting);
        SharedPreference.addToSharedPreferencesByKey("LAST_UPDATE_DATE_NEWS", "1700000000");

        // Calls the upgrade directly on the live database, from version 1 to 2.
        new DbOpenHelper(app, "atam.db", null).onUpgrade(session().getDatabase(), 1, 2);
        // Clears the session's cache; otherwise load could return the cached setting still
        // switched off instead of the rebuilt row.
        session().clear();

        assertTrue(session().loadAll(Vehicles.class).isEmpty());
        assertSeededSettings(app);
        assertNull(SharedPreference.readFromSharedPreferencesByKey("LAST_UPDATE_DATE_NEWS"));
    }

    /**
     * Expects ids 1, 2 and 3 in that order with 10, 2 and 0 minutes, titles and messages from the
     * string resources, and every setting active.
     */
    private static void assertSeededSettings(Context app) {
        List<NotificationSetting> settings = session().loadAll(NotificationSetting.class);
        assertEquals(3, settings.size());
        int[] minutes = {10, 2, 0};
        int[][] texts = {{R.string.ten_minute_before, R.string.ten_minute_before_message},
                {R.string.two_minute_before, R.string.two_minute_before_message},
                {R.string.when_expired, R.string.when_expired_message}};
        for (int i = 0; i < 3; i++) {
            NotificationSetting setting = settings.get(i);
            // Boxed with Long.valueOf because getId returns a Long, and an int would not equal it.
            assertEquals(Long.valueOf(i + 1), setting.getId());
            assertEquals(minutes[i], setting.getMissingMinutes());
            assertEquals(app.getString(texts[i][0]), setting.getTitle());
            assertEquals(app.getString(texts[i][1]), setting.getMessage());
            assertTrue(setting.getActive());
        }
    }

    /** The parking menu, the map and the new parking ask for the one active parking, with its vehicle and zone. */
    @Test
    public void theActiveParkingIsTheOneRowWithStatusActive() {
        // With no parking stored, the lookup gives null rather than failing.
        assertNull(DatabaseManager.getActiveParking());

        session().insertOrReplace(new Vehicles(2L, "Golf", "EF456GH", "active"));
        session().insertOrReplace(new Zone(2L, "Lungomare", "B", "#1E88E5", ""));
        // Both parkings use vehicle 2 and zone 2; only 1002 has status "active", so it must be the
        // one returned.
        session().insertOrReplace(new Parking(1001L, "terminated", 100L, 200L, 1f, 0, 1f, 0, "Via Marina", 38.1, 15.6, 2L, 2L));
        session().insertOrReplace(new Parking(1002L, "active", 300L, 400L, 2f, 0, 2f, 0, "Via Marina", 38.1, 15.6, 2L, 2L));

        Parking active = DatabaseManager.getActiveParking();
        assertEquals(Long.valueOf(1002), active.getId());
        assertEquals("EF456GH", active.getVehicle().getLicensePlate());
        assertEquals("B", active.getParkingZone().getCode());
    }

    /** The vehicle choice lists the active vehicles, the purchase page also the archived ones. */
    @Test
    public void vehiclesAreActiveOrArchivedByStatusAndDropVehiclesEmptiesThem() {
        session().insertOrReplace(new Vehicles(1L, "Panda", "AB123CD", "active"));
        session().insertOrReplace(new Vehicles(2L, "Golf", "EF456GH", "active"));
        session().insertOrReplace(new Vehicles(3L, "Punto", "IJ789KL", "deleted"));

        // Split by the status string alone: the two "active" vehicles in id order, and the
        // "deleted" one as archived.
        assertEquals(Arrays.asList("AB123CD", "EF456GH"), plates(DatabaseManager.getActiveVehicles()));
        assertEquals(Arrays.asList("IJ789KL"), plates(DatabaseManager.getArchivedVehicles()));

        DatabaseManager.dropVehicles();
        assertTrue(DatabaseManager.getActiveVehicles().isEmpty());
        assertTrue(DatabaseManager.getArchivedVehicles().isEmpty());
    }

    /** The tickets list stores the server's wallet as TicketsFragment does: one row per id, newest validation first, the rest removed. */
    @Test
    public void theWalletKeepsOneRowPerIdListsTheUsersNewestFirstAndDropsTheUnlisted() {
        // Id 101 is stored twice; the second write replaces the first, leaving 101 in use with
        // validated_at 900.
        storeWallet("{id:101,user_id:1,status:'acquistato',ticket:{id:1,name:'Corsa singola'}}");
        storeWallet("{id:102,user_id:1,status:'in uso da te',validated_at:500,ticket:{id:1,name:'Corsa singola'}}");
        storeWallet("{id:103,user_id:2,status:'acquistato',ticket:{id:2,name:'Abbonamento'}}");
        storeWallet("{id:101,user_id:1,status:'in uso da te',validated_at:900,ticket:{id:1,name:'Corsa singola'}}");

        List<Wallet> wallets = DatabaseManager.listTickets(1L);
        assertEquals(2, wallets.size());
        // 101 (validated at 900) comes before 102 (at 500), and 103 belongs to user 2, so user 1
        // gets exactly these two.
        assertEquals(Long.valueOf(101), wallets.get(0).getId());
        assertEquals("in uso da te", wallets.get(0).getStatus());
        assertEquals("Corsa singola", wallets.get(0).getTicket().getName());
        assertEquals(Long.valueOf(102), wallets.get(1).getId());

        // The list names the ids to keep: 101 is not in it and is removed, leaving 102 for user 1
        // and 103 for user 2.
        DatabaseManager.removeTicket(Arrays.asList(102L, 103L));
        assertEquals(1, DatabaseManager.listTickets(1L).size());
        assertEquals(1, DatabaseManager.listTickets(2L).size());
    }

    /**
     * Stores the nested ticket first and copies its id onto the wallet, since parsing fills the
     * object but not the foreign key.
     */
    private static void storeWallet(String json) {
        Wallet wallet = GSON.fromJson(json, Wallet.class);
        wallet.setTicketId(wallet.pickTicket().getId());
        DatabaseManager.insertOrUpdateTicket(wallet.pickTicket());
        DatabaseManager.insertOrUpdateWallet(wallet);
    }

    /** The zone map finds the tapped zone by its code, with the points and payment periods stored beside it. */
    @Test
    public void aZoneIsFoundByCodeWithItsPointsAndPaymentPeriods() {
        // Points and periods arrive nested in the zone, and Gson does not set their zone ids, so
        // the loops below set them.
        Zone zone = GSON.fromJson("{id:1,code:'A',name:'Centro',color:'#E53935',"
                + "points:[{id:1000,latitude:38.103,longitude:15.638},{id:1001,latitude:38.116,longitude:15.644}],"
                + "nextPaymentPeriods:[{id:10000,startDate:0,endDate:28800,costPerMinute:0},{id:10001,startDate:28800,endDate:50400,costPerMinute:0.02}]}", Zone.class);
        // As SplashScreenActivity stores the zones of GET api/v2/parking/zones.
        session().insertOrReplace(zone);
        for (Point point : zone.getPoints()) {
            point.setZoneIdForPoint(zone.getId());
            session().insertOrReplace(point);
        }
        for (NextPaymentPeriod period : zone.getNextPaymentPeriods()) {
            period.setZoneIdForNextPaymentPeriod(zone.getId());
            session().insertOrReplace(period);
        }
        // Clearing forces the lookup to read the zone and its to-many lists from the tables by
        // zone id, not from the parsed object held in the cache.
        session().clear();

        Zone found = DatabaseManager.getZoneByCode("A");
        assertEquals("Centro", found.getName());
        assertEquals(2, found.getPoints().size());
        // A delta of 0 works because 0.02f is stored and read back as the same float.
        assertEquals(0.02f, found.getNextPaymentPeriods().get(1).getCostPerMinute(), 0);
        // An unknown code gives null.
        assertNull(DatabaseManager.getZoneByCode("Z"));
    }

    /** The ride detail and the legs of an itinerary look up the stored stops by their code. */
    @Test
    public void polesAreFoundByCode() {
        // The second argument is the stop code that the lookups below match, separate from the row
        // id.
        session().insertOrReplace(new Pole(101L, 4000101L, "Stazione Centrale", 38.1025, 15.6375));
        session().insertOrReplace(new Pole(102L, 4000102L, "Piazza Duomo", 38.1070, 15.6430));

        assertEquals("Piazza Duomo", DatabaseManager.getPoleByCode(4000102L).getName());
        assertEquals(2, DatabaseManager.getPolesByCode(Arrays.asList(4000101L, 4000102L)).size());
        assertNull(DatabaseManager.getPoleByCode(4000999L));
    }

    /** A subscription reminder (AlarmReceiver) finds its notification by date, then its subscription by id. */
    @Test
    public void aSubscriptionReminderLeadsFromItsDateToTheSubscription() {
        session().insertOrReplace(new Vehicles(1L, "Panda", "AB123CD", "active"));
        ParkingSubscription subscription = GSON.fromJson("{id:1,name:'Carnet sosta 10 ore',typology:'a-tempo',end_at:1900000000,"
                + "vehicleIds:['1','2'],activeVehicleId:1}", ParkingSubscription.class);
        session().insertOrReplace(subscription);
        // The reminder's date is one day before the subscription's end: 1900000000 minus 86400
        // gives 1899913600.
        session().insertOrReplace(new ParkingSubscriptionNotification("subscription-1-1d", 1L, 1899913600L, "scade tra 1 giorno", true));

        // Matched on the exact date; one second later, as the last assert checks, finds nothing.
        ParkingSubscriptionNotification notification = DatabaseManager.getParkingSubscriptionNotificationByDate(1899913600);
        assertEquals("subscription-1-1d", notification.getNotification_id());
        ParkingSubscription found = DatabaseManager.getParkingSubscriptionById(notification.getParkingSubscriptionId());
        assertEquals("Carnet sosta 10 ore", found.getName());
        // The vehicle ids stay strings as parsed; only vehicle 1 is stored, and activeVehicleId 1
        // resolves to its plate.
        assertEquals(Arrays.asList("1", "2"), found.getVehicleIds());
        assertEquals("AB123CD", found.getActive_vehicle().getLicensePlate());
        // The single reminder stored above is found through subscription id 1.
        assertEquals(1, found.getSchedule_notifications().size());
        assertNull(DatabaseManager.getParkingSubscriptionNotificationByDate(1899913601));
    }

    /** The news section lists the stored news newest first, drops those marked deleted and tags each with its categories. */
    @Test
    public void newsAreListedNewestFirstWithoutTheDeletedOnes() {
        // The news methods used here are called on an instance, while the others are static.
        DatabaseManager manager = new DatabaseManager();
        manager.insertOrUpdateNews(new News(1L, "Orari 113", "", 100L, "published"));
        manager.insertOrUpdateNews(new News(2L, "Lavori", "", 300L, "published"));
        manager.insertOrUpdateNews(new News(3L, "Ritirata", "", 200L, "deleted"));
        // A null id lets the database assign one; these rows link news 2 to categories 2 and 3.
        session().insert(new NewsCategory(null, 2L, 2L));
        session().insert(new NewsCategory(null, 2L, 3L));

        // News 3, marked "deleted", is removed before listing, so only 1 and 2 remain.
        DatabaseManager.dropNewsDeleted();
        List<News> news = manager.listNews(null);
        assertEquals(2, news.size());
        // Date 300 sorts before 100, so "Lavori" comes first.
        assertEquals("Lavori", news.get(0).getTitle());
        assertEquals(Arrays.asList(2L, 3L), DatabaseManager.getCategoriesOfNews(2L));
    }

    /**
     * Turns vehicles into their plates in list order, so the asserts check both content and order.
     */
    private static List<String> plates(List<Vehicles> vehicles) {
        String[] plates = new String[vehicles.size()];
        for (int i = 0; i < plates.length; i++) plates[i] = vehicles.get(i).getLicensePlate();
        return Arrays.asList(plates);
    }
}
