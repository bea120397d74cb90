/*
 * Creates the greenDAO schema and seeds three notification settings when the database is first
 * built. On any schema upgrade it drops every table, rebuilds and reseeds them through onCreate,
 * clears the stored last news update date and, if a user profile is saved, sends a OneSignal tag
 * for that user.
 */
package com.dalteria.atam.DatabaseManager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalteria.atam.DaoMaster;
import com.dalteria.atam.DaoSession;
import com.dalteria.atam.R;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.NotificationSetting;
import com.dalteria.atam.model.UserProfile;
import com.dalteria.atam.utils.SharedPreference;
import com.onesignal.OneSignal;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DaoMaster.OpenHelper {

    public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);

    }

    @Override
    public void onCreate(Database db) {
        // Tables must exist before the session below inserts into them; false means greenDAO
        // creates them without an IF NOT EXISTS guard, which holds on a fresh database.
        DaoMaster.createAllTables(db, false);
        DaoSession daoSession;
        DaoMaster daoMaster;

        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        // The three rows get fixed ids 1, 2 and 3, with 10, 2 and 0 paired with the ten-minute,
        // two-minute and expired label and message strings; all start enabled.
        daoSession.insert(new NotificationSetting(1L, 10, AtamApplication.getAppContext().getString(R.string.ten_minute_before),
                AtamApplication.getAppContext().getString(R.string.ten_minute_before_message), true));
        daoSession.insert(new NotificationSetting(2L, 2, AtamApplication.getAppContext().getString(R.string.two_minute_before),
                AtamApplication.getAppContext().getString(R.string.two_minute_before_message), true));
        daoSession.insert(new NotificationSetting(3L, 0, AtamApplication.getAppContext().getString(R.string.when_expired),
                AtamApplication.getAppContext().getString(R.string.when_expired_message), true));


    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Every table is dropped, so all local rows, including any user edits to these settings,
        // are lost and replaced by the defaults that onCreate inserts.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
        // The saved news date is removed so it cannot outlive the emptied tables.
        SharedPreference.removeFromSharedPreferencesByKey(Constant.LAST_UPDATE_DATE_NEWS);
        UserProfile userProfile = SharedPreference.getUserProfile();
        // The tag is only sent when a profile is stored; with no profile nothing is sent.
        if (userProfile != null) {
            OneSignal.sendTag("user_" + userProfile.getId(), "true");
        }
    }
}
