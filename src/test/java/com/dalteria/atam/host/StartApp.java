package com.dalteria.atam.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackendServer;

/**
 * The start command (see README): starts the backend stand-in and the app's launcher activity,
 * starts each activity the app asks for until the app settles on a screen, then prints what the
 * screen shows and saves it as target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = AppHost.startBackend();
        try {
            Activity activity = AppHost.launch();
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() - quietSince < 8000) {
                AppHost.settle(200);
                Intent next = AppHost.nextStartedIntent();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                    System.out.println("== the app starts " + next.getComponent().getShortClassName());
                    activity = AppHost.start(next);
                    quietSince = System.currentTimeMillis();
                }
            }
            System.out.println("== screen: " + activity.getClass().getSimpleName());
            System.out.println(AppHost.screenText(activity));
            File png = new File("target/screen.png");
            AppHost.savePng(activity, png);
            System.out.println("== saved " + png.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }
}
