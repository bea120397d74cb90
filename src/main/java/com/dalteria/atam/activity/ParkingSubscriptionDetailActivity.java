/*
 * Shows the details of one parking subscription, read from the local database by the id passed in
 * the launching intent. onCreate fills the header, the validity dates and the vehicle list, and
 * then either the time capacity and remaining minutes or the time left until expiry, depending on
 * the typology. When an active subscription allows several vehicles, a bottom sheet lists them.
 * Picking a different vehicle calls the active-vehicle service, saves the returned subscription
 * and reloads it into the shared subscription field. The options menu opens notification settings,
 * and touches outside an expanded sheet collapse it.
 */
package com.dalteria.atam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.activeVehicle.ActiveVehicleInteractor;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.activeVehicle.OnActiveVehicleReadyCallback;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.utils.ActivitiesUtils;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.HtmlUtils;
import com.dalteria.atam.utils.RecyclerViewUtils.ItemClickSupport;
import com.dalteria.atam.utils.adapters.ChangeVehiclesAdapter;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ParkingSubscriptionDetailActivity extends AppCompatActivity {

    /**
     * Loaded by getDatafromExtra, then replaced after each successful vehicle switch so later taps
     * compare against the newly active vehicle.
     */
    private ParkingSubscription subscription;
    private ImageView parkingIcon;
    /**
     * Formats the cost with exactly two decimals, e.g. 3.5 becomes "3.50".
     */
    private NumberFormat numberFormat = new DecimalFormat("#0.00");
    private View bottomSheet;
    /**
     * Assigned near the end of onCreate; the click listeners set up earlier only read it when they
     * fire, after onCreate has returned.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Dimming layer behind the sheet; its alpha follows the slide offset and it is hidden on
     * collapse.
     */
    private View viewBg;
    private ImageView changeVehicle;
    private TextView vehicleName;
    private RecyclerView changeVehicleList;
    /**
     * Created for each vehicle switch and dismissed by either service callback.
     */
    private ProgressDialog progress;

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen-view event each time the activity comes to the foreground, not only on
        // creation.
        AnalyticsUtils.trackAnalyticsScreen(this, getString(R.string.parking_subscription_detail_tracker));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parking_subscription_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);


        TextView title = findViewById(R.id.main_title);
        // Must run before any view is filled, because every following step dereferences
        // subscription.
        getDatafromExtra();
        title.setText(subscription.getTitle());
        parkingIcon = findViewById(R.id.parking_icon);
        changeVehicle = findViewById(R.id.change_vehicle);
        changeVehicleList = findViewById(R.id.vehicle_list);
        changeVehicleList.setHasFixedSize(false);
        changeVehicleList.setLayoutManager(new LinearLayoutManager(this));
        changeVehicleList.setItemAnimator(new DefaultItemAnimator());

        LinearLayout container_time = findViewById(R.id.container_time);
        GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.background_zone_border);
        // The border is 2 dp wide, in the subscription's colour; Color.parseColor needs a string
        // such as "#RRGGBB" and throws on anything it cannot parse.
        shape.setStroke((int) ActivitiesUtils.convertDpToPixel(2), Color.parseColor(subscription.getColor()));

        container_time.setBackgroundDrawable(shape);

        TextView from = findViewById(R.id.from);
        TextView to = findViewById(R.id.to);
        TextView from_hours = findViewById(R.id.from_hours);
        TextView to_hours = findViewById(R.id.to_hours);
        from.setText(getDate(subscription.getStart_at()));
        to.setText(getDate(subscription.getEnd_at()));
        // start_at and end_at are epoch seconds; getDate and getHours turn them into a day and an
        // hour:minute label.
        from_hours.setText("h " + getHours(subscription.getStart_at()));
        to_hours.setText("h " + getHours(subscription.getEnd_at()));

        RelativeLayout leftContainer = findViewById(R.id.header_content);
        TextView leftTitle = findViewById(R.id.title);
        TextView leftPrice = findViewById(R.id.price);

        GradientDrawable shapeLeft = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.background_header_subscription);
        shapeLeft.setColor(Color.parseColor(subscription.getColor()));
        leftContainer.setBackgroundDrawable(shapeLeft);
        leftTitle.setText(subscription.getName());
        // The formatted cost gets a euro sign, e.g. 12 becomes "12.00 €".
        leftPrice.setText(numberFormat.format(subscription.getCost()) + " \u20ac");

        vehicleName = findViewById(R.id.vehicle_name);

        StringBuilder vehiclesInfo = new StringBuilder();
        if (subscription.getActive_vehicle() != null) {
            // The status is lower-cased before it is compared with the string resource, so a
            // difference in case alone still counts as active.
            if (subscription.getStatus().toLowerCase().equals(getString(R.string.subscription_active))) {
                // The switcher appears only when more than one vehicle id is attached; with one id
                // the active vehicle is just shown.
                if (subscription.getVehicleIds() != null && subscription.getVehicleIds().size() > 1) {
                    //if active subscription and can choose multilple vehicle
                    changeVehicle.setVisibility(View.VISIBLE);
                    findViewById(R.id.vehicle_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggles only between collapsed and expanded; a tap while the sheet
                            // is dragging or settling does nothing.
                            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                            } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    });

                    final List<Vehicles> vehiclesList = new ArrayList<>();
                    for (String vehicleId : subscription.getVehicleIds()) {
                        // Ids are stored as strings and parsed with Long.valueOf, which throws
                        // NumberFormatException on a non-numeric id.
                        Vehicles vehicle = AtamApplication.getDaoSession().getVehiclesDao().load(Long.valueOf(vehicleId));
                        // An id whose vehicle is not stored is left out.
                        if (vehicle != null) vehiclesList.add(vehicle);

                    }
                    // The adapter gets the current active vehicle along with the list of stored
                    // vehicles.
                    final ChangeVehiclesAdapter changeVehicleAdapter = new ChangeVehiclesAdapter(this, vehiclesList, subscription.getActive_vehicle());
                    changeVehicleList.setAdapter(changeVehicleAdapter);
                    ItemClickSupport.addTo(changeVehicleList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, final View v) {
                            // The switch runs 250 ms after the tap, on a Handler bound to the
                            // calling thread's looper, here the main thread.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    // Tapping the vehicle that is already active does nothing, so
                                    // no request is sent and no dialog is shown.
                                    if (!vehiclesList.get(position).getId().equals(subscription.getActive_vehicle().getId())) { //if is new vehicle selected
                                        // An indeterminate progress dialog that the user can
                                        // cancel; both callbacks dismiss it.
                                        progress = ProgressDialog.show(ParkingSubscriptionDetailActivity.this, getString(R.string.app_name),
                                                getString(R.string.loading), true, true);

                                        ActiveVehicleInteractor activeVehicleInteractor = new ActiveVehicleInteractor();
                                        activeVehicleInteractor.activeVehicle(ParkingSubscriptionDetailActivity.this, subscription.getId(), vehiclesList.get(position).getId(), new OnActiveVehicleReadyCallback.OnActiveVehicleReady() {
                                            @Override
                                            public void OnActiveVehicleSuccess(ParkingSubscription parkingSubscription) {
                                                progress.dismiss();
                                                // If the returned subscription has no active
                                                // vehicle, only the dialog is dismissed; the label,
                                                // the list and the stored data stay as they were and
                                                // the sheet stays open.
                                                if (parkingSubscription.pickActiveVehicle() != null) {
                                                    Vehicles activeVehicle = parkingSubscription.pickActiveVehicle();
                                                    vehicleName.setText(String.format("%s | %s \n", activeVehicle.getName(), activeVehicle.getLicensePlate()));
                                                    // A fresh adapter is built with the new active
                                                    // vehicle, so the list reflects the switch.
                                                    ChangeVehiclesAdapter changeVehicleAdapter = new ChangeVehiclesAdapter(ParkingSubscriptionDetailActivity.this, vehiclesList, activeVehicle);
                                                    changeVehicleList.setAdapter(changeVehicleAdapter);
                                                    parkingSubscription.setActiveVehicleId(activeVehicle.getId());
                                                    // The vehicle id list is copied from the current
                                                    // subscription onto the returned object before it is
                                                    // saved, so the stored row keeps every selectable
                                                    // vehicle.
                                                    parkingSubscription.setVehicleIds(subscription.getVehicleIds());
                                                    AtamApplication.getDaoSession().insertOrReplace(parkingSubscription);
                                                    // Reloading from the database keeps the field in
                                                    // step with what was just saved; the next tap
                                                    // compares against this copy.
                                                    subscription = DatabaseManager.getParkingSubscriptionById(parkingSubscription.getId());

                                                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                                                }
                                            }

                                            @Override
                                            public void OnActiveVehicleServiceError(String error) {
                                                progress.dismiss();
                                                if (error == null) {
                                                    // A null message from the service is replaced by the
                                                    // generic error string, so the toast always has
                                                    // text.
                                                    error = getString(R.string.error);
                                                }
                                                Toast.makeText(ParkingSubscriptionDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }
                                }
                            }, 250);
                        }
                    });

                    // The close button collapses the sheet only when it is fully expanded.
                    findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (BottomSheetBehavior.from(bottomSheet).getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                        }
                    });
                }
                //if active subscription
                ((TextView) findViewById(R.id.vehicle_label)).setText(getString(R.string.vehicle_label));
                // For an active subscription only the active vehicle is listed, even when several
                // ids are attached.
                vehiclesInfo.append(String.format("%s | %s \n", subscription.getActive_vehicle().getName(), subscription.getActive_vehicle().getLicensePlate()));
            } else if (subscription.getVehicleIds() != null && subscription.getVehicleIds().size() > 0) {
                //if no active subscription
                if (subscription.getVehicleIds().size() > 1) {
                    ((TextView) findViewById(R.id.vehicle_label)).setText(getString(R.string.vehicles_label));
                } else
                    ((TextView) findViewById(R.id.vehicle_label)).setText(getString(R.string.vehicle_label));
                // For a subscription that is not active, every attached vehicle found in the
                // database is listed, one "name | plate" line each.
                for (String vehicleId : subscription.getVehicleIds()) {
                    Vehicles v = AtamApplication.getDaoSession().getVehiclesDao().load(Long.valueOf(vehicleId));
                    if (v != null) vehiclesInfo.append(String.format("%s | %s \n", v.getName(), v.getLicensePlate()));
                }
            }

        } else if (subscription.getVehicleIds() != null && subscription.getVehicleIds().size() > 0) {
            //if no active vehicle
            if (subscription.getVehicleIds().size() > 1) {
                ((TextView) findViewById(R.id.vehicle_label)).setText(getString(R.string.vehicles_label));
            } else
                ((TextView) findViewById(R.id.vehicle_label)).setText(getString(R.string.vehicle_label));
            // Same listing as the inactive case; ids with no stored vehicle are skipped, so the
            // text can end up empty.
            for (String vehicleId : subscription.getVehicleIds()) {
                Vehicles v = AtamApplication.getDaoSession().getVehiclesDao().load(Long.valueOf(vehicleId));
                if (v != null) vehiclesInfo.append(String.format("%s | %s \n", v.getName(), v.getLicensePlate()));
            }
        }

        // A single TextView holds all lines; each entry ends with a newline.
        vehicleName.setText(vehiclesInfo.toString());

        ((TextView) findViewById(R.id.status)).setText(subscription.getStatus());

        ((TextView) findViewById(R.id.validity)).setText(subscription.getValidity());

        ((TextView) findViewById(R.id.validity_zone)).setText(subscription.getZone());

        ((TextView) findViewById(R.id.purchase_date)).setText(getDate(subscription.getPurchased_at()));

        // The exact typology "a-tempo" shows the capacity and remaining minutes; any other
        // typology shows the time left until end_at instead.
        if (subscription.getTypology().equals("a-tempo")) {
            parkingIcon.setImageResource(R.drawable.sosta_tempo);
            findViewById(R.id.container_capacity).setVisibility(View.VISIBLE);
            findViewById(R.id.container_hours_remaining).setVisibility(View.VISIBLE);

            TextView capacity = findViewById(R.id.capacity);
            TextView hours_remaining = findViewById(R.id.hours_remaining);

            // Both values are in minutes and are split into hours and leftover minutes below.
            int capacity_min = subscription.getCapacity_minutes();
            int remaining_min = subscription.getResidue_minutes();

            String timeCapacity;
            // Example: 150 minutes gives 2 hours with 30 left, so "02 <hours> e 30 <mins>"; 60
            // gives "01 <hour>"; 45 stays "45 <mins>".
            if (TimeUnit.MINUTES.toHours(capacity_min) > 0) {
                String hours = TimeUnit.MINUTES.toHours(capacity_min) > 1 ? getString(R.string.hours) : getString(R.string.hour);
                // TimeUnit.MINUTES.toMinutes returns its argument unchanged, so the modulo is the
                // minutes beyond the whole hours.
                if (TimeUnit.MINUTES.toMinutes(capacity_min) % 60 != 0)
                    timeCapacity = String.format(Locale.getDefault(), "%02d " + hours + " e %02d " + getString(R.string.mins),
                            TimeUnit.MINUTES.toHours(capacity_min),
                            TimeUnit.MINUTES.toMinutes(capacity_min) % 60);
                else
                    timeCapacity = String.format(Locale.getDefault(), "%02d " + hours,
                            TimeUnit.MINUTES.toHours(capacity_min));
            } else {
                timeCapacity = String.format(Locale.getDefault(), "%02d " + getString(R.string.mins),
                        TimeUnit.MINUTES.toMinutes(capacity_min));
            }

            String timeRemaining;
            // Under one hour the label switches to the minutes-remaining resource, e.g. 20 minutes
            // shows "20 <mins>".
            if (TimeUnit.MINUTES.toHours(remaining_min) > 0) {
                ((TextView) findViewById(R.id.hours_remaining_label)).setText(R.string.hours_remaining);
                String hours = TimeUnit.MINUTES.toHours(remaining_min) > 1 ? getString(R.string.hours) : getString(R.string.hour);
                if (TimeUnit.MINUTES.toMinutes(remaining_min) % 60 != 0)
                    timeRemaining = String.format(Locale.getDefault(), "%02d " + hours + " e %02d " + getString(R.string.mins),
                            TimeUnit.MINUTES.toHours(remaining_min),
                            TimeUnit.MINUTES.toMinutes(remaining_min) % 60);
                else
                    timeRemaining = String.format(Locale.getDefault(), "%02d " + hours,
                            TimeUnit.MINUTES.toHours(remaining_min));
            } else {
                ((TextView) findViewById(R.id.hours_remaining_label)).setText(R.string.mins_remaining);
                timeRemaining = String.format(Locale.getDefault(), "%02d " + getString(R.string.mins),
                        TimeUnit.MINUTES.toMinutes(remaining_min));
            }

            capacity.setText(timeCapacity);
            hours_remaining.setText(timeRemaining);
            // The period row appears only when the text is non-null and non-empty.
            if (subscription.getSubscription_period() != null && !subscription.getSubscription_period().isEmpty()) {
                findViewById(R.id.container_subscription_period).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.subscription_period)).setText(subscription.getSubscription_period());
            }


        } else {
            parkingIcon.setImageResource(R.drawable.p_icon_card);
            // Time left is shown only for active subscriptions; for others the remaining container
            // keeps its layout visibility.
            if (subscription.getStatus().toLowerCase().equals(getString(R.string.subscription_active))) {
                LinearLayout remaining_container = findViewById(R.id.container_remaining);
                remaining_container.setVisibility(View.VISIBLE);
                TextView remaining = findViewById(R.id.remaining);

                // end_at is in epoch seconds and is compared with the current time in
                // milliseconds.
                long expire_time = TimeUnit.SECONDS.toMillis(subscription.getEnd_at());
                long now = System.currentTimeMillis();

                long diff = expire_time - now;
                String time;
                // Days alone when at least one whole day is left, e.g. 3 days and 5 hours shows "
                // 03 <days>".
                if (TimeUnit.MILLISECONDS.toDays(diff) > 0) { //diff > giorni
                    String days = TimeUnit.MILLISECONDS.toDays(diff) > 1 ? getString(R.string.days) : getString(R.string.day);
                    time = String.format(Locale.getDefault(), " %02d " + days, TimeUnit.MILLISECONDS.toDays(diff));
                } else { //diff < giorni
                    // Under a day, hours plus minutes: 90 minutes left shows " 01 <hour> e 30
                    // <mins>".
                    if (TimeUnit.MILLISECONDS.toHours(diff) > 0) {
                        String hours = TimeUnit.MILLISECONDS.toHours(diff) > 1 ? getString(R.string.hours) : getString(R.string.hour);
                        time = String.format(Locale.getDefault(), " %02d " + hours + " e %02d " + getString(R.string.mins),
                                TimeUnit.MILLISECONDS.toHours(diff),
                                TimeUnit.MILLISECONDS.toMinutes(diff) % 60);
                    } else {
                        // Minutes alone from 2 minutes up; at 1 minute or less the seconds are
                        // added, e.g. 70 seconds shows " 01 <mins> e 10 <secs>". Once end_at has
                        // passed, diff is negative and this last branch formats negative numbers.
                        if (TimeUnit.MILLISECONDS.toMinutes(diff) > 1) {
                            time = String.format(Locale.getDefault(), " %02d " + getString(R.string.mins),
                                    TimeUnit.MILLISECONDS.toMinutes(diff));
                        } else {
                            time = String.format(Locale.getDefault(), " %02d " + getString(R.string.mins) + " e %02d " + getString(R.string.secs),
                                    TimeUnit.MILLISECONDS.toMinutes(diff),
                                    TimeUnit.MILLISECONDS.toSeconds(diff) % 60);
                        }

                    }
                }

                remaining.setText(time);
            }
        }

        TextView description = findViewById(R.id.description);
        // The description is stored as HTML and rendered through HtmlUtils.
        description.setText(HtmlUtils.fromHtml(subscription.getDescription()));

        viewBg = findViewById(R.id.bg);
        bottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Keeps the dimming layer in step with the sheet: visible while sliding and gone once
        // collapsed.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    viewBg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                viewBg.setVisibility(View.VISIBLE);
                // The offset runs from 0 when collapsed to 1 when expanded, so the background
                // darkens as the sheet opens.
                viewBg.setAlpha(slideOffset);
            }
        });
    }

    /**
     * Reads the subscription id extra, with 0 as the default, under the same key that
     * onOptionsItemSelected passes on, then loads the subscription from the database.
     */
    public void getDatafromExtra() {
        Intent intent;
        if (null != (intent = getIntent())) {
            subscription = DatabaseManager.getParkingSubscriptionById(intent.getLongExtra("com.posytron.atam.subscription", 0));
        }
    }

    /**
     * Converts epoch seconds to milliseconds and formats them as day/month/year in the device's
     * default time zone.
     */
    private String getDate(long seconds) {
        Date d = null;
        try {
            d = new Date(TimeUnit.SECONDS.toMillis(seconds));
        } catch (Exception e) {
        }
        DateFormat yourFormat = new SimpleDateFormat("dd/MM/yyyy");
        if (d != null) return yourFormat.format(d);
        else return null;
    }

    /**
     * Same conversion as getDate, formatted as 24-hour "HH:mm", e.g. 3600 seconds in UTC gives
     * "01:00".
     */
    private String getHours(long seconds) {
        Date d = null;
        try {
            d = new Date(TimeUnit.SECONDS.toMillis(seconds));
        } catch (Exception e) {
        }
        DateFormat yourFormat = new SimpleDateFormat("HH:mm");
        if (d != null) return yourFormat.format(d);
        else return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings menu is inflated only for subscriptions that have not expired and have at
        // least one scheduled notification; returning true still shows the (possibly empty) menu.
        if (!subscription.getStatus().toLowerCase().equals(getString(R.string.subscription_expired)) && subscription.getSchedule_notifications() != null && subscription.getSchedule_notifications().size() > 0) {
            getMenuInflater().inflate(R.menu.subscription_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(ParkingSubscriptionDetailActivity.this, SubscriptionNotificationSettingsActivity.class);

                Bundle b = new Bundle();
                // Passes the id under the key that getDatafromExtra reads, so the settings screen
                // can load the same subscription.
                b.putLong("com.posytron.atam.subscription", subscription.getId());

                intent.putExtras(b);
                startActivity(intent);
                return true;
            case android.R.id.home:
                // The toolbar's back arrow closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first touch of a gesture is checked, so a drag that starts inside the sheet and
        // leaves it does not collapse it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                bottomSheet.getGlobalVisibleRect(outRect);
                // Raw screen coordinates are compared with the sheet's global visible rectangle,
                // so a tap anywhere outside the expanded sheet collapses it.
                if (!outRect.contains((int) event.getRawX(), (int) event.getRawY()))
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
        // The event is always passed on, so the view under the tap still receives it after the
        // sheet collapses.
        return super.dispatchTouchEvent(event);
    }

}
