package com.dalteria.atam.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteria.atam.DTO.LoginResponse;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.utils.SharedPreference;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The host's part, as Android would play it for the app under Robolectric: starts the activity
 * that the manifest names as launcher, starts each activity that the app asks for with its
 * intent, and runs the main looper in step with real time while the app's network calls reach the
 * backend stand-in. It creates no class of the app.
 */
public final class AppHost {

    /** The port of the server_url setting, on which the backend stand-in listens. */
    public static final int PORT = Uri.parse(RuntimeEnvironment.getApplication()
            .getString(com.dalteria.atam.R.string.server_url)).getPort();
    private static final long TIMEOUT_MS = 30000;

    private AppHost() {
    }

    public static BackendServer startBackend() {
        try {
            return BackendServer.start(PORT);
        } catch (IOException e) {
            throw new AssertionError("the backend stand-in did not start on port " + PORT, e);
        }
    }

    /** Signs the stand-in's user in as the parking menu does: the token and profile of the login. */
    public static void signIn() throws IOException {
        LoginResponse login = ServiceGenerator.createService(ApiService.class).login("mario.rossi@example.com", "atam2024").execute().body();
        SharedPreference.addToSharedPreferencesByKey("USER_ACCESSTOKEN", login.getAccessToken());
        SharedPreference.addToSharedPreferencesByKey("USER_PROFILE", new Gson().toJson(login.getData()));
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError("no activity " + intent.getComponent(), e);
        }
    }

    /** The next intent the app started an activity with, or null. */
    public static Intent nextStartedIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the next activity that the app asked for; fails if it asked for none. */
    public static <T extends Activity> T followNext() {
        Intent next = nextStartedIntent();
        if (next == null) throw new AssertionError("the app started no activity");
        return start(next);
    }

    /** Waits until the app starts an activity of the given class; returns the intent it used. */
    public static Intent waitForActivity(Class<?> type) {
        Intent[] next = new Intent[1];
        waitUntil("the app starts " + type.getSimpleName(), () -> {
            Intent intent = nextStartedIntent();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits (running the main looper in real time) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long start = System.nanoTime();
        long last = start;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if ((System.nanoTime() - start) / 1000000 > TIMEOUT_MS) throw new AssertionError("timed out waiting for " + what);
            sleep(10);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }

    /** Runs the main looper for the given real time. */
    public static void settle(long millis) {
        long end = System.nanoTime() + millis * 1000000;
        waitUntil("settle", () -> System.nanoTime() >= end);
    }

    /** The dialog in front, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The visible texts of a view tree, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The visible texts of the activity and of the dialog in front. */
    public static String screenText(Activity activity) {
        String text = texts(activity.getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            text += "[dialog]\n" + texts(dialog.getWindow().getDecorView());
        }
        return text;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "[" + ((EditText) view).getHint() + "]";
            }
            if (text.length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
