/*
 * Starts the process-wide services when the app launches: push notifications, mobile ads, and the
 * local SQLite database wrapped in a DAO session. It then publishes the session, the application
 * context and the instance through static getters, and tracks whether the whole app is in the
 * background. The static fields are null until onCreate has run, so callers must not read them
 * from code that runs before the Application is created.
 */
package com.dalteria.atam.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.dalteria.atam.DaoMaster;
import com.dalteria.atam.DaoSession;
import com.dalteria.atam.DatabaseManager.DbOpenHelper;
import com.dalteria.atam.R;
import com.dalteria.atam.utils.application_lifecycle.MyLifecycleHandler;
import com.onesignal.OneSignal;

public class AtamApplication extends MultiDexApplication implements LifecycleObserver {

    private DbOpenHelper helper;
    private SQLiteDatabase database;
    /**
     * Static so any class can reach the DAO layer without a Context; it holds one session over the
     * single database opened in onCreate.
     */
    private static DaoSession daoSession;
    private static Context context;
    private static AtamApplication INSTANCE;

    /**
     * Written only by the two lifecycle callbacks below; it stays false until the first ON_STOP
     * arrives.
     */
    public static boolean isInBackground;

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static Context getAppContext() {
        return context;
    }

    public static AtamApplication getInstance() {
        return INSTANCE;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        OneSignal.startInit(this)
                .init();

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        // Assigned after the SDK setup calls, so anything those calls trigger synchronously would
        // still see null from getInstance and getAppContext.
        INSTANCE = this;
        context = getApplicationContext();

        helper = new DbOpenHelper(this, "atam.db", null);
        // Opens or creates the database file on the main thread during startup, running any create
        // or upgrade logic in the helper before the DAO session is built on top of it.
        database = helper.getWritableDatabase();
        daoSession = new DaoMaster(database).newSession();

        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
        // The process-level lifecycle sends ON_START when the first activity starts and ON_STOP
        // after the last one stops, so isInBackground describes the app as a whole, not one
        // screen.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // app moved to foreground
        isInBackground=false;

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // app moved to background
        isInBackground=true;
    }


}
