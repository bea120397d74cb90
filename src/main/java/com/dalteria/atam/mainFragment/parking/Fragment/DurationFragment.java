/*
 * Drives the duration step of starting or extending a parking session: a circular slider picks an
 * end time, and each move re-prices it and updates the labels, the start button and the low-credit
 * warning. calculateCostExpected prices the span from currentMinDate to newDate against the
 * selected zone's payment periods, and the slider listener, the minute timer and
 * setUserVisibleHint all read and write those shared dates plus the free-minute counters. The
 * start button either opens a confirmation that creates a parking or, when one is active, extends
 * it to finishDate. A successful call stores the result locally, schedules reminders and opens the
 * detail screen. The recharge button opens a web page inside a dialog and refreshes the balance
 * when that page leads back.
 */
package com.dalteria.atam.mainFragment.parking.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.ParkingDetailActivity;
import com.dalteria.atam.apiCommunication.services.balance.BalanceInteractor;
import com.dalteria.atam.apiCommunication.services.balance.OnBalanceReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.extend.ExtendParkingInteractor;
import com.dalteria.atam.apiCommunication.services.parking.extend.OnExtendParkingReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.start.OnStartParkingReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.start.StartParkingInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.NextPaymentPeriod;
import com.dalteria.atam.dao.NotificationSetting;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.Zone;
import com.dalteria.atam.mainFragment.parking.AddressDataSingleton;
import com.dalteria.atam.mainFragment.parking.NewParkingFragment;
import com.dalteria.atam.model.ScheduleNotification;
import com.dalteria.atam.utils.ActivitiesUtils;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.HtmlUtils;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.local_notification.LocalNotification;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import me.angrybyte.circularslider.CircularSlider;

/**
 * The selected zone, vehicle and address come from AddressDataSingleton. When an active parking
 * exists in the local database, the screen works in extension mode and its time range starts at
 * that parking's end.
 */
public class DurationFragment extends Fragment {
    private TextView zoneCode;
    private TextView zoneName;
    private TextView address;
    private TextView vehicle;
    private TextView durationparking;
    private TextView expectedCost;
    private TextView remainingCredit;
    private TextView remainingMinutes;
    private TextView endDate;
    private Zone selectedZone;
    private CircularSlider circularSlider;
    private Button recharge;
    private Button startParking;
    private TextView creditInsufficient;
    /**
     * Set once the views are bound in onCreateView; setUserVisibleHint does nothing before that,
     * because it writes to those views.
     */
    boolean  isFragmentLoaded = false;
    private TextView minDuration;
    private Runnable updater;
    private Date currentDate;
    private Date currentMaxDate;
    private Date currentMinDate;
    /**
     * The end time currently chosen on the slider, never later than currentMaxDate;
     * calculateCostExpected prices up to it.
     */
    private Date newDate;
    /**
     * The chosen end in epoch milliseconds, sent to the server in seconds when starting or
     * extending.
     */
    private Long finishDate;
    private ProgressDialog progress;
    /**
     * Free minutes available to the user, taken from AddressDataSingleton in setUserVisibleHint.
     */
    private int freeMinutes;
    /**
     * Free minutes left after the chosen duration: freeMinutes minus the paid minutes, floored at
     * 0; while none are used it equals freeMinutes.
     */
    private long newFreeMinutes;
    /**
     * The minute position of the slider (0 to 60), with hours counting full turns; previousMinute
     * detects when the slider crosses the top.
     */
    private int minute = 0;
    private double previousMinute = 0f;
    /**
     * Full turns of the slider added to currentMinDate; -1 means the user turned back past the
     * start, which selects the minimum end.
     */
    private int hours = 0;
    private Handler timerHandler = new Handler();
    /**
     * An offset added to the current time to get currentMinDate; it is 0 here and is set to 0
     * again in extension mode.
     */
    private int MIN_DURATION_MILLS=0;
     /**
      * The stored preference is a count of minutes, converted to milliseconds; without it the
      * constant default applies. A stored value that is not an integer makes Integer.parseInt
      * throw while the fragment is being constructed.
      */
     private long MIN_DURATION_NEW_PARKING_MILLS  = SharedPreference.readFromSharedPreferencesByKey("MIN_DURATION_NEW_PARKING") != null ? TimeUnit.MINUTES.toMillis(Integer.parseInt(SharedPreference.readFromSharedPreferencesByKey("MIN_DURATION_NEW_PARKING"))) : Constant.DEFAULT_MIN_DURATION_NEW_PARKING_MILLS;
     /**
      * Same rule as the new-parking minimum, read from its own preference key, and applied only
      * when extending an active parking.
      */
     private long MIN_DURATION_EXTEND_PARKING_MILLS  = SharedPreference.readFromSharedPreferencesByKey("MIN_DURATION_EXTEND_PARKING") != null ? TimeUnit.MINUTES.toMillis(Integer.parseInt(SharedPreference.readFromSharedPreferencesByKey("MIN_DURATION_EXTEND_PARKING"))) : Constant.DEFAULT_MIN_DURATION_EXTEND_PARKING_MILLS;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initial range for a new parking: the start is now plus MIN_DURATION_MILLS and the end at
        // most 24 hours later. The chosen end begins at the start, so the first price covers
        // nothing.
        currentDate = getCurrentTime();
        currentMinDate = addToDate(getCurrentTime(), 0, (int)TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS));
        currentMaxDate = addToDate(getCurrentTime(), 24, 0);
        newDate = currentMinDate;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view =  inflater.inflate(R.layout.fragment_duration, container, false);
        zoneCode = view.findViewById(R.id.zoneCode);
        zoneName = view.findViewById(R.id.zoneName);
        address = view.findViewById(R.id.address);
        vehicle = view.findViewById(R.id.vehicle_name);
        durationparking = view.findViewById(R.id.duration_parking);
        expectedCost = view.findViewById(R.id.expected_cost);
        remainingCredit = view.findViewById(R.id.remaining_credit);
        remainingMinutes = view.findViewById(R.id.remaining_minutes);
        circularSlider = view.findViewById(R.id.circularSlider);
        startParking = view.findViewById(R.id.start_parking);
        creditInsufficient = view.findViewById(R.id.credit_insufficient);
        minDuration = view.findViewById(R.id.min_duration);

        // Stays hidden until a slider move finds the chosen span shorter than the allowed minimum.
        minDuration.setVisibility(View.GONE);



        recharge =  view.findViewById(R.id.recharge);
        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.logAnalyticsEvent(getContext(), "parking", "recharge", "recharge");
                showRecharge();
            }
        });

        startParking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // New parkings go through a confirmation dialog. Extensions are sent at once if the
               // chosen end is at least the extension minimum past the current end.
               if (Connectivity.isOnline(getContext()))
                {
                    Parking parking = DatabaseManager.getActiveParking();
                    if (parking ==  null)
                    {
                        AnalyticsUtils.logAnalyticsEvent(getContext(), "parking",  "startParking", "startParking");
                        showStartConfirm();
                    }
                    else
                    {
                        // In extension mode currentMinDate is the active parking's end, so this
                        // measures only the added time; for example, 10 minutes with a 15-minute
                        // minimum shows the toast instead.
                        if (finishDate - currentMinDate.getTime() >= MIN_DURATION_EXTEND_PARKING_MILLS)
                        {
                            progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);
                            ExtendParkingInteractor extendParkingInteractor = new ExtendParkingInteractor();
                            // The server takes the new end in epoch seconds; finishDate holds
                            // milliseconds.
                            extendParkingInteractor.extendParking(getContext(), parking.getId(), TimeUnit.MILLISECONDS.toSeconds(finishDate), new OnExtendParkingReadyCallback.OnExtendParkingReady() {
                                // The parking passed to this callback is the server's updated
                                // parking and hides the active one read above.
                                @Override
                                public void OnExtendSuccess(Parking parking) {
                                    progress.dismiss();
                                    AnalyticsUtils.logAnalyticsEvent(getContext(), "parking",  "extendParking", "extendParking/" + parking.getId() + "/success");
                                    List<NotificationSetting> notificationSettings  =   AtamApplication.getDaoSession().loadAll(NotificationSetting.class);
                                    List<ScheduleNotification> lstScheduleNotification = new ArrayList<>();
                                    for (NotificationSetting notificationSetting: notificationSettings) {
                                        if (notificationSetting.getActive())
                                        {
                                            // The reminder id mixes the parking id with the lead
                                            // time, so each reminder setting gets its own id for
                                            // this parking; for parking 100 and a 15-minute lead
                                            // the id is 115.
                                            long notificationId = (parking.getId() + notificationSetting.getMissingMinutes()) ;
                                            // The end date is in epoch seconds, so the lead time
                                            // is converted to seconds: a 15-minute lead fires 900
                                            // seconds before the end.
                                            long alarmTime =  (parking.getEndDate() - TimeUnit.MINUTES.toSeconds(notificationSetting.getMissingMinutes()));
                                            String message =  notificationSetting.getMessage();
                                            ScheduleNotification scheduleNotification = new ScheduleNotification(notificationId, alarmTime, message, "parking");
                                            lstScheduleNotification.add(scheduleNotification);
                                        }
                                    }
                                    // The reminders are moved even when the user has left the page.
                                    LocalNotification.scheduledNotification(AtamApplication.getAppContext(), lstScheduleNotification);
                                    // The vehicle and zone rows are saved first, and the parking
                                    // is then pointed at their ids before it is saved.
                                    AtamApplication.getDaoSession().insertOrReplace(parking.pickVehicle());
                                    AtamApplication.getDaoSession().insertOrReplace(parking.pickZone());

                                    parking.setVehicleId(parking.pickVehicle().getId());
                                    parking.setParkingZoneId(parking.pickZone().getId());

                                    AtamApplication.getDaoSession().insertOrReplace(parking);
                                    // Navigation needs the page's context, so it happens only
                                    // while the page is still attached.
                                    if (isAdded())
                                    {
                                        Intent intent = new Intent(getContext(), ParkingDetailActivity.class);
                                        intent.putExtra("com.posytron.atam.parking_id", parking.getId());
                                        // The static bundle of NewParkingFragment decides the
                                        // origin flag: the map flag when that bundle holds the map
                                        // key, otherwise the new-parking flag, including when the
                                        // bundle is null.
                                        Bundle extras = NewParkingFragment.bundle;
                                        if (extras != null)
                                        {
                                            if (extras.containsKey("com.posytron.atam.from.map"))
                                                intent.putExtra("com.posytron.atam.from.map", true);
                                            else
                                                intent.putExtra("com.posytron.atam.from_new_parking", true);
                                        }
                                        else
                                            intent.putExtra("com.posytron.atam.from_new_parking", true);
                                        startActivity(intent);
                                    }

                                    // Refreshes the stored balance after the charge; this runs
                                    // whether or not the page is still attached.
                                    updateBalance();




                                }

                                @Override
                                public void OnExtendServiceError(String service_error_message) {
                                    progress.dismiss();
                                    // Here parking is the active parking read before the request,
                                    // since this callback receives no parking.
                                    AnalyticsUtils.logAnalyticsEvent(getContext(), "parking",  "extendParkingError", "extendParking/" + parking.getId() + "/error");
                                    // Nothing is shown once the user has left the page.
                                    if (!isAdded())
                                        return;
                                    // A null server message falls back to the generic error text.
                                    service_error_message =  (service_error_message == null) ? getString(R.string.error) : service_error_message;
                                    Toast.makeText(getContext(), service_error_message, Toast.LENGTH_SHORT).show();

                                    // After a failed extension, the user returns to the main
                                    // screen on the parking menu; CLEAR_TOP removes the activities
                                    // above it.
                                    Intent intent = new Intent(getContext(), MainActivity.class);
                                    intent.putExtra("com.posytron.atam.to.parking_menu", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(intent);
                                }
                            });
                        }
                        else
                            Toast.makeText(getContext(), getString(R.string.min_duration_extend_parking), Toast.LENGTH_SHORT).show();

                    }
                }
                else  Toast.makeText(getContext(), getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();


            }
        });



        circularSlider.setOnSliderMovedListener(new CircularSlider.OnSliderMovedListener() {
            @Override
            public void onSliderMoved(double position) {

                view.findViewById(R.id.info_container).setVisibility(View.GONE);
                view.findViewById(R.id.duration_container).setVisibility(View.VISIBLE);
                // Converts the slider position to degrees in 0..360 by adding a full turn to
                // negative values, then mirrors it with 360 - angle so that turning the other way
                // makes the angle grow.
                double radians = (2 * Math.PI) * position;
                double degrees = Math.toDegrees(radians);
                double angle;
                if (degrees >= 0) {
                    angle = degrees;
                } else {
                    degrees = Math.toDegrees((2 * Math.PI)) + degrees;
                    angle = degrees;
                }
                double compl = Math.toDegrees((2 * Math.PI));
                angle = compl - angle;

                // Six degrees per minute turns one revolution into 60 minutes; for example,
                // position 0.25 gives 90 degrees, mirrored to 270, so minute is 45.
                minute  = (int) (angle /6);

                // Detect by the minutes obtained based on the current direction and the previous minutes
                // whether to increase or decrease the number of hours in the duration
                // the value moves forward, increasing the hour
                if (minute <= 15 && previousMinute >= 45){
                    // Crossing the top forward (for example from minute 50 to 5) adds an hour,
                    // capped at 24. Crossing it backward (from 5 to 50) removes one, and going
                    // below 0 leaves hours at -1.
                    if (hours >= 23) hours = 24;
                    else  hours ++;

                }
                // The value moves backward, decreasing the hour
                else if (minute >= 45 && previousMinute <= 15){
                    if (hours < 0) hours = -1;
                    else hours--;

                }
                // Stored for the next move, so that a wrap past the top is detected by comparing
                // it with the new minute.
                previousMinute = minute;
                float expected = 0;
                if (hours < 0 )
                {
                    // When turned back past the start, the end snaps to the minimum and the
                    // duration label shows MIN_DURATION_MILLS; free minutes are counted as unused
                    // again.
                    newDate = currentMinDate;
                    expected =  calculateCostExpected().get("expected");
                    durationparking.setText(setTime(MIN_DURATION_MILLS));
                    finishDate  = currentMinDate.getTime();
                    endDate.setText(formatDate(currentMinDate));
                    expectedCost.setText(round(expected) + " €");
                     remainingCredit.setText(round(Float.parseFloat(SharedPreference.getCurrentBalance()) - expected) + " €");

                    newFreeMinutes = freeMinutes;
                    remainingMinutes.setText( setTime(TimeUnit.MINUTES.toMillis(newFreeMinutes)));
                }
                else
                {
                    // The end is currentMinDate plus the turns and the minute; 2 turns at minute
                    // 30 from 10:00 gives 12:30. Anything past currentMaxDate is cut back to it.
                    newDate  =  addToDate(currentMinDate, hours, minute);

                    if (newDate.getTime() > currentMaxDate.getTime())
                        newDate = currentMaxDate;

                    expected = calculateCostExpected().get("expected");


                     // A new parking whose paid time is below the minimum is charged for the
                     // minimum minutes not covered by free minutes, at the last paid rate. For
                     // example, a 30-minute minimum, 10 free minutes and 0.02 per minute give (30
                     // - 10) * 0.02 = 0.40.
                     if  ( (calculateCostExpected().get("duration") < MIN_DURATION_NEW_PARKING_MILLS) && (DatabaseManager.getActiveParking() ==null)  )
                    {
                        if ( TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_NEW_PARKING_MILLS) - freeMinutes > 0 )
                             expected =   ((TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_NEW_PARKING_MILLS) -  freeMinutes) * calculateCostExpected().get("lastPaymentPaidPeriodCost"));
                        else expected = 0;

                    }
                       // newFreeMinutes still holds the previous move's value here. While free
                       // minutes remain, the price shows 0, except in the short new-parking case
                       // above, which keeps its minimum charge.
                       if  (newFreeMinutes > 0 &&  (freeMinutes - newFreeMinutes >= 0) )
                    {
                        if ( (calculateCostExpected().get("duration") < MIN_DURATION_NEW_PARKING_MILLS)  &&  (DatabaseManager.getActiveParking() ==null) ) { }
                        else expected=0;

                    }



                    // The duration label is measured from currentDate: from now for a new parking,
                    // from the current end when extending.
                    finishDate  = newDate.getTime();
                    endDate.setText(formatDate(newDate));

                    long difference = newDate.getTime() - currentDate.getTime();

                    durationparking.setText(setTime(difference));

                    // Paid minutes use up free minutes: with 30 free and 20 paid, 10 remain; with
                    // 45 paid the count floors at 0.
                    newFreeMinutes = ((freeMinutes - TimeUnit.MILLISECONDS.toMinutes ( Math.round(calculateCostExpected().get("duration")))) > 0) ?  ((freeMinutes - TimeUnit.MILLISECONDS.toMinutes( Math.round(calculateCostExpected().get("duration")) ))) : 0;
                    remainingMinutes.setText( setTime(TimeUnit.MINUTES.toMillis(newFreeMinutes)));

                    expectedCost.setText(round(expected) + " €");
                    remainingCredit.setText(round( Float.parseFloat(SharedPreference.getCurrentBalance()) - expected) + " €");

                }
                // The minimum that applies is the new-parking or the extension minimum, depending
                // on whether a parking is active.
                long diff_date = 0;
                if (DatabaseManager.getActiveParking() == null)
                    diff_date =  MIN_DURATION_NEW_PARKING_MILLS;
                else  diff_date =  MIN_DURATION_EXTEND_PARKING_MILLS;

                // Nothing chosen past the start disables the button.
                if (finishDate - currentMinDate.getTime() <= 0)
                {
                     startParking.setEnabled(false);
                    startParking.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_zone_grey));
                    startParking.setPadding( (int) ActivitiesUtils.convertDpToPixel(16),0, (int) ActivitiesUtils.convertDpToPixel(16), 0);
                    minDuration.setVisibility(View.GONE);
                }
                 else if ( ( (calculateCostExpected().get("duration") < MIN_DURATION_NEW_PARKING_MILLS) && (calculateCostExpected().get("lastPaymentPeriodCost") > 0) && (DatabaseManager.getActiveParking() ==null)  ) ||  (finishDate - currentMinDate.getTime() < (diff_date )) )
                {

                    // Reached when a new parking's paid time is under the minimum while the last
                    // priced period has a rate, or when the chosen span is shorter than the
                    // applicable minimum.
                    startParking.setPadding((int) ActivitiesUtils.convertDpToPixel(16), 0, (int) ActivitiesUtils.convertDpToPixel(16), 0);
                    minDuration.setVisibility(View.VISIBLE);

                     if (DatabaseManager.getActiveParking() == null)
                     {
                         // A new parking may start when it costs something or uses some free
                         // minutes, and the label tells the earliest end the minimum allows.
                         // Otherwise the range has nothing to pay and the button stays off.
                         if  ( (expected > 0) ||    ( (newFreeMinutes > 0) && (freeMinutes - newFreeMinutes > 0) )   )
                         {
                             startParking.setEnabled(true);
                             startParking.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_button_login));
                             long min_dur = TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_NEW_PARKING_MILLS);
                             Date min_date = currentMinDate;
                             // When part of the minimum is already paid, the label counts only the
                             // missing minutes from the chosen end: with a 30-minute minimum, 10
                             // paid minutes and an end of 10:20, it shows 10:40.
                             if ( (calculateCostExpected().get("duration") < MIN_DURATION_NEW_PARKING_MILLS) && (DatabaseManager.getActiveParking() ==null) && (calculateCostExpected().get("lastPaymentPeriodCost") > 0) )
                             {
                                 min_dur = TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_NEW_PARKING_MILLS) - TimeUnit.MILLISECONDS.toMinutes(Math.round(calculateCostExpected().get("duration")));
                                 min_date = newDate;
                             }
                             minDuration.setText(getString(R.string.min_duration_new_parking, formatDate(addToDate(min_date,0, (int) min_dur))));
                         }
                         else
                         {
                             startParking.setEnabled(false);
                             startParking.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_zone_grey));
                             startParking.setPadding( (int) ActivitiesUtils.convertDpToPixel(16),0, (int) ActivitiesUtils.convertDpToPixel(16), 0);
                             minDuration.setText(getString(R.string.no_paid_range));
                         }
                     }
                    else
                     {
                         startParking.setEnabled(false);
                         startParking.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_zone_grey));
                         startParking.setPadding( (int) ActivitiesUtils.convertDpToPixel(16),0, (int) ActivitiesUtils.convertDpToPixel(16), 0);
                         minDuration.setText(getString(R.string.min_duration_extend_parking));
                     }
                }
                 else if (expected <= 0 && (freeMinutes == newFreeMinutes))
                {
                    // A span with no cost that uses no free minutes falls in a range with nothing
                    // to pay, so it cannot be started.
                    startParking.setEnabled(false);
                    startParking.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_zone_grey));
                    startParking.setPadding( (int) ActivitiesUtils.convertDpToPixel(16),0, (int) ActivitiesUtils.convertDpToPixel(16), 0);
                    minDuration.setVisibility(View.VISIBLE);
                    minDuration.setText(getString(R.string.no_paid_range));

                }
                else
                {
                    // Every other span is long enough and payable.
                    startParking.setEnabled(true);
                    startParking.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_button_login));
                    minDuration.setVisibility(View.GONE);
                }


                // Free minutes are priced at the last paid rate on both sides. Low credit is shown
                // when the cost plus the free minutes used is more than the balance plus all free
                // minutes, or when the minimum alone costs at least that. For example, a balance
                // of 0.50, 10 free minutes and 0.02 per minute give 0.70, and a 30-minute minimum
                // costs 0.60, so starting is allowed. The balance string must parse as a float.
                if (   ( (expected + ( freeMinutes - newFreeMinutes ) * calculateCostExpected().get("lastPaymentPaidPeriodCost")  )  >   (Float.parseFloat(SharedPreference.getCurrentBalance())  + ( freeMinutes  * calculateCostExpected().get("lastPaymentPaidPeriodCost"))  ))
                 ||   (  (TimeUnit.MILLISECONDS.toMinutes(diff_date) * calculateCostExpected().get("lastPaymentPaidPeriodCost") ) >= ( Float.parseFloat(SharedPreference.getCurrentBalance())  + ( freeMinutes  * calculateCostExpected().get("lastPaymentPaidPeriodCost")  ) )  )   )
                {
                    remainingCredit.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    creditInsufficient.setVisibility(View.VISIBLE);
                    recharge.setVisibility(View.VISIBLE);
                    startParking.setVisibility(View.INVISIBLE);
                    minDuration.setVisibility(View.GONE);
                }else
                {
                    remainingCredit.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    creditInsufficient.setVisibility(View.GONE);
                    recharge.setVisibility(View.GONE);
                    startParking.setVisibility(View.VISIBLE);
                }

            }
        });

         endDate = view.findViewById(R.id.end_date);
        // Until the slider moves, the chosen end is the minimum one.
        finishDate = currentMinDate.getTime();

        endDate.setText(formatDate(currentMinDate));
        durationparking.setText(setTime(MIN_DURATION_MILLS));

        // Refreshes the dates and the expected cost once a minute
        updater = new Runnable() {
            public void run() {
    // The runs are skipped until setUserVisibleHint has set selectedZone and the fragment is
    // attached. The next run is still posted every minute either way, until onDestroyView.
    if (isAdded() && selectedZone != null)
                {
                    // Without an active parking, the start follows the clock, so the chosen end
                    // can fall behind it. In extension mode the start stays at the parking's end.
                    if (DatabaseManager.getActiveParking() == null)
                    {
                        currentDate = getCurrentTime();
                        currentMinDate = addToDate(currentDate, 0, (int) TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS));

                        if (calculateCostExpected().get("duration") > 0)
                        {
                            // Recomputes the free minutes left for the current paid duration, in
                            // the same way as the slider listener.
                            newFreeMinutes = ((freeMinutes - TimeUnit.MILLISECONDS.toMinutes ( Math.round(calculateCostExpected().get("duration")))) > 0) ?  ((freeMinutes - TimeUnit.MILLISECONDS.toMinutes( Math.round(calculateCostExpected().get("duration")) ))) : 0;
                            remainingMinutes.setText( setTime(TimeUnit.MINUTES.toMillis(newFreeMinutes)));
                        }


                    }
                    // The latest end is always 24 hours from now, in both modes.
                    currentMaxDate = addToDate( getCurrentTime() , 24, 0);

                    float expected = 0;


                    // Once the clock passes the chosen end, the end resets to the minimum and the
                    // labels show the minimum duration.
                    if (newDate.getTime() < currentMinDate.getTime())
                    {
                        newDate = currentMinDate;
                        expected = calculateCostExpected().get("expected");
                        finishDate  = currentMinDate.getTime();
                        endDate.setText(formatDate(currentMinDate));
                        durationparking.setText(setTime(MIN_DURATION_MILLS));

                        expectedCost.setText(round(expected) + " €");
                        remainingCredit.setText(round( Float.parseFloat(SharedPreference.getCurrentBalance()) - expected) + " €");
                    }
                    else
                    {


                        expected = calculateCostExpected().get("expected");

                        // Applies the same minimum charge as the slider listener, but only when
                        // the priced span already costs something; otherwise the minimum label is
                        // hidden.
                        if  ( (calculateCostExpected().get("duration") < MIN_DURATION_NEW_PARKING_MILLS)  &&  (DatabaseManager.getActiveParking() ==null)   )
                        {
                            if (expected  > 0)
                            {
                                float lastPaidPeriodCost = calculateCostExpected().get("lastPaymentPaidPeriodCost");
                                long min_minutes = TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_NEW_PARKING_MILLS);


                                if  ( TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_NEW_PARKING_MILLS) - freeMinutes > 0 )
                                    expected =  (TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_NEW_PARKING_MILLS) - freeMinutes) * calculateCostExpected().get("lastPaymentPaidPeriodCost");
                                else expected = 0;

                                // By default the earliest allowed end counts the whole minimum
                                // from currentDate; with part already paid, it counts only the
                                // missing minutes from the chosen end.
                                long min_dur = TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_NEW_PARKING_MILLS);
                                Date min_date = currentDate;
                                if ( (calculateCostExpected().get("duration") < MIN_DURATION_NEW_PARKING_MILLS) && (DatabaseManager.getActiveParking() ==null) && (calculateCostExpected().get("lastPaymentPeriodCost") > 0) )
                                {
                                    min_dur = TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_NEW_PARKING_MILLS) - TimeUnit.MILLISECONDS.toMinutes(Math.round(calculateCostExpected().get("duration")));
                                    min_date = newDate;
                                }

                                minDuration.setText(getString(R.string.min_duration_new_parking, formatDate(addToDate(min_date,0, (int) min_dur))));
                            }
                            else
                                minDuration.setVisibility(View.GONE);

                                }else minDuration.setVisibility(View.GONE);

                         // The duration label is refreshed because currentDate has moved on.
                         long difference = newDate.getTime() - currentDate.getTime();
                        durationparking.setText(setTime(difference));
                        expectedCost.setText(round(expected) + " €");
                        remainingCredit.setText(round( Float.parseFloat(SharedPreference.getCurrentBalance()) - expected) + " €");

                    }

                    // The low-credit check is the same as in the slider listener, so the warning
                    // follows balance and clock changes without a slider move; the enabled state
                    // of the button is not changed here.
                    long diff_date = 0;
                    if (DatabaseManager.getActiveParking() == null)
                        diff_date =  MIN_DURATION_NEW_PARKING_MILLS;
                    else  diff_date =  MIN_DURATION_EXTEND_PARKING_MILLS;




                    if (   ( (expected + ( freeMinutes - newFreeMinutes ) * calculateCostExpected().get("lastPaymentPaidPeriodCost")  )  >   (Float.parseFloat(SharedPreference.getCurrentBalance())  + ( freeMinutes  * calculateCostExpected().get("lastPaymentPaidPeriodCost"))  ))
                            ||   (  (TimeUnit.MILLISECONDS.toMinutes(diff_date) * calculateCostExpected().get("lastPaymentPaidPeriodCost") ) >= ( Float.parseFloat(SharedPreference.getCurrentBalance())  + ( freeMinutes  * calculateCostExpected().get("lastPaymentPaidPeriodCost")  ) )  )   )
                    {
                        remainingCredit.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        creditInsufficient.setVisibility(View.VISIBLE);
                        recharge.setVisibility(View.VISIBLE);
                        startParking.setVisibility(View.INVISIBLE);
                        minDuration.setVisibility(View.GONE);
                    }else
                    {
                        remainingCredit.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        creditInsufficient.setVisibility(View.GONE);
                        recharge.setVisibility(View.GONE);
                        startParking.setVisibility(View.VISIBLE);
                    }


                }
                // Re-posted after every run, so the refresh repeats every minute until
                // onDestroyView removes it.
                timerHandler.postDelayed(updater, TimeUnit.MINUTES.toMillis(1));

            }
        };


       // Runs on the next pass of the main loop, after onCreateView returns, so the first refresh
       // already sees the extension-mode dates set below.
       timerHandler.post(updater);
        isFragmentLoaded = true;

        AddressDataSingleton addressData = AddressDataSingleton.getInstance();
        Parking parking = DatabaseManager.getActiveParking();
        // In extension mode the address data is filled from the active parking, and the whole
        // range is moved to start at its end (epoch seconds converted to milliseconds), so the
        // slider adds time after that end.
        if (parking != null)
        {
            minDuration.setText(getString(R.string.min_duration_extend_parking));
            addressData.setZone(parking.getParkingZone());
            addressData.setVehicle(parking.getVehicle());
            addressData.setAddress(parking.getAddress());
            addressData.setPosition(new LatLng(parking.getLatitude(), parking.getLongitude()));
            MIN_DURATION_MILLS=0;
            // currentDate is also the parking's end, so the duration label shows only the added
            // time.
            currentDate = new Date(TimeUnit.SECONDS.toMillis(parking.getEndDate()));
            newDate = currentMinDate =  new Date(TimeUnit.SECONDS.toMillis(parking.getEndDate()));
            startParking.setText(getString(R.string.extension_parking));

        }


        // Fills the zone, vehicle and price views now that isFragmentLoaded is set and the
        // extension-mode dates are in place.
        setUserVisibleHint(true);
        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The minute refresh posted in onCreateView ends with the view.
        timerHandler.removeCallbacks(updater);
    }

    /**
     * Fetches the balance and stores it for the next price and credit checks; on error the stored
     * balance stays as it was.
     */
    private  void updateBalance()
    {
        BalanceInteractor balanceInteractor = new BalanceInteractor();
        balanceInteractor.getBalance(getContext(), new OnBalanceReadyCallback.OnBalanceReady() {
            @Override
            public void OnBalanceSuccess(String balance) {
                SharedPreference.setCurrentBalance(balance);




            }

            @Override
            public void OnBalanceServiceError(String service_error_message) {


            }
        });
    }

    /**
     * Asks for confirmation before starting, with a sticker switch whose state is sent along with
     * the request.
     */
    private  void showStartConfirm() {
        View dialoglayOut = getLayoutInflater().inflate(R.layout.alert_start_parking, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialoglayOut);
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // The window size can only be set once the dialog is shown, so this follows show().
        dialog.getWindow().setLayout((int)ActivitiesUtils.convertDpToPixel(360) , (int)ActivitiesUtils.convertDpToPixel(540));


        ((TextView) dialoglayOut.findViewById(R.id.start_parking_message)).setText(HtmlUtils.fromHtml(getString(R.string.start_parking_message)));
        Button  negativeButton = dialoglayOut.findViewById(R.id.cancel);
        final Switch sticker = dialoglayOut.findViewById(R.id.Switch);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        Button  positiveButton = dialoglayOut.findViewById(R.id.confirm);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);
                final AddressDataSingleton addressData = AddressDataSingleton.getInstance();
                StartParkingInteractor startParkingInteractor = new StartParkingInteractor();
                // Starts the parking with the vehicle, zone, address and position from
                // AddressDataSingleton and the chosen end in epoch seconds.
                startParkingInteractor.startParking(getContext(), addressData.getVehicle().getId(),
                        TimeUnit.MILLISECONDS.toSeconds(finishDate), addressData.getZone().getId(), addressData.getAddress(),
                        addressData.getPosition().latitude, addressData.getPosition().longitude, sticker.isChecked(),   new OnStartParkingReadyCallback.OnStartParkingReady() {
                  @Override
                  public void OnStartSuccess(Parking parking) {
                      progress.dismiss();
                      AnalyticsUtils.logAnalyticsEvent(getContext(), "parking", "startParkingSuccess", "startParking" + parking.getId() + "/success");
                      List<NotificationSetting> notificationSettings  =   AtamApplication.getDaoSession().loadAll(NotificationSetting.class);
                      List<ScheduleNotification> lstScheduleNotification = new ArrayList<>();
                      for (NotificationSetting notificationSetting: notificationSettings) {
                          if (notificationSetting.getActive())
                          {
                              // Same reminder scheme as in an extension: the id is the parking id
                              // plus the lead minutes, and the alarm is the end in seconds minus
                              // the lead in seconds.
                              long notificationId = (parking.getId() + notificationSetting.getMissingMinutes()) ;
                              long alarmTime =  (parking.getEndDate() - TimeUnit.MINUTES.toSeconds(notificationSetting.getMissingMinutes()));
                              String message =  notificationSetting.getMessage();
                              ScheduleNotification scheduleNotification = new ScheduleNotification(notificationId, alarmTime, message, "parking");
                              lstScheduleNotification.add(scheduleNotification);
                          }
                      }


                      // As in an extension, the vehicle and zone are saved before the parking that
                      // refers to them.
                      AtamApplication.getDaoSession().insertOrReplace(parking.pickVehicle());
                      AtamApplication.getDaoSession().insertOrReplace(parking.pickZone());

                      parking.setVehicleId(parking.pickVehicle().getId());
                      parking.setParkingZoneId(parking.pickZone().getId());

                        AtamApplication.getDaoSession().insertOrReplace(parking);

                      // Reminders are scheduled here with the page's context, so they are only set
                      // while the page is attached; the navigation uses the same origin-flag rule
                      // as an extension.
                      if (isAdded())
                      {
                          LocalNotification.scheduledNotification(getContext(), lstScheduleNotification);
                          Intent intent = new Intent(getContext(), ParkingDetailActivity.class);
                          intent.putExtra("com.posytron.atam.parking_id", parking.getId());
                          Bundle extras = NewParkingFragment.bundle;
                          if (extras != null) {
                              if (extras.containsKey("com.posytron.atam.from.map"))
                                  intent.putExtra("com.posytron.atam.from.map", true);
                              else
                                  intent.putExtra("com.posytron.atam.from_new_parking", true);
                          } else
                              intent.putExtra("com.posytron.atam.from_new_parking", true);
                          startActivity(intent);
                      }
                      updateBalance();
                  }

                  @Override
                  public void OnStartServiceError(String service_error_message) {
                      progress.dismiss();
                      AnalyticsUtils.logAnalyticsEvent(getContext(), "parking",  "startParkingError", "startParking/error");
                      // Nothing is shown once the user has left the page.
                      if (!isAdded())
                          return;
                      service_error_message =  (service_error_message == null) ? getString(R.string.error)  : service_error_message;
                      Toast.makeText(getContext(), service_error_message, Toast.LENGTH_SHORT).show();

                      Intent intent = new Intent(getContext(), MainActivity.class);
                      intent.putExtra("com.posytron.atam.to.parking", true);
                      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      startActivity(intent);

                  }


              });


            }
        });

    }
    /**
     * Prices the span from currentMinDate to newDate. Returns "duration" (paid milliseconds),
     * "expected" (cost), "lastPaymentPeriodCost" (rate of the last period in the span) and
     * "lastPaymentPaidPeriodCost" (the last non-zero rate). All period times are epoch seconds.
     */
    private  HashMap<String, Float> calculateCostExpected()
    {
        Map<Integer,NextPaymentPeriod>  listNextPaymentPeriod = new HashMap<Integer,NextPaymentPeriod> ();
        int start_index = 0;
        int end_index = 0;
        // Works on copies of the zone's periods, so trimming their bounds below does not change
        // the zone's own list.
        for (int i=0; i < selectedZone.getNextPaymentPeriods().size(); i++)
        {
            NextPaymentPeriod nextPaymentPeriod = selectedZone.getNextPaymentPeriods().get(i);
            NextPaymentPeriod nextPaymentPeriod_temp =  new NextPaymentPeriod(nextPaymentPeriod.getId(), nextPaymentPeriod.getStartDate(), nextPaymentPeriod.getEndDate(),
                    nextPaymentPeriod.getDescription(), nextPaymentPeriod.getCostPerMinute(), nextPaymentPeriod.getZoneIdForNextPaymentPeriod());

            // The start period contains currentMinDate (start included, end excluded), and the end
            // period contains newDate (start excluded, end included). Periods are scanned in
            // order, so a later match for newDate wins; with no match, either index stays 0.
            if ((TimeUnit.MILLISECONDS.toSeconds(currentMinDate.getTime()) >= nextPaymentPeriod_temp.getStartDate() &&
                    TimeUnit.MILLISECONDS.toSeconds(currentMinDate.getTime()) < nextPaymentPeriod_temp.getEndDate()) )
            {
                start_index = i;
                end_index = i;
            }
             if ( (TimeUnit.MILLISECONDS.toSeconds(newDate.getTime()) > nextPaymentPeriod_temp.getStartDate() &&
                    TimeUnit.MILLISECONDS.toSeconds(newDate.getTime()) <= nextPaymentPeriod_temp.getEndDate()) )
                end_index = i;

            listNextPaymentPeriod.put(i, nextPaymentPeriod_temp);
        }
         // The first copy is trimmed to start at currentMinDate and the last copy to end at
         // newDate; when both indexes are the same, one copy gets both bounds.
         listNextPaymentPeriod.get(start_index).setStartDate( TimeUnit.MILLISECONDS.toSeconds(currentMinDate.getTime()));
        listNextPaymentPeriod.get(end_index).setEndDate( TimeUnit.MILLISECONDS.toSeconds(newDate.getTime()));




        float expected = 0;
        float lastPeriodCost = 0;
        float lastPaidPeriodCost = 0;
   
        // Base cost is the MIN_DURATION_MILLS minutes at the start period's rate, or at the next
        // period's rate when the untrimmed start period is not longer than that minimum; with the
        // offset at 0 this adds nothing.
        if (TimeUnit.SECONDS.toMinutes(selectedZone.getNextPaymentPeriods().get(start_index).getEndDate()) - TimeUnit.SECONDS.toMinutes(selectedZone.getNextPaymentPeriods().get(start_index).getStartDate()  ) > TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS))
            expected =  TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS)  * selectedZone.getNextPaymentPeriods().get(start_index).getCostPerMinute();
        else  expected =  TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS)  * selectedZone.getNextPaymentPeriods().get(start_index+ 1).getCostPerMinute();

        int diff = 0;
        long check_freeMinutes =  freeMinutes;

        // A TreeMap visits the periods in index order, so free minutes are used up from the
        // earliest period on.
        Map<Integer,NextPaymentPeriod> listPaymentPeriod  = new TreeMap<Integer,NextPaymentPeriod> (listNextPaymentPeriod);
        for (Map.Entry<Integer,NextPaymentPeriod> entry : listPaymentPeriod.entrySet()) {
            Integer key = entry.getKey();
            NextPaymentPeriod nextPaymentPeriod = entry.getValue();
        // For example, a free period 10:00-11:00 and a paid one 11:00-13:00 at 0.02, priced from
        // 10:30 to 12:00 with no free minutes, give 30 * 0 + 60 * 0.02 = 1.20 and a duration of
        // 3,600,000 ms.
        if (       (key >= start_index) && (key <= end_index ) )
            {
                lastPeriodCost = nextPaymentPeriod.getCostPerMinute();
                if (nextPaymentPeriod.getCostPerMinute() != 0)
                {
                    // Only periods with a non-zero rate count toward the paid duration and the
                    // last paid rate.
                    lastPaidPeriodCost =  nextPaymentPeriod.getCostPerMinute();
                    diff += (int) TimeUnit.SECONDS.toMillis(nextPaymentPeriod.getEndDate() - nextPaymentPeriod.getStartDate());
                }
                // The free minutes still to be used are taken off the period's minutes, down to 0,
                // before the rate is applied. For example, a 60-minute period at 0.02 with
                // freeMinutes 30 and newFreeMinutes 0 adds (60 - 30) * 0.02 = 0.60.
                expected = expected   + ( Math.max(  TimeUnit.SECONDS.toMinutes(nextPaymentPeriod.getEndDate() - nextPaymentPeriod.getStartDate()) -  (check_freeMinutes - newFreeMinutes), 0) *  nextPaymentPeriod.getCostPerMinute());
            }

          // The free minutes left for the next period: those not covered by the paid minutes so
          // far.
          check_freeMinutes  = freeMinutes - TimeUnit.MILLISECONDS.toMinutes(diff);
            if (check_freeMinutes <= 0)
                check_freeMinutes = 0;
         }

        // A span with no paid period costs 0, whatever the base cost was.
        if (diff <= 0) expected  = 0;

        // Callers unbox these Floats at once; the duration is milliseconds stored as a float.
        HashMap<String, Float> calculateCost = new HashMap<String, Float>();
        calculateCost.put("duration",   (float) diff);
        calculateCost.put("expected", expected);
        calculateCost.put("lastPaymentPeriodCost", lastPeriodCost);
        calculateCost.put("lastPaymentPaidPeriodCost", lastPaidPeriodCost);
        return  calculateCost;
    }
    /**
     * The device's current time from the default Calendar.
     */
    private Date getCurrentTime(){
        Calendar currentDate = Calendar.getInstance();
        return currentDate.getTime();
    }
    /**
     * Shows only the time of day, in 24-hour form, such as 14:05.
     */
    private String formatDate(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return  dateFormat.format(date);
    }
    /**
     * Returns a new Date; hours and minutes may be any int, including negative values.
     */
    private Date addToDate(Date date, int hours, int minutes){
        long time = date.getTime() + TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes);
        return  new Date(time);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AddressDataSingleton addressData = AddressDataSingleton.getInstance();
        // Runs only once the views exist and both a vehicle and a zone have been chosen;
        // calculateCostExpected reads selectedZone, which is set here.
        if (isVisibleToUser && isFragmentLoaded && addressData.getVehicle() != null  && addressData.getZone() != null)
        {

            remainingMinutes.setVisibility(View.GONE);
            // The free-minute counter is shown only when the user has free minutes.
            freeMinutes = addressData.getFreeMinutes();
              if (freeMinutes > 0) {
                newFreeMinutes = freeMinutes;
                remainingMinutes.setVisibility(View.VISIBLE);
                remainingMinutes.setText(setTime(TimeUnit.MINUTES.toMillis(newFreeMinutes)));
            }

            selectedZone = addressData.getZone();
            zoneCode.setText(addressData.getZone().getCode());
            GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(this.getContext(), R.drawable.background_zone);
            // The zone's color string is parsed by Color.parseColor, which throws
            // IllegalArgumentException on a value it cannot read.
            shape.setColor(Color.parseColor(addressData.getZone().getColor()));
            zoneCode.setBackgroundDrawable(shape);
            zoneName.setText(addressData.getZone().getName());
             if (addressData.getAddress() != null) {
                address.setText(addressData.getAddress());
            } else {
                address.setText("");
            }
            vehicle.setText(addressData.getVehicle().getName());

            float expected = calculateCostExpected().get("expected");

            expectedCost.setText(round(expected) + " €");
            remainingCredit.setText(round( Float.parseFloat(SharedPreference.getCurrentBalance()) - expected) + " €");

            // Here the check only compares the price of the current span with the balance; free
            // minutes do not enter into it.
            if (expected > Float.parseFloat(SharedPreference.getCurrentBalance()))
            {
                remainingCredit.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                creditInsufficient.setVisibility(View.VISIBLE);
                recharge.setVisibility(View.VISIBLE);
                startParking.setVisibility(View.INVISIBLE);
                minDuration.setVisibility(View.GONE);
            }else
            {
                remainingCredit.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                creditInsufficient.setVisibility(View.GONE);
                recharge.setVisibility(View.GONE);
                startParking.setVisibility(View.VISIBLE);
            }



        }

    }
    /**
     * Two decimals with grouping in the default locale; for example, 1234.5 becomes 1,234.50 in an
     * English locale.
     */
    public String round(float value)
    {
        DecimalFormat formatter = new DecimalFormat("#,##0.00");
        return formatter.format(value);
    }
    /**
     * Opens the top-up page in a web view inside a dialog that cannot be cancelled. The page
     * signals it is done by loading the return link, and the balance is then refreshed.
     */
    private  void showRecharge(){

        View dialoglayOut = getLayoutInflater().inflate(R.layout.alert_recharge_credit, null);
        final ImageView close = dialoglayOut.findViewById(R.id.close);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setView(dialoglayOut);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog closes only through the close icon or the return link.
        dialog.setCancelable(false);
         dialog.show();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The login data is the string "at=" plus the access token, Base64-encoded and passed as a
        // query parameter.
        String at = "at=" + SharedPreference.getUserAccessToken() ;
        String encodedLogin = Base64.encodeToString(at.getBytes(), Base64.DEFAULT);
        String url = getString(R.string.shop_url) + "mio-account/woo-wallet/add/?login_data=" + encodedLogin + "&from=parking";

        final  WebView webview = (WebView) dialoglayOut.findViewById(R.id.web_view);
        webview.onCheckIsTextEditor();
        // The page needs DOM storage and JavaScript enabled.
        webview.getSettings().setDomStorageEnabled(true);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
        progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);

        webview.getSettings().setSupportMultipleWindows(true);
        // Pop-ups the page opens get a new WebView handed back through the transport message, so
        // the page can go on with them.
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {

                WebView childView = new WebView(getContext());

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                resultMsg.sendToTarget();
                return true;
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });


        // This client replaces the previous one, since a WebView keeps only the last client set.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            if (isAdded())
            {
                // The return link is matched without regard to case. The balance is then fetched,
                // and on either outcome the user goes to page 2 of the parking screen.
                if (url.toLowerCase().equals("ATAM://backToNewParking".toLowerCase()))
                {
                    dialog.dismiss();
                    progress = ProgressDialog.show(getContext(), getString(R.string.app_name), getString(R.string.loading), true, true);
                    BalanceInteractor balanceInteractor = new BalanceInteractor();
                    balanceInteractor.getBalance(getContext(), new OnBalanceReadyCallback.OnBalanceReady() {
                        @Override
                        public void OnBalanceSuccess(String balance) {
                            SharedPreference.setCurrentBalance(balance);
                            if (isAdded())
                            {
                                progress.dismiss();
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.putExtra("com.posytron.atam.to.parking", true);
                                intent.putExtra("com.posytron.atam.to.parking_page", 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intent);
                            }



                        }

                        @Override
                        public void OnBalanceServiceError(String service_error_message) {
                            if (isAdded())
                            {
                                progress.dismiss();
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.putExtra("com.posytron.atam.to.parking", true);
                                intent.putExtra("com.posytron.atam.to.parking_page", 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intent);
                            }
                        }
                    });
                    // The dialog just shown stays until the balance comes back.
                    return;
                }
                else if (url.toLowerCase().contains("paypal.com"))
                {
                    // While the payment host is shown, the close icon is dimmed and does nothing,
                    // so the dialog cannot be closed mid-payment.
                    close.setAlpha(0.2f);
                    close.setOnClickListener(null);

                }
                else
                {
                    close.setAlpha(1);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
               // This runs on every page finish but the return link's, so each new page load
               // dismisses whatever progress dialog is current.
               progress.dismiss();
            }
            }
        });

    }
    /**
     * One hour or more shows hours and two-digit minutes, such as 5,400,000 ms as "1h 30m"; less
     * shows the minutes with the localized unit, such as "45" plus that text.
     */
    private String setTime(long time) {
        if (  TimeUnit.MILLISECONDS.toHours(time) > 0 )
             return String.format(Locale.getDefault(), "%dh %02dm", TimeUnit.MILLISECONDS.toHours(time),TimeUnit.MILLISECONDS.toMinutes(time) % 60);
        else
            return String.format(Locale.getDefault(), "%d " + getString(R.string.mins), TimeUnit.MILLISECONDS.toMinutes(time));
    }

}
