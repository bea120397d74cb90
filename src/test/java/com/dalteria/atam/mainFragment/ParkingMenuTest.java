/*
 * Opens MainActivity's parking section, either through the map's parking button or directly with
 * the parking_menu extra, and checks sign-in, coupon redemption and an expired session against the
 * local backend. Results are read from the screen text and from what SharedPreference stores, and
 * each test starts its own backend and stops it afterwards.
 */
package com.dalteria.atam.mainFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Sign-in (job 8) and the parking menu (job 9) against the backend stand-in, whose user is
 * mario.rossi@example.com with 12.50 € of credit.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingMenuTest {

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
    public void aSignedOutUserSignsInFromTheMapsParkingButton() {
        AppHost.launch();
        MainActivity map = AppHost.start(AppHost.waitForActivity(MainActivity.class));
        map.findViewById(R.id.go_to_parking).performClick();
        // The button starts MainActivity again, and followNext starts that next screen.
        MainActivity menu = AppHost.followNext();
        // Signed out, the parking section shows the sign-in form.
        assertTrue(AppHost.screenText(menu).contains("[E-mail]\n[Password]\nAccedi\n"));

        signIn(menu, "mario.rossi@example.com", "atam2024");
        // The balance line appears once sign-in succeeds; the login state and the profile's first
        // name are stored, and the form is hidden.
        AppHost.waitUntil("the parking menu with the balance", () -> AppHost.screenText(menu).contains("Credito: 12.50 €\n"));
        assertTrue(SharedPreference.isUserLogged());
        assertEquals("Mario", SharedPreference.getUserProfile().getFirstname());
        assertEquals(View.GONE, menu.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        MainActivity menu = openParkingMenu();
        signIn(menu, "mario.rossi@example.com", "sbagliata");
        // A rejected sign-in shows the server's message, stores no login and leaves the form
        // shown.
        AppHost.waitUntil("the server's message", () -> AppHost.screenText(menu).contains("Email o password non corretti"));
        assertFalse(SharedPreference.isUserLogged());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void aCouponRaisesTheBalanceAndAWrongCodeShowsItsMessage() {
        MainActivity menu = openParkingMenu();
        signIn(menu, "mario.rossi@example.com", "atam2024");
        AppHost.waitUntil("the balance", () -> AppHost.screenText(menu).contains("Credito: 12.50 €\n"));

        redeem(menu, "BENVENUTO5");
        // The valid coupon adds 5.00, 12.50 + 5.00 = 17.50, both on screen and in the stored
        // balance.
        AppHost.waitUntil("the new balance", () -> AppHost.screenText(menu).contains("Credito: 17.50 €\n"));
        assertEquals("17.50", SharedPreference.getCurrentBalance());

        redeem(menu, "SBAGLIATO");
        // A rejected code opens a dialog with the server's message and leaves the stored balance
        // at 17.50.
        AppHost.waitUntil("the wrong-code message", () -> AppHost.screenText(menu).contains("[dialog]")
                && AppHost.screenText(menu).contains("Codice coupon non valido"));
        assertEquals("17.50", SharedPreference.getCurrentBalance());
    }

    @Test
    public void anExpiredSessionSignsOutBackToTheForm() {
        // A stored token and profile make the menu open signed in, so it asks for the balance with
        // this token.
        SharedPreference.addToSharedPreferencesByKey("USER_ACCESSTOKEN", "expired");
        SharedPreference.addToSharedPreferencesByKey("USER_PROFILE", "{\"id\":1,\"firstname\":\"Mario\"}");
        openParkingMenu();

        // The menu's balance request gets a 401.
        Intent next = AppHost.waitForActivity(MainActivity.class);
        assertFalse(SharedPreference.isUserLogged());
        MainActivity form = AppHost.start(next);
        // The restarted screen shows the sign-in form and hides the parking menu.
        assertEquals(View.VISIBLE, form.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.parking_menu).getVisibility());
    }

    private static MainActivity openParkingMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // This extra opens the parking section directly, without going through the map.
        intent.putExtra("com.posytron.atam.to.parking_menu", true);
        return AppHost.start(intent);
    }

    private static void signIn(Activity menu, String email, String password) {
        ((EditText) menu.findViewById(R.id.email)).setText(email);
        ((EditText) menu.findViewById(R.id.password)).setText(password);
        // The caller waits for the outcome, since the sign-in answer arrives later.
        menu.findViewById(R.id.login_button).performClick();
    }

    private static void redeem(Activity menu, String code) {
        ((EditText) menu.findViewById(R.id.coupon_code)).setText(code);
        // Submits the typed code with the add button.
        menu.findViewById(R.id.add_coupon).performClick();
    }

}
