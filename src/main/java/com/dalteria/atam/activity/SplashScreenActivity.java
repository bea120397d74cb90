/*
 * Runs the app's startup sequence behind a splash layout. It confirms connectivity, calls the
 * server's startup check, then fetches and stores poles, zones with their points and payment
 * periods, parking settings and news categories, and finally opens MainActivity after offering the
 * location settings if location is off. Each stage starts the next from its success or error
 * callback, so the steps run strictly in order, and a failed zones, settings or categories request
 * never stops the chain. The firstRun flag decides how the poles stage hands over: on the first
 * launch the zones stage waits for the poles save, and on later launches it starts from a 5-second
 * timer posted in parallel. Failures before that point open a retry dialog that restarts from the
 * startup check.
 */
package com.dalteria.atam.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.GenericResponse;
import com.dalteria.atam.DTO.PoleResponse;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.apiCommunication.services.news.categories.CategoriesInteractor;
import com.dalteria.atam.apiCommunication.services.news.categories.OnCategoriesReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.settings.OnSettingsReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.settings.SettingsInteractor;
import com.dalteria.atam.apiCommunication.services.zones.get.zones.OnZonesReadyCallback;
import com.dalteria.atam.apiCommunication.services.zones.get.zones.ZonesInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Category;
import com.dalteria.atam.dao.NextPaymentPeriod;
import com.dalteria.atam.dao.Point;
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.model.ParkingSettings;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.ApiErrorUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.NotificationUtils;
import com.dalteria.atam.utils.SharedPreference;

import java.util.List;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Preferences file "ActivityPREF", read here for the "first_run" marker.
     */
    SharedPreferences pref;
    /**
     * True when "first_run" was still unset at a connectivity check. It is set before the marker
     * is written false and is never reset, so it stays true through every retry in the same
     * activity.
     */
    boolean firstRun = false;
    // Splash screen timer
    private int SPLASH_DISPLAY_LENGTH = 5000;
    /**
     * Created with the activity on the main thread, so the delayed zones step posted here runs
     * there. onDestroy and a refused poles response clear it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackAnalyticsScreen(this, getString(R.string.splashscreen_tracker));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);
        pref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
        // Offline launches stop here at the retry dialog, and nothing is fetched until the user
        // retries with a connection.
        if (Connectivity.isOnline(this)) {
            // The marker defaults to true when absent, so a fresh install counts as a first run.
            // It is written false with commit, synchronously, before any request starts.
            if (pref.getBoolean("first_run", true)) {
                firstRun = true;
                pref.edit().putBoolean("first_run", false).commit();
            }
            startupCheck();
        } else {
            showDialog(getString(R.string.toast_text_no_internet_connection));
        }
    }

    /**
     * Stage after the poles: fetches zones, replaces the stored copy and then moves on to the
     * parking settings, whether or not the request succeeded.
     */
    private void goToNextStep() {
        new ZonesInteractor().getZones(this, new OnZonesReadyCallback.OnZonesReady() {
            @Override
            public void OnZonesSuccess(List<Zone> zones) {
                // Clearing all three tables first means zones, points or periods dropped on the
                // server do not linger locally; insertOrReplace then stores each zone with its
                // children.
                AtamApplication.getDaoSession().deleteAll(Zone.class);
                AtamApplication.getDaoSession().deleteAll(Point.class);
                AtamApplication.getDaoSession().deleteAll(NextPaymentPeriod.class);
                for (Zone zone : zones) {
                    AtamApplication.getDaoSession().insertOrReplace(zone);
                    for (Point point : zone.getPoints()) {
                        // Each point and payment period gets its parent zone's id and object
                        // before insertion, so the stored rows link back to that zone.
                        point.setZoneIdForPoint(zone.getId());
                        point.setZone(zone);
                        AtamApplication.getDaoSession().insertOrReplace(point);
                    }
                    for (NextPaymentPeriod nextPaymentPeriod : zone.getNextPaymentPeriods()) {
                        nextPaymentPeriod.setZoneIdForNextPaymentPeriod(zone.getId());
                        nextPaymentPeriod.setZone(zone);
                        AtamApplication.getDaoSession().insertOrReplace(nextPaymentPeriod);
                    }
                }
                getParkingSettingsFromApi();
            }

            @Override
            public void OnZonesServiceError(String message) {
                //we go to next anyway
                getParkingSettingsFromApi();
            }
        });
    }

    /**
     * Last stage before the main screen. If location is off, it asks whether to open the system
     * location settings; every outcome of the dialog, including dismissing it with back, leads to
     * goToMain.
     */
    private void checkLocationEnable() {
        if (!Connectivity.isLocationEnabled(this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(getString(R.string.alert_text_localization));
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Request code 1 is not checked. onActivityResult goes to the main
                            // screen once the settings screen returns, whatever the user did
                            // there.
                            startActivityForResult(new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goToMain();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    goToMain();
                }
            });
            // The chain can reach here from the greenDAO async listener in saveData, which
            // greenDAO calls off the main thread. The dialog is therefore shown on the UI thread,
            // and not at all if the activity is already finishing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        builder.create().show();
                    }
                }
            });
        } else {
            goToMain();
        }

    }

    /**
     * Asks the server whether the app may start. On success it starts the poles request, and on
     * later launches it also posts the zones stage on a timer, so the two run independently.
     */
    private void startupCheck() {
        ServiceGenerator.createService(ApiService.class).startupCheck()
                .enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                        Log.d("subscribe", "onNext");
                        if (response.isSuccessful()) {
                            // On the first run no timer is posted; the zones stage is started by
                            // saveData or by getData's failure paths, so it waits for the poles.
                            if (firstRun) {
                                getData();
                            } else {
                                getData();
                                // SPLASH_DISPLAY_LENGTH is in milliseconds, so 5000 keeps the
                                // splash up for 5 seconds. The delay runs unless getData's poles
                                // request is refused.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Go to next step (zones and prices) when the Splash Screen is finished
                                        goToNextStep();
                                    }
                                }, SPLASH_DISPLAY_LENGTH);
                            }
                        } else {
                            if (response.errorBody() != null) {
                                // HTTP 412 carries a server message, which is parsed from the
                                // error body and shown as is. Any other failure, including a
                                // missing body, shows the generic error text.
                                if (response.code() == 412) {
                                    ErrorResponse err = ApiErrorUtils.parseError(response);
                                    showDialog(err.getError());
                                } else {
                                    showDialog(getString(R.string.error));
                                }
                            } else {
                                showDialog(getString(R.string.error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t) {
                        // Network or parsing failures also end in the retry dialog.
                        Log.d("subscribe", "onError");
                        showDialog(getString(R.string.error));
                    }
                });
    }

    /**
     * Blocking dialog with a retry and an exit choice. Retry repeats the onCreate checks: offline
     * it reopens the same message, online it restarts from startupCheck. Exit finishes the
     * activity, which ends startup.
     */
    private void showDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.try_again),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Connectivity.isOnline(SplashScreenActivity.this)) {
                            // The marker is usually already false on a retry, so this sets
                            // firstRun only when an earlier offline attempt never reached the
                            // check.
                            if (pref.getBoolean("first_run", true)) {
                                firstRun = true;
                                pref.edit().putBoolean("first_run", false).commit();
                            }
                            startupCheck();
                        } else {
                            showDialog(message);
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });

        final AlertDialog dialog = builder.create();
        // Skips showing while the activity is being recreated or is closing, so in those cases the
        // message is not displayed.
        if (!isChangingConfigurations() && !isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Fetches all poles and hands a successful result to saveData. What a failure does depends on
     * whether this is the first run.
     */
    private void getData() {
        ServiceGenerator.createService(ApiService.class).getPoles()
                .enqueue(new Callback<PoleResponse>() {
                    @Override
                    public void onResponse(Call<PoleResponse> call, Response<PoleResponse> response) {
                        Log.d("subscribe", "onNext");
                        if (response.isSuccessful()) {
                            saveData(response.body().getData());
                        } else {
                            // On a first run, a failed poles request does not block startup; the
                            // chain goes on to the zones. Later runs show an error instead of the
                            // delayed zones stage, which a retry starts again.
                            handler.removeCallbacksAndMessages(null);
                            // On a first run, a refused response advances the chain without a
                            // dialog.
                            if(firstRun){
                                goToNextStep();
                            }else if (response.errorBody() != null) {
                                if (response.code() == 412) {
                                    ErrorResponse err = ApiErrorUtils.parseError(response);
                                    showDialog(err.getError());
                                } else {
                                    showDialog(getString(R.string.error));
                                }
                            } else {
                                showDialog(getString(R.string.error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<PoleResponse> call, Throwable t) {
                        Log.d("subscribe", "onError");
                        // A network failure advances only on the first run. On later runs nothing
                        // is cancelled here, so the timer from startupCheck still starts the zones
                        // stage.
                        if(firstRun){
                            goToNextStep();
                        }
                    }
                });
    }

    /**
     * Stores the poles in one background transaction through a greenDAO async session, replacing
     * rows with the same key. Nothing is deleted first, so stored poles missing from the response
     * are kept.
     */
    private void saveData(List<Pole> data) {
        AsyncSession asyncSession = AtamApplication.getDaoSession().startAsyncSession();
        asyncSession.setListener(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation operation) {
                Log.d("onResponse", "operation");
                // The listener fires after the transaction completes. Only the first run advances
                // from here, because later runs rely on the timer.
                if (firstRun) {
                    // Go to next step (zones and prices) once the poles are saved
                    goToNextStep();
                }
            }
        });
        asyncSession.insertOrReplaceInTx(Pole.class, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending zones timer so it cannot start the chain after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the location settings screen is launched for a result, so any return goes to the
        // main screen.
        goToMain();
    }

    /**
     * finish() removes the splash from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Third stage: replaces the stored categories with the server list, then checks location. An
     * error skips the storing but still moves on.
     */
    public void getCategoriesFromApi() {

        new CategoriesInteractor().getCategories(new OnCategoriesReadyCallback.OnCategoriesReady() {
            @Override
            public void onCategoriesSuccess(List<Category> categories) {
                AtamApplication.getDaoSession().deleteAll(Category.class);
                for (Category category : categories) {
                    AtamApplication.getDaoSession().insertOrReplace(category);
                }
                // Category tags are registered only while getTagCategories returns null.
                if (NotificationUtils.getTagCategories() == null) {
                    NotificationUtils.addCategoryTag(categories);
                }

                checkLocationEnable();
            }

            @Override
            public void onCategoriesServiceError(String message) {
                //continue to go to the next step despite the error
                checkLocationEnable();
            }
        });


    }

    /**
     * Second stage: stores the minimum durations for a new parking and for an extension as strings
     * under fixed keys, then fetches categories. On error the previously stored values are left as
     * they were and the chain continues.
     */
    public void getParkingSettingsFromApi(){
        new SettingsInteractor().getSettings(this, new OnSettingsReadyCallback.OnSettingsReady() {
            @Override
            public void OnSettingsSuccess(ParkingSettings parkingSettings) {
                SharedPreference.addToSharedPreferencesByKey("MIN_DURATION_NEW_PARKING",
                        String.valueOf(parkingSettings.getMinDuration()));
                SharedPreference.addToSharedPreferencesByKey("MIN_DURATION_EXTEND_PARKING",
                        String.valueOf(parkingSettings.getExtensionMinDuration()));
                getCategoriesFromApi();
            }

            @Override
            public void OnSettingsServiceError(String message) {
                //continue to go to the next step despite the error
                getCategoriesFromApi();
            }
        });

    }

}
