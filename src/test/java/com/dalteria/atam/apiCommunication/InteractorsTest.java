/*
 * Exercises each API interactor end to end under Robolectric against a BackendServer that is
 * started before every test and stopped after it. Every request gets a proxy listener that records
 * the first callback it receives. The test then blocks in AppHost.waitUntil, which keeps running
 * the main looper, until that callback arrives. success() requires the callback's name to end in
 * "Success" and returns its argument, so the assertions read the parsed model objects directly.
 * Tests that need a user call signIn() first, and the last three tests read the recorded error
 * callback or the sign-out instead.
 */
package com.dalteria.atam.apiCommunication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalteria.atam.activity.AssistanceActivity;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.apiCommunication.services.adv.AdvInteractor;
import com.dalteria.atam.apiCommunication.services.adv.OnAdvReadyCallback;
import com.dalteria.atam.apiCommunication.services.balance.BalanceInteractor;
import com.dalteria.atam.apiCommunication.services.balance.OnBalanceReadyCallback;
import com.dalteria.atam.apiCommunication.services.coupons.add.CouponInteractor;
import com.dalteria.atam.apiCommunication.services.coupons.add.OnCouponReadyCallback;
import com.dalteria.atam.apiCommunication.services.news.categories.CategoriesInteractor;
import com.dalteria.atam.apiCommunication.services.news.categories.OnCategoriesReadyCallback;
import com.dalteria.atam.apiCommunication.services.news.news.NewsInteractor;
import com.dalteria.atam.apiCommunication.services.news.news.OnNewsReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.extend.ExtendParkingInteractor;
import com.dalteria.atam.apiCommunication.services.parking.extend.OnExtendParkingReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.get.OnParkingsReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.get.ParkingsInteractor;
import com.dalteria.atam.apiCommunication.services.parking.get_detail.OnParkingReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.get_detail.ParkingInteractor;
import com.dalteria.atam.apiCommunication.services.parking.invoice.InvoiceInteractor;
import com.dalteria.atam.apiCommunication.services.parking.invoice.OnInvoiceReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.settings.OnSettingsReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.settings.SettingsInteractor;
import com.dalteria.atam.apiCommunication.services.parking.start.OnStartParkingReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.start.StartParkingInteractor;
import com.dalteria.atam.apiCommunication.services.parking.sticker.OnStickerReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.sticker.StickerInteractor;
import com.dalteria.atam.apiCommunication.services.parking.terminate.OnTerminateParkingReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.terminate.TerminateParkingInteractor;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.activeVehicle.ActiveVehicleInteractor;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.activeVehicle.OnActiveVehicleReadyCallback;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.get.OnSubscriptionsReadyCallback;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.get.SubscriptionsInteractor;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.residureParkingTime.OnResidueParkingTimeReadyCallback;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.residureParkingTime.ResidueParkingTimeInteractor;
import com.dalteria.atam.apiCommunication.services.routes.calculate.CalculateRouteInteractor;
import com.dalteria.atam.apiCommunication.services.routes.calculate.OnCalculateRouteReadyCallback;
import com.dalteria.atam.apiCommunication.services.routes.enable.GoogleServiceStatusInteractor;
import com.dalteria.atam.apiCommunication.services.routes.enable.OnGoogleServiceStatusReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.add.OnVehicleReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.add.VehicleInteractor;
import com.dalteria.atam.apiCommunication.services.vehicles.delete.DeleteVehicleInteractor;
import com.dalteria.atam.apiCommunication.services.vehicles.delete.OnDeleteVehicleReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.get.OnVehiclesReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.get.VehiclesInteractor;
import com.dalteria.atam.apiCommunication.services.vehicles.restore.OnRestoreVehicleReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.restore.RestoreVehicleInteractor;
import com.dalteria.atam.apiCommunication.services.zone.get.zones.OnZoneReadyCallback;
import com.dalteria.atam.apiCommunication.services.zone.get.zones.ZoneInteractor;
import com.dalteria.atam.apiCommunication.services.zones.get.zones.OnZonesReadyCallback;
import com.dalteria.atam.apiCommunication.services.zones.get.zones.ZonesInteractor;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.Category;
import com.dalteria.atam.dao.NextPaymentPeriod;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.model.Adv;
import com.dalteria.atam.model.AtamPlace;
import com.dalteria.atam.model.GoogleServiceStatus;
import com.dalteria.atam.model.Itinerary;
import com.dalteria.atam.model.Leg;
import com.dalteria.atam.model.NewsWithCategories;
import com.dalteria.atam.model.ParkingSettings;
import com.dalteria.atam.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Each interactor group through the real interactor and ServiceGenerator against the backend
 * stand-in (user mario.rossi@example.com: 12.50 € of credit, vehicles 1 and 2 active and 3
 * archived, a time subscription of 240 free minutes in zone A for vehicle 1), then the error
 * branches the interactors share.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractorsTest {

    /**
     * Replaced in every setUp and stopped in every tearDown, so each test talks to a server
     * started just for it; tests such as the coupon one assert the starting balance of 12.50 and
     * depend on that.
     */
    private BackendServer backend;
    /**
     * The application context that most interactors receive; the 412 test passes a resumed
     * activity instead, so that an error dialog has a window to appear in.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Binds the port parsed from the server_url string resource, which is where
        // ServiceGenerator sends requests; a failure to start becomes an AssertionError naming the
        // port.
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() {
        // Frees the port so the next test's setUp can bind it again.
        backend.stop();
    }

    @Test
    public void zonesZoneAndParkingSettings() {
        // The first zone is taken to be the one with code "A", so this depends on the order in
        // which the server lists zones.
        List<Zone> zones = success(OnZonesReadyCallback.OnZonesReady.class, l -> new ZonesInteractor().getZones(app, l));
        assertEquals(2, zones.size());
        Zone centre = zones.get(0);
        assertEquals("A", centre.getCode());
        assertEquals(4, centre.getPoints().size());
        List<NextPaymentPeriod> periods = centre.getNextPaymentPeriods();
        // Checks that the payment periods are contiguous: the first ends exactly where the second
        // begins.
        assertEquals(periods.get(0).getEndDate(), periods.get(1).getStartDate());
        // The cost is compared with == against a float literal, so at least one period must parse
        // to exactly that float value.
        assertTrue(periods.stream().anyMatch(p -> p.getCostPerMinute() == 0.02f));

        Zone seafront = success(OnZoneReadyCallback.OnZoneReady.class,
                l -> new ZoneInteractor().getZone(app, l, 2, "EF456GH", 38.12, 15.65));
        assertEquals("Lungomare", seafront.getName());
        assertEquals(4, seafront.getPoints().size());

        ParkingSettings settings = success(OnSettingsReadyCallback.OnSettingsReady.class, l -> new SettingsInteractor().getSettings(app, l));
        assertEquals(10, settings.getMinDuration());
        assertEquals(5, settings.getExtensionMinDuration());
    }

    @Test
    public void newsCategoriesAndAdverts() {
        // CategoriesInteractor takes no Context, unlike most interactors here.
        List<Category> categories = success(OnCategoriesReadyCallback.OnCategoriesReady.class, l -> new CategoriesInteractor().getCategories(l));
        assertEquals("Info traffico", categories.get(1).getName());
        assertFalse(categories.get(0).getCanBeMuted());

        // A null date bound asks for all news with no filter, which returns three items.
        List<NewsWithCategories> news = success(OnNewsReadyCallback.OnNewsReady.class, l -> new NewsInteractor().getNews(l, null));
        assertEquals(3, news.size());
        // NewsFragment asks next only for the news dated after the newest it has.
        String after = String.valueOf(news.get(1).getDate());
        List<NewsWithCategories> newer = success(OnNewsReadyCallback.OnNewsReady.class, l -> new NewsInteractor().getNews(l, after));
        assertEquals(1, newer.size());
        // Arrays.asList(3L) builds a list of Long, and List.equals compares elements by equals, so
        // a list of Integer 3 would not match.
        assertEquals(Arrays.asList(3L), newer.get(0).getCategories());

        Adv adv = success(OnAdvReadyCallback.OnAdvReady.class, l -> new AdvInteractor().getAdv(l, "map", 38.1, 15.6));
        assertEquals("banner", adv.getTypology());
        // Only the path suffix is checked, because the scheme and host in front of it depend on
        // the server URL.
        assertTrue(adv.getBannerImageUrl().endsWith("/images/banner.png"));
    }

    @Test
    public void vehiclesAreListedAddedDeletedAndRestored() throws IOException {
        signIn();
        List<Vehicles> vehicles = success(OnVehiclesReadyCallback.OnVehiclesReady.class, l -> new VehiclesInteractor().getVehicles(app, l));
        // describe() joins "plate status" pairs in list order, so this also fixes the order of the
        // three vehicles.
        assertEquals("AB123CD active, EF456GH active, IJ789KL deleted", describe(vehicles));

        // The plate is sent in lower case and comes back in upper case.
        Vehicles added = success(OnVehicleReadyCallback.OnVehicleReady.class,
                l -> new VehicleInteractor().addVehicle(app, "Cinquecento", "gh012ij", false, l));
        assertEquals("GH012IJ", added.getLicensePlate());
        // Deleting archives the vehicle instead of removing it: the final listing still shows it
        // with status "deleted".
        String deleted = success(OnDeleteVehicleReadyCallback.OnDeleteVehicleReady.class,
                l -> new DeleteVehicleInteractor().deleteVehicle(app, added.getId(), l));
        assertEquals("Veicolo GH012IJ archiviato", deleted);
        String restored = success(OnRestoreVehicleReadyCallback.OnRestoreVehicleReady.class,
                l -> new RestoreVehicleInteractor().restoreVehicle(app, 3, l));
        assertEquals("Veicolo IJ789KL ripristinato", restored);

        vehicles = success(OnVehiclesReadyCallback.OnVehiclesReady.class, l -> new VehiclesInteractor().getVehicles(app, l));
        // The restored vehicle keeps its place and the archived new one comes last, so the listing
        // order is not grouped by status.
        assertEquals("AB123CD active, EF456GH active, IJ789KL active, GH012IJ deleted", describe(vehicles));
    }

    @Test
    public void aParkingIsStartedExtendedListedAndTerminatedAgainstTheBalance() throws IOException {
        signIn();
        // Unix seconds, one day ahead.
        long end = System.currentTimeMillis() / 1000 + 24 * 3600;
        // Zone B is paid from 9 to 21 every day, so a day of parking costs something.
        Parking started = success(OnStartParkingReadyCallback.OnStartParkingReady.class, l -> new StartParkingInteractor()
                .startParking(app, 2, end, 2, "Via Marina", 38.12, 15.65, false, l));
        assertEquals("active", started.getStatus());
        assertEquals(Long.valueOf(end), started.getEndDate());
        assertEquals("EF456GH", started.pickVehicle().getLicensePlate());
        assertEquals("B", started.pickZone().getCode());
        assertTrue(started.getEstimatedCost() > 0);
        // The estimated cost is debited from the 12.50 credit when the parking starts; 0.005
        // allows half a cent of rounding.
        assertEquals(12.50 - started.getEstimatedCost(), balance(), 0.005);

        long id = started.getId();
        // Extends the end by one hour past the original end.
        Parking extended = success(OnExtendParkingReadyCallback.OnExtendParkingReady.class,
                l -> new ExtendParkingInteractor().extendParking(app, id, end + 3600, l));
        assertEquals(Long.valueOf(end + 3600), extended.getEndDate());
        // After the extension the balance reflects only the new estimate, not the old one plus the
        // new one.
        assertEquals(12.50 - extended.getEstimatedCost(), balance(), 0.005);

        List<Parking> parkings = success(OnParkingsReadyCallback.OnParkingReady.class, l -> new ParkingsInteractor().getParkings(app, l));
        // The server was started fresh for this test, so the parking just started is the only one.
        assertEquals(1, parkings.size());
        Parking detail = success(OnParkingReadyCallback.OnParkingReady.class, l -> new ParkingInteractor().getParking(app, id, l));
        assertEquals("Via Marina", detail.getAddress());

        Parking ended = success(OnTerminateParkingReadyCallback.OnTerminateParkingReady.class,
                l -> new TerminateParkingInteractor().terminateParking(app, id, l));
        assertEquals("terminated", ended.getStatus());
        // Terminating before the end charges no more than the extended estimate, and the balance
        // then matches the actual cost.
        assertTrue(ended.getActualCost() <= extended.getEstimatedCost());
        assertEquals(12.50 - ended.getActualCost(), balance(), 0.005);

        String invoice = success(OnInvoiceReadyCallback.OnInvoiceReady.class, l -> new InvoiceInteractor().getInvoice(app, id, l));
        // The invoice text is the assertion message, so a failure prints it; the id must appear
        // followed by a space.
        assertTrue(invoice, invoice.contains("n. " + id + " ") && invoice.endsWith("mario.rossi@example.com"));
        String sticker = success(OnStickerReadyCallback.OnStickerReady.class, l -> new StickerInteractor().getSticker(app, l));
        // The sticker lists both vehicles that are active at the start.
        assertTrue(sticker, sticker.contains("AB123CD, EF456GH"));
    }

    @Test
    public void aCouponRaisesTheBalance() throws IOException {
        signIn();
        // A delta of 0 works because 12.5 and 17.5 are exact in binary floating point, so parsing
        // "12.50" yields exactly 12.5.
        assertEquals(12.50, balance(), 0);
        String message = success(OnCouponReadyCallback.OnCouponReady.class, l -> new CouponInteractor().addCoupon(app, "BENVENUTO5", l));
        assertTrue(message, message.startsWith("Coupon BENVENUTO5 applicato"));
        // The coupon adds 5.00: 12.50 + 5.00 = 17.50.
        assertEquals(17.50, balance(), 0);
    }

    @Test
    public void subscriptionsTheirActiveVehicleAndTheResidueTime() throws IOException {
        signIn();
        List<ParkingSubscription> subscriptions = success(OnSubscriptionsReadyCallback.OnSubscriptionsReady.class,
                l -> new SubscriptionsInteractor().getSubscriptions(app, l));
        assertEquals(2, subscriptions.size());
        ParkingSubscription hours = subscriptions.get(0);
        // Subscription 0 is expected to be active and subscription 1 expired, so the server's
        // listing order matters.
        assertEquals("attivo", hours.getStatus());
        assertEquals(2, hours.getVehicles().size());
        assertEquals("AB123CD", hours.pickActiveVehicle().getLicensePlate());
        assertEquals(2, hours.getSchedule_notifications().size());
        assertEquals("scaduto", subscriptions.get(1).getStatus());
        // Only the subscription's active vehicle, vehicle 1, has the 240 minutes left in zone A;
        // vehicle 2 gets 0.
        assertEquals(240, residue(1));
        assertEquals(0, residue(2));

        // hours is never reassigned, so the lambda can capture it; vehicle 2 becomes the active
        // one.
        ParkingSubscription changed = success(OnActiveVehicleReadyCallback.OnActiveVehicleReady.class,
                l -> new ActiveVehicleInteractor().activeVehicle(app, hours.getId(), 2, l));
        assertEquals("EF456GH", changed.pickActiveVehicle().getLicensePlate());
        // The 240 minutes move with the active vehicle, from vehicle 1 to vehicle 2.
        assertEquals(0, residue(1));
        assertEquals(240, residue(2));
    }

    @Test
    public void aRouteIsCalculatedAndTheServiceStatusRead() {
        AtamPlace station = new AtamPlace("Stazione Centrale", "Piazza Garibaldi", 38.1025, 15.6375);
        AtamPlace archi = new AtamPlace("Archi", "Archi", 38.1400, 15.6600);
        // Unix seconds; the bus leg must not start before this instant.
        long when = System.currentTimeMillis() / 1000;
        List<Itinerary> routes = success(OnCalculateRouteReadyCallback.OnRouteReady.class,
                l -> new CalculateRouteInteractor().calculateRoute(app, station, archi, when, l));
        assertEquals(1, routes.size());
        assertEquals(Arrays.asList("1"), routes.get(0).getLines());
        // The second leg of the only itinerary is expected to be the bus ride.
        Leg ride = routes.get(0).getLegs().get(1);
        assertEquals("bus Stazione Centrale > Archi, 5 stops", ride.getMode() + " " + ride.getStartPlace() + " > " + ride.getEndPlace() + ", " + ride.getStopsNumber() + " stops");
        assertTrue(ride.getStartTime() >= when);

        assertEquals("on", serviceStatus());
        // The server's reply changes at once, and the second call reads the new value.
        backend.setGoogleServiceStatus("off");
        assertEquals("off", serviceStatus());
    }

    @Test
    public void a401SignsTheUserOutToTheParkingMenu() {
        // Stores a token that the server answers with 401, next to a minimal profile.
        SharedPreference.addToSharedPreferencesByKey(Constant.USER_ACCESSTOKEN, "expired");
        SharedPreference.addToSharedPreferencesByKey(Constant.USER_PROFILE, "{\"id\":1,\"firstname\":\"Mario\"}");
        Object[] got = new Object[2];
        // answer() is not used, because the listener is not expected to be called; the test waits
        // for the sign-out instead.
        new VehiclesInteractor().getVehicles(app, listener(OnVehiclesReadyCallback.OnVehiclesReady.class, got));

        // waitUntil keeps running the main looper, so the 401 handling posted to it gets to run.
        AppHost.waitUntil("the sign-out", () -> !SharedPreference.isUserLogged());
        Intent next = AppHost.nextStartedIntent();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The extra's key must match, character for character, the one the app puts on the intent.
        assertTrue(next.getBooleanExtra("com.posytron.atam.to.parking_menu", false));
        // No callback reached the listener: the 401 path signs out without reporting to it.
        assertNull(got[0]);
    }

    @Test
    public void a412ShowsTheServersMessageAndReachesTheErrorCallback() throws IOException {
        signIn();
        // Created, started and resumed, then passed as the Context, so the interactor's error
        // dialog appears in this activity and screenText can read it.
        Activity activity = Robolectric.buildActivity(AssistanceActivity.class).setup().get();
        // Four days in zone A cost far more than the 12.50 € of credit.
        long end = System.currentTimeMillis() / 1000 + 4 * 86400;
        Object[] got = answer(OnStartParkingReadyCallback.OnStartParkingReady.class, l -> new StartParkingInteractor()
                .startParking(activity, 2, end, 1, "Corso Garibaldi", 38.105, 15.64, false, l));

        assertEquals("OnStartServiceError", got[0]);
        String message = (String) got[1];
        assertTrue(message, message.startsWith("Credito insufficiente"));
        // screenText appends "[dialog]" and the dialog's texts only when a dialog is showing, so
        // both parts must be present.
        assertTrue(AppHost.screenText(activity), AppHost.screenText(activity).contains("[dialog]") && AppHost.screenText(activity).contains(message));
        // A refused start debits nothing.
        assertEquals(12.50, balance(), 0);
    }

    @Test
    public void aWrongCouponReachesTheWrongCodeCallbackWithTheServersMessage() throws IOException {
        signIn();
        Object[] got = answer(OnCouponReadyCallback.OnCouponReady.class, l -> new CouponInteractor().addCoupon(app, "SBAGLIATO", l));
        // A wrong code reaches its own callback, not the generic error one, carrying the server's
        // message.
        assertEquals("OnCouponWrongCode", got[0]);
        assertEquals("Codice coupon non valido", got[1]);
    }

    /** Signs in as ParkingMenuFragment does: the token and the profile of POST api/v2/user/login in SharedPreference. */
    private static void signIn() throws IOException {
        AppHost.signIn();
        // Fails here when the login did not store a user, instead of later on an unauthorised
        // call.
        assertTrue(SharedPreference.isUserLogged());
    }

    private double balance() {
        // The balance arrives as a string and is parsed, so a non-numeric reply throws
        // NumberFormatException.
        String balance = success(OnBalanceReadyCallback.OnBalanceReady.class, l -> new BalanceInteractor().getBalance(app, l));
        return Double.parseDouble(balance);
    }

    private int residue(long vehicleId) {
        // Only the vehicle's id is filled; the other fields are null.
        Vehicles vehicle = new Vehicles(vehicleId, null, null, null);
        // Zone with id 1 and code "A", the zone of the time subscription; its other fields are
        // null.
        Zone centre = new Zone(1L, null, "A", null, null);
        return success(OnResidueParkingTimeReadyCallback.OnResidueParkingTimeReady.class,
                l -> new ResidueParkingTimeInteractor().getResidueParkingTime(app, vehicle, centre, l));
    }

    private String serviceStatus() {
        GoogleServiceStatus status = success(OnGoogleServiceStatusReadyCallback.OnGoogleServiceStatusReady.class,
                l -> new GoogleServiceStatusInteractor().getGoogleServiceStatusRoute(app, l));
        // Only the android field is compared by the callers.
        return status.getAndroid();
    }

    private static String describe(List<Vehicles> vehicles) {
        StringBuilder out = new StringBuilder();
        // The separator goes in only once something has been written, so an empty list gives "".
        for (Vehicles v : vehicles) out.append(out.length() > 0 ? ", " : "").append(v.getLicensePlate()).append(' ').append(v.getStatus());
        return out.toString();
    }

    /** A listener of the callback type that records its first call as {method name, argument}. */
    private static <T> T listener(Class<T> type, Object[] got) {
        // The dynamic proxy implements the callback interface, and every method of it goes to this
        // handler.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Only the first call is recorded; any later call, success or error, is ignored.
            if (got[0] == null) {
                // The argument is stored before the name because the waiters poll got[0]: once it
                // is set, got[1] is already in place.
                got[1] = args[0];
                got[0] = method.getName();
            }
            // Returning null suits the callback methods, whose results the interactors do not read
            // here.
            return null;
        }));
    }

    /** Runs the request and waits for the listener's first call. */
    private static <T> Object[] answer(Class<T> type, Consumer<T> request) {
        Object[] got = new Object[2];
        request.accept(listener(type, got));
        // Fails with "timed out waiting for a call of …" after AppHost's 30 second limit.
        AppHost.waitUntil("a call of " + type.getSimpleName(), () -> got[0] != null);
        return got;
    }

    /** The argument of the listener's success call; fails on an error call. */
    @SuppressWarnings("unchecked")
    private static <T, R> R success(Class<T> type, Consumer<T> request) {
        Object[] got = answer(type, request);
        // The failure message shows the callback's name and argument, so an error callback such as
        // OnCouponWrongCode fails here visibly.
        assertTrue(got[0] + ": " + got[1], ((String) got[0]).endsWith("Success"));
        // The cast is unchecked, so a wrong R only fails with ClassCastException where the caller
        // assigns the result.
        return (R) got[1];
    }
}
