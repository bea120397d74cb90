/*
 * Robolectric tests that start AdvertisingActivity through AppHost and tap the links in its
 * content TextView by calling the link spans' onClick directly. They then read, in order, the
 * intents that AppHost records as started. The first test grants CALL_PHONE through the permission
 * callback, and the second test denies it. tapLink sorts the spans by their start offset, so index
 * 0 is always the earlier link in the text.
 */
package com.dalteria.atam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dalteria.atam.R;
import com.dalteria.atam.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The advertising contact page (job 18), started as the info section starts it: the phone number
 * calls once CALL_PHONE is granted, the address opens the mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingActivityTest {

    /**
     * Checked by content against the permissions the page requests, and passed back as the
     * permissions of the result.
     */
    private static final String[] CALL_PHONE = {Manifest.permission.CALL_PHONE};

    @Test
    public void theNumberCallsOnceThePermissionIsGrantedAndTheAddressOpensTheMail() {
        AdvertisingActivity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AdvertisingActivity.class));
        assertEquals("Vuoi pubblicizzare la tua attività nell'app?\nChiamaci al 0000000000 oppure scrivi a pubblicita@example.com",
                content(page).getText().toString());

        tapLink(page, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(CALL_PHONE, request.requestedPermissions);
        // The shadow grant comes before the callback so that later permission checks, such as the
        // one on the second tap below, find CALL_PHONE already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Passes back the request code the page itself chose, so the page can match the result to
        // its request. The results array has one entry for each requested permission.
        page.onRequestPermissionsResult(request.requestCode, CALL_PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertCall(AppHost.nextStartedIntent());
        // with the permission held, the number calls at once
        tapLink(page, 0);
        assertCall(AppHost.nextStartedIntent());

        tapLink(page, 1);
        Intent mail = AppHost.nextStartedIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("pubblicita@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void aDeniedCallPermissionOnlyShowsTheMessage() {
        AdvertisingActivity page = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AdvertisingActivity.class));
        tapLink(page, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(request.requestCode, CALL_PHONE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Senza il permesso non è possibile avviare la chiamata", ShadowToast.getTextOfLatestToast());
        // only the permission request was started
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppHost.nextStartedIntent().getAction());
        assertNull(AppHost.nextStartedIntent());
    }

    private static TextView content(AdvertisingActivity page) {
        return page.findViewById(R.id.content);
    }

    /** Taps the link span at index (0 the phone number, 1 the address). */
    private static void tapLink(AdvertisingActivity page, int index) {
        Spanned text = (Spanned) content(page).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans is not relied on for order. Sorting by start offset makes index 0 the number
        // and index 1 the address, the order in which they appear in the text.
        java.util.Arrays.sort(links, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        links[index].onClick(content(page));
    }

    private static void assertCall(Intent call) {
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data must be the tel: URI of the number shown on the page.
        assertEquals("tel:0000000000", call.getDataString());
    }
}
