/*
 * Tests vehicle management reached from the parking menu after signing in on MainActivity: adding,
 * archiving and restoring, adding from the shop, and rebinding a VehiclesAdapter row. openVehicles
 * signs in, taps the vehicles entry and builds ManageVehiclesActivity from the captured intent
 * through a controller, so a test can pause and resume it. Checks read both the screen text and
 * the vehicles DatabaseManager has stored.
 */
package com.dalteria.atam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.adapters.VehiclesAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Vehicles (job 13), reached from the parking menu of a user who signs in there; the stand-in's
 * user has Panda and Golf active and Punto deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    /**
     * Recreated for every test and stopped after it.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = AppHost.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void anAddedVehicleIsListed() {
        // The controller is kept so the list's lifecycle can be driven later.
        ActivityController<ManageVehiclesActivity> controller = openVehicles();
        ManageVehiclesActivity list = controller.get();
        list.findViewById(R.id.add_vehicle).performClick();
        NewVehicleActivity form = AppHost.followNext();
        // The plate is typed in lower case and expected in upper case on the list.
        fill(form, "Cinquecento", "mn012op");
        AppHost.waitUntil("the form closes", form::isFinishing);

        // Pausing and resuming lets the list rerun its resume path before the new row is awaited.
        controller.pause().resume();
        AppHost.waitUntil("the new vehicle listed", () -> AppHost.screenText(list).contains("MN012OP | Cinquecento\n"));
        // Three active: the two already active plus the new one; the deleted vehicle is not
        // counted.
        assertEquals(3, DatabaseManager.getActiveVehicles().size());
    }

    @Test
    public void aDeletedVehicleIsRestored() {
        ManageVehiclesActivity list = openVehicles().get();
        // The action button of an active row archives it, confirmed by the toast naming its plate.
        tapAction(list, "EF456GH | Golf");
        AppHost.waitUntil("the delete message", () -> "Veicolo EF456GH archiviato".equals(ShadowToast.getTextOfLatestToast()));
        // The list screen is started again, and that new instance is taken over from here.
        ManageVehiclesActivity reloaded = AppHost.start(AppHost.waitForActivity(ManageVehiclesActivity.class));
        AppHost.waitUntil("Golf archived", () -> archived().contains("EF456GH"));

        // The same action on the now archived row restores it.
        tapAction(reloaded, "EF456GH | Golf");
        AppHost.waitUntil("the restore message", () -> "Veicolo EF456GH ripristinato".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.start(AppHost.waitForActivity(ManageVehiclesActivity.class));
        AppHost.waitUntil("Golf active again", () -> !archived().contains("EF456GH"));
        // The trailing space comes from archived(), which adds one after each plate; only the
        // vehicle deleted at the outset remains archived.
        assertEquals("IJ789KL ", archived());
    }

    @Test
    public void aVehicleAddedForTheShopReturnsToTheProduct() {
        // A user who has no vehicle stored opens the shop from the parking menu and taps a product.
        signIn().findViewById(R.id.menu_shop).performClick();
        SubscriptionsPurchaseActivity purchase = AppHost.start(AppHost.waitForActivity(SubscriptionsPurchaseActivity.class));
        WebView webView = purchase.findViewById(R.id.web_view);
        String product = purchase.getString(R.string.shop_url) + "prodotto/carnet-10-ore/";
        // Calls the WebView client directly with a product address, as if the page had navigated
        // to it; a user with no stored vehicle is then sent to the new vehicle form.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, product);

        NewVehicleActivity form = AppHost.followNext();
        fill(form, "Cinquecento", "MN012OP");
        // Saving the form returns to the shop with the product address as an extra, so the user
        // lands back on the same product.
        Intent back = AppHost.waitForActivity(SubscriptionsPurchaseActivity.class);
        assertEquals(product, back.getStringExtra("com.posytron.atam.shop.url"));
        assertTrue(form.isFinishing());
        assertEquals("Cinquecento", DatabaseManager.getActiveVehicles().get(0).getName());
    }

    @Test
    public void theFavouritesRowReusedForAnArchivedVehicleLosesItsHighlight() {
        ManageVehiclesActivity list = openVehicles().get();
        // Vehicle 1 is made the favourite, so binding position 0 highlights the holder before it
        // is reused.
        SharedPreference.setFavoriteVehicle(1L);
        RecyclerView recycler = list.findViewById(R.id.recycler);
        VehiclesAdapter adapter = (VehiclesAdapter) recycler.getAdapter();
        VehiclesAdapter.ViewHolder row = (VehiclesAdapter.ViewHolder) recycler.findViewHolderForAdapterPosition(0);
        adapter.bindViewHolder(row, 0);
        // Rebinding the same holder to position 2, an archived vehicle, must reset the card to the
        // plain list colour.
        adapter.bindViewHolder(row, 2);
        assertEquals("IJ789KL | Punto", row.name.getText().toString());
        assertEquals(list.getColor(R.color.background_tickets_list), row.cardView.getCardBackgroundColor().getDefaultColor());
    }

    private static MainActivity signIn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("com.posytron.atam.to.parking_menu", true);
        MainActivity menu = AppHost.start(intent);
        ((EditText) menu.findViewById(R.id.email)).setText("mario.rossi@example.com");
        ((EditText) menu.findViewById(R.id.password)).setText("atam2024");
        menu.findViewById(R.id.login_button).performClick();
        // The menu's vehicles label appearing shows that sign-in succeeded and the parking menu is
        // showing.
        AppHost.waitUntil("the parking menu", () -> AppHost.screenText(menu).contains("I miei veicoli"));
        return menu;
    }

    /** Signs in from the parking menu and opens its vehicles entry. */
    private static ActivityController<ManageVehiclesActivity> openVehicles() {
        signIn().findViewById(R.id.menu_vehicles).performClick();
        ActivityController<ManageVehiclesActivity> controller =
                Robolectric.buildActivity(ManageVehiclesActivity.class, AppHost.waitForActivity(ManageVehiclesActivity.class)).setup();
        // All three rows in this order prove the user's vehicles have loaded.
        AppHost.waitUntil("the user's vehicles", () -> AppHost.screenText(controller.get()).contains("AB123CD | Panda\nEF456GH | Golf\nIJ789KL | Punto\n"));
        return controller;
    }

    private static void fill(NewVehicleActivity form, String name, String plate) {
        ((EditText) form.findViewById(R.id.vehicle_name)).setText(name);
        ((EditText) form.findViewById(R.id.license_plate)).setText(plate);
        form.findViewById(R.id.save_vehicle).performClick();
    }

    /**
     * Waits for the row's text, clicks the action button of the laid-out row whose name matches
     * exactly, and throws if none does.
     */
    private static void tapAction(ManageVehiclesActivity list, String row) {
        AppHost.waitUntil("the row " + row, () -> AppHost.screenText(list).contains(row));
        RecyclerView recycler = list.findViewById(R.id.recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (((TextView) recycler.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(row)) {
                recycler.getChildAt(i).findViewById(R.id.action).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** The licence plates of the stored deleted vehicles. */
    private static String archived() {
        StringBuilder plates = new StringBuilder();
        // Each plate is followed by a space, so an empty archive gives an empty string.
        for (Vehicles vehicle : DatabaseManager.getArchivedVehicles()) plates.append(vehicle.getLicensePlate()).append(' ');
        return plates.toString();
    }

}
