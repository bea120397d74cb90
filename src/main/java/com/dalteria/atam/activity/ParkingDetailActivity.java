/*
 * Shows one stored parking session, chosen by the id passed in the launch extras. While the
 * session is active it runs a once-per-second timer that recomputes the remaining time and the
 * minutes and money consumed or refundable. When the session ends, it is marked terminated and the
 * screen is relaunched for it, so the record is shown in the grey terminated layout. Buttons lead
 * to stopping the session, requesting a receipt, extending it, or starting a new session on the
 * same spot; each calls a service and then navigates. onResume must reset currentTime before
 * restarting the timer, because the remaining-time math depends on both.
 */
package com.dalteria.atam.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.parking.invoice.InvoiceInteractor;
import com.dalteria.atam.apiCommunication.services.parking.invoice.OnInvoiceReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.terminate.OnTerminateParkingReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.terminate.TerminateParkingInteractor;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.residureParkingTime.OnResidueParkingTimeReadyCallback;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.residureParkingTime.ResidueParkingTimeInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.NextPaymentPeriod;
import com.dalteria.atam.dao.NotificationSetting;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.mainFragment.parking.AddressDataSingleton;
import com.dalteria.atam.utils.ActivitiesUtils;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.local_notification.LocalNotification;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Reads the parking from the local DAO session. Back and up navigation return to MainActivity when
 * the launch extras carry one of the two origin keys.
 */
public class ParkingDetailActivity extends AppCompatActivity {

    /**
     * Wall-clock milliseconds taken when the screen was last resumed. onTick subtracts it from the
     * timer's remaining value to get the time left until the parking ends.
     */
    private long currentTime;
    /**
     * Stays null unless the parking is active, so the lifecycle methods check it before starting
     * or cancelling.
     */
    private CountDownTimer count = null;
    /**
     * Minimum billable span in milliseconds. When less paid time than this has run, the consumed
     * figures are raised to this minimum.
     */
    private long MIN_DURATION_MILLS;
    /**
     * Shared by every service call on this screen; each call overwrites it, and its callbacks
     * dismiss whatever dialog the field holds at that moment.
     */
    private ProgressDialog progress;

    public ParkingDetailActivity() {
        currentTime = Calendar.getInstance().getTime().getTime();
        // The stored preference is read as a count of minutes, so "15" gives 900000 ms; with no
        // stored value the default of 10 minutes gives 600000 ms. A stored value that is not an
        // integer makes parseInt throw here, while the activity is being constructed.
        MIN_DURATION_MILLS = SharedPreference.readFromSharedPreferencesByKey("MIN_DURATION_NEW_PARKING") != null ? TimeUnit.MINUTES.toMillis(Integer.parseInt(SharedPreference.readFromSharedPreferencesByKey("MIN_DURATION_NEW_PARKING"))) : TimeUnit.MINUTES.toMillis(10);
    }

    /**
     * Builds every view from the stored record. The active and terminated branches fill the same
     * three cost lines from different sources, and the shared fields and button listeners are set
     * up after both branches.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_parking_detail);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // getDataFromExtras yields 0 when the id extra is absent; if no record is found for the
        // id, the screen closes at once.
        final Parking parking = AtamApplication.getDaoSession().load(Parking.class, this.getDataFromExtras());
        if (parking == null) {
            this.finish();
        } else {
            final TextView remainingTime = (TextView)this.findViewById(R.id.remaining_time);
            final TextView status = (TextView)this.findViewById(R.id.status);
            final TextView duration = (TextView)this.findViewById(R.id.duration);
            final TextView zoneCode = (TextView)this.findViewById(R.id.zone_code);
            final TextView zoneName = (TextView)this.findViewById(R.id.zone_name);
            final TextView cost_per_minute = (TextView)this.findViewById(R.id.cost_per_minute);
            final TextView vehicle_name = (TextView)this.findViewById(R.id.vehicle_name);
            final TextView address = (TextView)this.findViewById(R.id.address);
            final TextView date = (TextView)this.findViewById(R.id.date);
            final TextView from = (TextView)this.findViewById(R.id.from);
            final TextView to = (TextView)this.findViewById(R.id.to);
            final TextView total_cost_expected = (TextView)this.findViewById(R.id.total_cost_expected);
            final TextView cost_consumed = (TextView)this.findViewById(R.id.cost_consumed);
            final TextView cost_refundable = (TextView)this.findViewById(R.id.cost_refundable);
            // Shows the description of the first payment period that charges per minute. If no
            // period charges, the label stays empty.
            String costValue = "";
            for (NextPaymentPeriod paymentPeriod: parking.getParkingZone().getNextPaymentPeriods()) {
                if (paymentPeriod.getCostPerMinute() != 0){
                    costValue = paymentPeriod.getDescription();
                    break;
                }
            }
            cost_per_minute.setText(costValue);
            String statusString;
            if(parking.getStatus().equals("active") )
            {
                // The timer's total length is the parking end time as epoch milliseconds, not a
                // duration. So the value passed to onTick shrinks in step with the clock, and
                // subtracting the resume time yields the real time left.
                this.count = new CountDownTimer(TimeUnit.SECONDS.toMillis(parking.getEndDate()), TimeUnit.SECONDS.toMillis(1)) {

                    // Runs once a second while the screen is resumed. It redraws the countdown and
                    // all three cost lines from a fresh cost calculation, and switches the record
                    // to terminated once the time left goes negative.
                    @SuppressLint({"SetTextI18n", "DefaultLocale"})
                    @Override
                    public void onTick(long endDate) {
                        // remaining time until the parking end, relative to the time the screen was resumed
                        long millis = endDate - currentTime;

                        // Splits millis into hours, leftover minutes and leftover seconds. For
                        // 3725000 ms this is 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, which
                        // prints "01:02:05".
                        remainingTime.setText(String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));

                        // Each of these calls recomputes the split against the current clock, so
                        // the three values come from separate runs a few moments apart.
                        float cost = calculateCostExpected(parking).get("expected");
                        float min = calculateCostExpected(parking).get("expectedMinutes");
                        // The "duration" entry is the paid time that has run in the current
                        // period. While it is below the minimum, the consumed figures are forced
                        // up to the minimum span.
                        if (calculateCostExpected(parking).get("duration") < MIN_DURATION_MILLS){
                            // The minimum charge uses the first period whose rate is above zero.
                            // If no period charges, the computed figures are kept.
                            NextPaymentPeriod firstPaymentPeriod = null;
                            for (NextPaymentPeriod zonePaymentPeriod: parking.getParkingZone().getNextPaymentPeriods()) {
                                if (zonePaymentPeriod.getCostPerMinute() > 0) {
                                    firstPaymentPeriod = zonePaymentPeriod;
                                    break;
                                }
                            }
                            if (firstPaymentPeriod != null) {
                                // Prepaid minutes that cover the minimum are consumed entirely
                                // from the allowance: with a 10-minute minimum and 30 prepaid
                                // minutes, consumed shows 10 min and no money.
                                if (parking.getEstimatedCostMinutes() >= TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS)) {
                                    min = TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS);
                                    cost = 0;
                                } else {
                                    // Otherwise all prepaid minutes are consumed and the shortfall
                                    // is charged. With a 10-minute minimum, 4 prepaid minutes and
                                    // a 0.02 rate, the charge is (10 − 4) × 0.02 = 0.12.
                                    min = parking.getEstimatedCostMinutes();
                                    cost = (TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS) - min) * firstPaymentPeriod.getCostPerMinute();
                                }
                            }
                        }
                        String totalCostExpectedString = ParkingDetailActivity.this.getString(R.string.total_cost_expected) + ": ";
                        String costConsumedString = ParkingDetailActivity.this.getString(R.string.cost_consumed) + ": ";
                        String costRefundableString = ParkingDetailActivity.this.getString(R.string.cost_refundable) + ": ";

                        // Each line is "label: " followed by a time part, " + " and a euro part; a
                        // part is left out when its value is zero. For 90 prepaid minutes and 1.5
                        // prepaid money this gives "…: 1h 30m + 1.50€".
                        if (parking.getEstimatedCostMinutes() != 0) {
                            totalCostExpectedString += setTime(TimeUnit.MINUTES.toMillis(parking.getEstimatedCostMinutes()));
                        }
                        if (parking.getEstimatedCost() != 0) {
                            if (parking.getEstimatedCostMinutes() != 0) {
                                totalCostExpectedString += " + ";
                            }
                            totalCostExpectedString += String.format("%.2f", parking.getEstimatedCost()) + "€";
                        }
                        total_cost_expected.setText(totalCostExpectedString);

                        // min is a float, so it is truncated to whole minutes before being
                        // formatted.
                        if (min != 0) {
                            costConsumedString += setTime(TimeUnit.MINUTES.toMillis((int) min));
                        }
                        if (cost != 0) {
                            if (min != 0) {
                                costConsumedString += " + ";
                            }
                            costConsumedString += String.format("%.2f", cost) + "€";
                        }
                        cost_consumed.setText(costConsumedString);

                        // The refundable figures are the prepaid amounts minus the consumed ones,
                        // and each part is shown if either of its two operands is nonzero. A
                        // negative difference is printed as it stands.
                        if (parking.getEstimatedCostMinutes() != 0 || min != 0) {
                            costRefundableString += setTime(TimeUnit.MINUTES.toMillis(parking.getEstimatedCostMinutes() - (int) min));
                        }
                        if (parking.getEstimatedCost() != 0 || cost != 0) {
                            if (parking.getEstimatedCostMinutes() != 0 || min != 0) {
                                costRefundableString += " + ";
                            }
                            costRefundableString += String.format("%.2f", parking.getEstimatedCost() - cost) + "€";
                        }
                        cost_refundable.setText(costRefundableString);

                        // Once the end time has passed, the record is saved as terminated. The
                        // screen is then reopened for the same id, so the rebuilt screen reads the
                        // terminated record.
                        if (millis < 0) {
                            parking.setStatus("terminated");
                            AtamApplication.getDaoSession().insertOrReplace(parking);
                            Intent eventIntent = new Intent(ParkingDetailActivity.this, ParkingDetailActivity.class);
                            eventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            eventIntent.putExtra("com.posytron.atam.parking_id", ParkingDetailActivity.this.getDataFromExtras());
                            Bundle bundle = getIntent().getExtras();
                            // Only one origin flag is forwarded, and from_new_parking takes
                            // precedence over from.map. This keeps back navigation on the
                            // relaunched screen going to the same place.
                            if (bundle != null && bundle.containsKey("com.posytron.atam.from_new_parking") && bundle.getBoolean("com.posytron.atam.from_new_parking")) {
                                eventIntent.putExtra("com.posytron.atam.from_new_parking", true);
                            }else if (bundle != null && bundle.containsKey("com.posytron.atam.from.map") && bundle.getBoolean("com.posytron.atam.from.map")) {
                                eventIntent.putExtra("com.posytron.atam.from.map", true);
                            }
                            startActivity(eventIntent);
                        }
                    }

                    // Does the same termination and relaunch as the negative-time case in onTick,
                    // carrying the same origin flag and parking id.
                    @Override
                    public void onFinish() {
                        parking.setStatus("terminated");
                        AtamApplication.getDaoSession().insertOrReplace(parking);
                        Intent eventIntent = new Intent(ParkingDetailActivity.this, ParkingDetailActivity.class);
                        eventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = getIntent().getExtras();
                        if(bundle != null && bundle.containsKey("com.posytron.atam.from_new_parking") && bundle.getBoolean("com.posytron.atam.from_new_parking")){
                            eventIntent.putExtra("com.posytron.atam.from_new_parking",true);
                        }else if (bundle != null && bundle.containsKey("com.posytron.atam.from.map") && bundle.getBoolean("com.posytron.atam.from.map")) {
                            eventIntent.putExtra("com.posytron.atam.from.map", true);
                        }
                        eventIntent.putExtra("com.posytron.atam.parking_id", ParkingDetailActivity.this.getDataFromExtras());
                        startActivity(eventIntent);
                    }

                };
                statusString = this.getString(R.string.status_active);
                // The initial fill of the cost lines, done once at creation, with the same rules
                // the timer applies on each tick.
                float cost = calculateCostExpected(parking).get("expected");
                float min = calculateCostExpected(parking).get("expectedMinutes");
                if (calculateCostExpected(parking).get("duration") < MIN_DURATION_MILLS){
                    if (parking.getEstimatedCostMinutes() >= TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS)){
                        min = TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS);
                        cost = 0;
                    }else {
                        min = parking.getEstimatedCostMinutes();
                        // Unlike onTick, this takes the shortfall rate from the last charging
                        // period seen by the calculation. That entry is always present (0 when
                        // nothing charges), so unboxing it does not fail.
                        Float lastPaymentPeriodCost = calculateCostExpected(parking).get("lastPaymentPeriodCost");
                        cost = (TimeUnit.MILLISECONDS.toMinutes(MIN_DURATION_MILLS) - min) * lastPaymentPeriodCost;
                    }
                }
                String totalCostExpectedString = ParkingDetailActivity.this.getString(R.string.total_cost_expected) + ": ";
                String costConsumedString = ParkingDetailActivity.this.getString(R.string.cost_consumed) + ": ";
                String costRefundableString = ParkingDetailActivity.this.getString(R.string.cost_refundable) + ": ";

                if (parking.getEstimatedCostMinutes() != 0) {
                    totalCostExpectedString += setTime(TimeUnit.MINUTES.toMillis(parking.getEstimatedCostMinutes()));
                }
                if (parking.getEstimatedCost() != 0) {
                    if (parking.getEstimatedCostMinutes() != 0) {
                        totalCostExpectedString += " + ";
                    }
                    totalCostExpectedString += String.format("%.2f", parking.getEstimatedCost()) + "€";
                }
                total_cost_expected.setText(totalCostExpectedString);

                if (min != 0) {
                    costConsumedString += setTime(TimeUnit.MINUTES.toMillis((int) min));
                }
                if (cost != 0) {
                    if (min != 0) {
                        costConsumedString += " + ";
                    }
                    costConsumedString += String.format("%.2f", cost) + "€";
                }
                cost_consumed.setText(costConsumedString);

                if (parking.getEstimatedCostMinutes() != 0 || min != 0) {
                    costRefundableString += setTime(TimeUnit.MINUTES.toMillis(parking.getEstimatedCostMinutes() - (int) min));
                }
                if (parking.getEstimatedCost() != 0 || cost != 0) {
                    if (parking.getEstimatedCostMinutes() != 0 || min != 0) {
                        costRefundableString += " + ";
                    }
                    costRefundableString += String.format("%.2f", parking.getEstimatedCost() - cost) + "€";
                }
                cost_refundable.setText(costRefundableString);
                // The extension controls are made visible only for an active parking; the
                // new-parking controls only for a terminated one.
                findViewById(R.id.extensionParkingContainer).setVisibility(View.VISIBLE);
            }
            else {
                // Terminated layout: the countdown is hidden, and the icons, backgrounds and text
                // colours switch to grey and black.
                remainingTime.setVisibility(View.GONE);
                ((ImageView)this.findViewById(R.id.calendar_icon)).setImageResource(R.drawable.calendar_gray);
                ((ImageView)this.findViewById(R.id.address_icon)).setImageResource(R.drawable.pin_gray);
                ((ImageView)this.findViewById(R.id.vehicle_icon)).setImageResource(R.drawable.crnlg_veicolo_sosra_terminata);
                this.findViewById(R.id.container_info).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.background_zone_grey));
                this.findViewById(R.id.container_time).setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.background_zone_border_grey));
                status.setTextColor(ContextCompat.getColor(this, R.color.black));
                duration.setTextColor(ContextCompat.getColor(this, R.color.black));
                zoneCode.setTextColor(ContextCompat.getColor(this, R.color.dark_grey));
                zoneName.setTextColor(ContextCompat.getColor(this, R.color.black));
                cost_per_minute.setTextColor(ContextCompat.getColor(this, R.color.black));
                vehicle_name.setTextColor(ContextCompat.getColor(this, R.color.black));
                address.setTextColor(ContextCompat.getColor(this, R.color.black));
                date.setTextColor(ContextCompat.getColor(this, R.color.black));
                ((TextView)this.findViewById(R.id.mins)).setTextColor(ContextCompat.getColor(this, R.color.black));
                findViewById(R.id.newParkingContainer).setVisibility(View.VISIBLE);


                String totalCostExpectedString = ParkingDetailActivity.this.getString(R.string.total_cost_expected) + ": ";
                String costConsumedString = ParkingDetailActivity.this.getString(R.string.cost_consumed) + ": ";
                // A terminated parking uses the "refunded" label in place of "refundable", because
                // its figures are final.
                String costRefundableString = ParkingDetailActivity.this.getString(R.string.cost_refunded) + ": ";

                // The consumed figures come from the actual cost and actual minutes stored on the
                // record, not from a live calculation.
                Float cost = parking.getActualCost();
                int min = parking.getActualCostMinutes();

                if (parking.getEstimatedCostMinutes() != 0) {
                    totalCostExpectedString += setTime(TimeUnit.MINUTES.toMillis(parking.getEstimatedCostMinutes()));
                }
                if (parking.getEstimatedCost() != 0) {
                    if (parking.getEstimatedCostMinutes() != 0) {
                        totalCostExpectedString += " + ";
                    }
                    totalCostExpectedString += String.format("%.2f", parking.getEstimatedCost()) + "€";
                }
                total_cost_expected.setText(totalCostExpectedString);


                if (min != 0) {
                    costConsumedString += setTime(TimeUnit.MINUTES.toMillis(min));
                }
                if (cost != 0) {
                    if (min != 0) {
                        costConsumedString += " + ";
                    }
                    costConsumedString += String.format("%.2f", cost) + "€";
                }
                cost_consumed.setText(costConsumedString);


                // Refunded = prepaid minus actual for both minutes and money. For example, 60
                // prepaid minutes with 45 actual shows 15 min.
                if (parking.getEstimatedCostMinutes() != 0 || min != 0) {
                    costRefundableString += setTime(TimeUnit.MINUTES.toMillis(parking.getEstimatedCostMinutes() - min));
                }
                if (parking.getEstimatedCost() != 0 || cost != 0) {
                    if (parking.getEstimatedCostMinutes() != 0 || min != 0) {
                        costRefundableString += " + ";
                    }
                    costRefundableString += String.format("%.2f", parking.getEstimatedCost() - cost) + "€";
                }
                cost_refundable.setText(costRefundableString);

                statusString = this.getString(R.string.status_terminated);
            }
            status.setText(statusString);
            // Start and end are epoch seconds; the difference is truncated to whole minutes. 5400
            // s shows 90, and 5459 s also shows 90.
            duration.setText(String.valueOf(TimeUnit.SECONDS.toMinutes(parking.getEndDate() - parking.getStartDate())));
            zoneCode.setText(parking.getParkingZone().getCode());
            zoneName.setText(parking.getParkingZone().getName());
            vehicle_name.setText(parking.getVehicle().getName());
            address.setText(parking.getAddress());
            // The date shown is the day of the end time. All three use the device's default time
            // zone and locale.
            date.setText(this.formatDate(new Date(TimeUnit.SECONDS.toMillis(parking.getEndDate())), "dd/MM/yy"));
            from.setText(this.formatDate(new Date(TimeUnit.SECONDS.toMillis(parking.getStartDate())), "HH:mm"));
            to.setText(this.formatDate(new Date(TimeUnit.SECONDS.toMillis(parking.getEndDate())), "HH:mm"));
            Button stopParking = (Button) this.findViewById(R.id.stop_parking);
            Button newParking = (Button) this.findViewById(R.id.new_parking);
            Button requestReceipt = (Button) this.findViewById(R.id.request_receipt);
            Button extensionParking = (Button) this.findViewById(R.id.extension_parking);


            // Logs the stop request with the parking id, then asks for confirmation before
            // anything is sent.
            stopParking.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsUtils.logAnalyticsEvent(ParkingDetailActivity.this, "parking",
                            "stopParking", "stopParking/" + parking.getId());
                    ParkingDetailActivity.this.showTerminateConfirm(parking);
                }
            });

            // Logs the receipt request, then opens a confirmation dialog that performs the call.
            requestReceipt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AnalyticsUtils.logAnalyticsEvent(ParkingDetailActivity.this, "parking",
                            "invoiceRequest", "invoiceRequest/" + parking.getId());
                    ParkingDetailActivity.this.showInvoiceConfirm(parking.getId());
                }
            });


            // Starts a new session prefilled from this one: same position, address, zone and
            // vehicle.
            newParking.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Refused while any parking is active, not only this one.
                    if (DatabaseManager.getActiveParking() != null) {
                        Toast.makeText(ParkingDetailActivity.this, getString(R.string.cannot_activate_multiple_parking), Toast.LENGTH_SHORT).show();
                    } else {
                        AnalyticsUtils.logAnalyticsEvent(ParkingDetailActivity.this, "parking",
                                "restartParking", "restartParking");
                        progress = ProgressDialog.show(ParkingDetailActivity.this, null, getString(R.string.loading), true, true);
                        // Asks the service how many free minutes remain for this vehicle in this
                        // zone before handing over to the main screen.
                        new ResidueParkingTimeInteractor().getResidueParkingTime(ParkingDetailActivity.this, parking.getVehicle(), parking.getParkingZone(), new OnResidueParkingTimeReadyCallback.OnResidueParkingTimeReady() {
                            @Override
                            public void OnResidueParkingTimeSuccess(int freeMinutes) {
                                // If the screen is already finishing, it returns without
                                // dismissing the progress dialog or navigating.
                                if(isFinishing()){
                                    return;
                                }
                                progress.dismiss();
                                // The shared singleton carries the prefilled data to MainActivity,
                                // which is opened next.
                                AddressDataSingleton currentData = AddressDataSingleton.getInstance();
                                currentData.setPosition(new LatLng(parking.getLatitude(), parking.getLongitude()));
                                currentData.setAddress(parking.getAddress());
                                currentData.setZone(parking.getParkingZone());
                                currentData.setVehicle(parking.getVehicle());
                                currentData.setFreeMinutes(freeMinutes);
                                Intent i = new Intent(ParkingDetailActivity.this, MainActivity.class);
                                i.putExtra("com.posytron.atam.to.parking", true);
                                Bundle bundle = getIntent().getExtras();
                                // Here the presence of the from.map key alone is enough to forward
                                // it; its boolean value is not read.
                                if (bundle != null && bundle.containsKey("com.posytron.atam.from.map")) {
                                    i.putExtra("com.posytron.atam.from.map", true);
                                }
                                // Requests page index 2 of the main screen's parking flow, in
                                // addition to the to.parking flag.
                                i.putExtra("com.posytron.atam.to.parking_page", 2);
                                // Marks the session's vehicle active and makes it the favourite,
                                // so the new-parking flow starts with it selected.
                                Vehicles vehicle = AtamApplication.getDaoSession().getVehiclesDao().load(parking.getVehicleId());
                                vehicle.setStatus("active");
                                AtamApplication.getDaoSession().getVehiclesDao().update(vehicle);
                                SharedPreference.setFavoriteVehicle(parking.getVehicleId());
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ParkingDetailActivity.this.startActivity(i);
                            }

                            @Override
                            public void OnResidueParkingTimeError(String error) {
                                // A null error from the service is replaced by the generic error
                                // text before the toast is shown.
                                progress.dismiss();
                                if (error == null) {
                                    error = getString(R.string.error);
                                }
                                Toast.makeText(ParkingDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });



            // Extends the active session by going to the parking flow with the same prefilled
            // data. Unlike the new-parking button, it sets no page index and does not touch the
            // vehicle.
            extensionParking.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    progress = ProgressDialog.show(ParkingDetailActivity.this, null, getString(R.string.loading), true, true);
                    new ResidueParkingTimeInteractor().getResidueParkingTime(ParkingDetailActivity.this, parking.getVehicle(), parking.getParkingZone(), new OnResidueParkingTimeReadyCallback.OnResidueParkingTimeReady() {
                        @Override
                        public void OnResidueParkingTimeSuccess(int freeMinutes) {
                            // Only the dismiss is skipped when finishing; the singleton is still
                            // filled and MainActivity is still started.
                            if(!isFinishing()) {
                                progress.dismiss();
                            }
                            AddressDataSingleton currentData = AddressDataSingleton.getInstance();
                            currentData.setPosition(new LatLng(parking.getLatitude(), parking.getLongitude()));
                            currentData.setAddress(parking.getAddress());
                            currentData.setZone(parking.getParkingZone());
                            currentData.setVehicle(parking.getVehicle());
                            currentData.setFreeMinutes(freeMinutes);
                            Intent i = new Intent(ParkingDetailActivity.this, MainActivity.class);
                            i.putExtra("com.posytron.atam.to.parking", true);
                            Bundle bundle = getIntent().getExtras();
                            if (bundle != null && bundle.containsKey("com.posytron.atam.from.map")) {
                                i.putExtra("com.posytron.atam.from.map", true);
                            }
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ParkingDetailActivity.this.startActivity(i);
                        }

                        @Override
                        public void OnResidueParkingTimeError(String error) {
                            progress.dismiss();
                            if (error == null) {
                                error = getString(R.string.error);
                            }
                            Toast.makeText(ParkingDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }


    /**
     * Up navigation closes this screen and, when the launch extras name an origin, also opens
     * MainActivity at the matching place. Other items go to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                Bundle extras = this.getIntent().getExtras();
                // The outer check tests only key presence. If the key is present but false,
                // MainActivity is opened with no routing extra.
                if (extras != null && (extras.containsKey("com.posytron.atam.from_new_parking")|| extras.containsKey("com.posytron.atam.from.map"))) {
                    Intent i = new Intent(this, MainActivity.class);
                    // from_new_parking true routes MainActivity to its parking menu; otherwise
                    // from.map true is passed on.
                    if(extras.containsKey("com.posytron.atam.from_new_parking") && extras.getBoolean("com.posytron.atam.from_new_parking")){
                        i.putExtra("com.posytron.atam.to.parking_menu", true);
                    }else if (extras.containsKey("com.posytron.atam.from.map") && extras.getBoolean("com.posytron.atam.from.map")) {
                        i.putExtra("com.posytron.atam.from.map", true);
                    }
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(i);
                }
                // Without an origin key, only finish runs, so whatever screen lies beneath in the
                // back stack is shown.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does the same as up navigation, with the same routing rules. finish is called in place of
     * the default back handling.
     */
    public void onBackPressed() {
        this.finish();
        Bundle extras = this.getIntent().getExtras();
        if(extras != null && (extras.containsKey("com.posytron.atam.from_new_parking") || extras.containsKey("com.posytron.atam.from.map"))) {
            Intent i = new Intent(this, MainActivity.class);
            if(extras.containsKey("com.posytron.atam.from_new_parking") && extras.getBoolean("com.posytron.atam.from_new_parking")){
                i.putExtra("com.posytron.atam.to.parking_menu", true);
            }else if (extras.containsKey("com.posytron.atam.from.map") && extras.getBoolean("com.posytron.atam.from.map")) {
                i.putExtra("com.posytron.atam.from.map", true);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(i);
        }

    }

    /**
     * Returns the parking id from the launch extras, or 0 when the extras or the key are missing.
     */
    private long getDataFromExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null && extras.containsKey("com.posytron.atam.parking_id")) {
            return extras.getLong("com.posytron.atam.parking_id");
        }
        return 0L;
    }

    /**
     * Builds a new formatter on each call, using the default locale and time zone; the pattern
     * comes from the caller.
     */
    private String formatDate(Date date, String format) {
        SimpleDateFormat fmt = new SimpleDateFormat(format);
        return fmt.format(date);
    }

    // Splits the parking over the zone's payment periods up to now; prepaid minutes are used up before money.
    private HashMap<String, Float> calculateCostExpected(Parking parking) {


        // firstPeriodID and lastPeriodID bound the range of period indexes that are billed. Both
        // stay 0 if no period contains the parking start or the current time.
        int firstPeriodID = 0;
        int lastPeriodID = 0;
        // duration is in milliseconds. It is accumulated only from charging periods that contain
        // the current time.
        int duration = 0;
        long currentTime = Calendar.getInstance().getTime().getTime();
        HashMap<String, Float> result = new HashMap();
        // Works on fresh copies of the zone's periods, keyed by list index, so clipping their
        // start and end never alters the zone's own period objects.
        HashMap<Integer, NextPaymentPeriod> NextPaymentPeriods = new HashMap<Integer, NextPaymentPeriod>();
        for (int i = 0; i < parking.getParkingZone().getNextPaymentPeriods().size(); i++) {
            NextPaymentPeriod paymentPeriod = parking.getParkingZone().getNextPaymentPeriods().get(i);
            NextPaymentPeriods.put(i, new NextPaymentPeriod(paymentPeriod.getId(), paymentPeriod.getStartDate(), paymentPeriod.getEndDate(), paymentPeriod.getDescription(), paymentPeriod.getCostPerMinute(), paymentPeriod.getZoneIdForNextPaymentPeriod()));
            // The period that contains the parking start is clipped to begin at that start, and it
            // becomes both the first and, for now, the last billed period.
            if (parking.getStartDate() >= NextPaymentPeriods.get(i).getStartDate() && parking.getStartDate() <= NextPaymentPeriods.get(i).getEndDate()) {
                NextPaymentPeriods.get(i).setStartDate(parking.getStartDate());
                firstPeriodID = i;
                lastPeriodID = i;
            }
            // Times are compared in seconds. The period containing the current moment is clipped
            // to end now and becomes the last billed period.
            if (TimeUnit.MILLISECONDS.toSeconds(currentTime) >= NextPaymentPeriods.get(i).getStartDate() && TimeUnit.MILLISECONDS.toSeconds(currentTime) <= NextPaymentPeriods.get(i).getEndDate()) {
                if (NextPaymentPeriods.get(i).getCostPerMinute() != 0) {
                    // Because the enclosing test already requires now ≤ period end, end is always
                    // the current second here.
                    long end = TimeUnit.MILLISECONDS.toSeconds(currentTime) <= NextPaymentPeriods.get(i).getEndDate() ? TimeUnit.MILLISECONDS.toSeconds(currentTime) : NextPaymentPeriods.get(i).getEndDate();
                    long start = parking.getStartDate() >= NextPaymentPeriods.get(i).getStartDate() ? parking.getStartDate() : NextPaymentPeriods.get(i).getStartDate();
                    // Adds the paid time from max(parking start, period start) to now. Parking
                    // since 09:00 in a period that began at 08:00, with now at 09:07, adds 420 s =
                    // 420000 ms.
                    duration += TimeUnit.SECONDS.toMillis(end - start);
                }
                NextPaymentPeriods.get(i).setEndDate(TimeUnit.MILLISECONDS.toSeconds(currentTime));
                lastPeriodID = i;
            }
        }
        float minuteCost = 0;
        float cost = 0;
        float min = 0;
        // The prepaid allowance in minutes, drawn down period by period as the loop runs.
        int totalMin = parking.getEstimatedCostMinutes();
        int paymentPeriodID = 0;

        // Walks the copied periods and skips any outside the first..last range, so later periods
        // that have not begun are never billed.
        for (HashMap.Entry<Integer, NextPaymentPeriod> entry : NextPaymentPeriods.entrySet()) {
            paymentPeriodID = entry.getKey();
            NextPaymentPeriod paymentPeriod = entry.getValue();
            if (paymentPeriodID >= firstPeriodID && paymentPeriodID <= lastPeriodID) {
                // The clipped length of the period, truncated to whole minutes.
                long periodDurationMin = (TimeUnit.SECONDS.toMinutes(paymentPeriod.getEndDate() - paymentPeriod.getStartDate()));

                // Free periods add neither minutes nor money.
                if (paymentPeriod.getCostPerMinute() != 0) {
                    minuteCost = paymentPeriod.getCostPerMinute();
                    // A period shorter than the remaining allowance is wholly covered by prepaid
                    // minutes.
                    if (periodDurationMin < totalMin) {
                        min += periodDurationMin;
                        totalMin -= periodDurationMin;
                    } else {
                        // Otherwise the rest of the allowance is used and the overflow is charged
                        // at this rate. With 30 prepaid minutes and periods of 20 and 25 min at
                        // 0.02: first period min = 20, 10 left; second min = 30, cost = 15 × 0.02
                        // = 0.30. After this, the allowance is 0, so each later charging period is
                        // billed in full.
                        min += totalMin;
                        cost += (periodDurationMin - totalMin) * minuteCost;
                        totalMin = 0;
                    }
                }
            }

        }
        // expectedMinutes are prepaid minutes consumed, expected is money owed beyond them, and
        // duration is current paid time in ms.
        result.put("expectedMinutes", min);
        result.put("expected", cost);
        result.put("duration", (float) duration);
        // Rate of the last charging period processed, or 0 when none charged; the initial render
        // uses it for the minimum-charge shortfall.
        result.put("lastPaymentPeriodCost", minuteCost);

        return result;
    }

    /**
     * Shows a 360×540 dp confirmation dialog. On confirm, it terminates the parking through the
     * service, stores the returned records and reopens this screen on them.
     */
    @SuppressLint("SetTextI18n")
    private void showTerminateConfirm(Parking parking) {
        LayoutInflater factory = this.getLayoutInflater();
        View contentView = factory.inflate(R.layout.alert_terminated_confirm, null);
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setView(contentView);
        final AlertDialog dialog = ab.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.getWindow().setLayout((int)ActivitiesUtils.convertDpToPixel(360), (int)ActivitiesUtils.convertDpToPixel(540));
        final TextView refund_text = (TextView)contentView.findViewById(R.id.refund_text);
        // The refund text is hidden when the live calculation shows no money owed beyond the
        // prepaid minutes.
        if(calculateCostExpected(parking).get("expected") <= 0){
            refund_text.setVisibility(View.GONE);
        }
        ((Button)contentView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((Button)contentView.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a connection, only a toast is shown and the dialog stays open.
                if (Connectivity.isOnline(ParkingDetailActivity.this)) {
                    TerminateParkingInteractor ti = new TerminateParkingInteractor();
                    progress = ProgressDialog.show(ParkingDetailActivity.this, null, getString(R.string.loading), true, true);
                    // The termination service is called with the parking id; exactly one of the
                    // two callbacks below handles the outcome.
                    ti.terminateParking(ParkingDetailActivity.this, parking.getId(), new OnTerminateParkingReadyCallback.OnTerminateParkingReady() {
                        public void OnTerminateSuccess(Parking terminatedParking) {
                            dialog.dismiss();
                            progress.dismiss();
                            AnalyticsUtils.logAnalyticsEvent(ParkingDetailActivity.this, "parking",
                                    "stopParkingSuccess", "stopParking/" + terminatedParking.getId() + "/success");
                            // Cancels one local notification per stored setting, each with id =
                            // parking id + that setting's missing minutes.
                            List<NotificationSetting> notificationSettings = AtamApplication.getDaoSession().loadAll(NotificationSetting.class);
                            for (NotificationSetting setting : notificationSettings) {
                                LocalNotification.cancelNotification(ParkingDetailActivity.this, terminatedParking.getId() + setting.getMissingMinutes());
                            }
                            // The returned vehicle and zone are saved first, and their ids are
                            // linked onto the parking before the parking itself is replaced in the
                            // store.
                            AtamApplication.getDaoSession().insertOrReplace(terminatedParking.pickVehicle());
                            AtamApplication.getDaoSession().insertOrReplace(terminatedParking.pickZone());
                            terminatedParking.setVehicleId(terminatedParking.pickVehicle().getId());
                            terminatedParking.setParkingZoneId(terminatedParking.pickZone().getId());
                            AtamApplication.getDaoSession().insertOrReplace(terminatedParking);
                            // Reopens this screen on the returned id. Only from_new_parking is
                            // forwarded here; from.map is not.
                            Intent eventIntent = new Intent(ParkingDetailActivity.this, ParkingDetailActivity.class);
                            eventIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Bundle bundle = getIntent().getExtras();
                            if (bundle != null && bundle.containsKey("com.posytron.atam.from_new_parking") && bundle.getBoolean("com.posytron.atam.from_new_parking")) {
                                eventIntent.putExtra("com.posytron.atam.from_new_parking", true);
                            }
                            eventIntent.putExtra("com.posytron.atam.parking_id", terminatedParking.getId());
                            startActivity(eventIntent);
                        }

                        @Override
                        public void OnTerminateServiceError(String error) {
                            // On failure the confirmation dialog stays open so the user can retry.
                            // A null message falls back to the generic error text.
                            progress.dismiss();
                            AnalyticsUtils.logAnalyticsEvent(ParkingDetailActivity.this, "parking",
                                    "stopParkingError", "stopParking/" + parking.getId() + "/error");
                            if (error == null) {
                                error = getString(R.string.error);
                            }
                            Toast.makeText(ParkingDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(ParkingDetailActivity.this, getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same dialog pattern as the stop confirmation, but the call requests a receipt and the result
     * is shown in a message dialog.
     */
    private void showInvoiceConfirm(final long parkingId) {
        LayoutInflater factory = this.getLayoutInflater();
        View contentView = factory.inflate(R.layout.alert_invoice_confirm, null);
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setView(contentView);
        final AlertDialog dialog = ab.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.getWindow().setLayout((int)ActivitiesUtils.convertDpToPixel(360), (int)ActivitiesUtils.convertDpToPixel(540));
        ((Button) contentView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ((Button) contentView.findViewById(R.id.confirm)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Connectivity.isOnline(ParkingDetailActivity.this)) {
                    InvoiceInteractor ti = new InvoiceInteractor();
                    // Unlike the other progress dialogs on this screen, this one shows the app
                    // name as its title.
                    progress = ProgressDialog.show(ParkingDetailActivity.this, ParkingDetailActivity.this.getString(R.string.app_name), ParkingDetailActivity.this.getString(R.string.loading), true, true);
                    ti.getInvoice(ParkingDetailActivity.this, parkingId, new OnInvoiceReadyCallback.OnInvoiceReady() {
                        public void OnInvoiceSuccess(String message) {
                            dialog.dismiss();
                            progress.dismiss();
                            AnalyticsUtils.logAnalyticsEvent(ParkingDetailActivity.this, "parking",
                                    "invoiceRequestSuccess", "invoiceRequestSuccess/" + parkingId + "/success");
                            // The result dialog is shown only if the screen is not finishing,
                            // since it needs a live window.
                            if (!isFinishing()) {
                                showDialog(message);
                            }
                        }

                        @Override
                        public void OnInvoiceServiceError(String error) {
                            // The confirmation dialog stays open after an error; a null message is
                            // replaced by the generic error text.
                            progress.dismiss();
                            AnalyticsUtils.logAnalyticsEvent(ParkingDetailActivity.this, "parking",
                                    "invoiceRequestError", "invoiceRequestError/" + parkingId + "/error");
                            if (error == null) {
                                error = getString(R.string.error);
                            }
                            Toast.makeText(ParkingDetailActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(ParkingDetailActivity.this, getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows a message that can only be closed with its OK button, since cancelling is turned off.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Stops ticking while the screen is hidden; onResume restarts the timer from its full length.
     */
    protected void onPause() {
        super.onPause();
        if (this.count != null) {
            this.count.cancel();
        }
    }

    /**
     * Cancels the timer when the screen is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.count != null) {
            this.count.cancel();
        }
    }

    /**
     * Logs the screen view and restarts the timer if one exists.
     */
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackAnalyticsScreen(ParkingDetailActivity.this, getString(R.string.parking_detail_tracker));

        // Must come before start: restarting resets the timer's remaining value to the full end
        // time, and onTick subtracts this new baseline from it.
        this.currentTime = Calendar.getInstance().getTime().getTime();
        if (this.count != null) {
            this.count.start();
        }
    }

    /**
     * Formats a span as hours and minutes, or as minutes alone.
     */
    @SuppressLint("DefaultLocale")
    private String setTime(long millis) {
        // From one hour upward the form is "Xh YYm": 5400000 ms gives "1h 30m".
        if (TimeUnit.MILLISECONDS.toHours(millis) > 0) {
            return String.format(Locale.getDefault(), "%dh %02dm",
                    TimeUnit.MILLISECONDS.toHours(millis),
                    TimeUnit.MILLISECONDS.toMinutes(millis) % 60);
        } else {
            // Under an hour the minutes are followed by the localized minutes label, so 1200000 ms
            // gives "20 " plus that label. Negative spans also land here and print a negative
            // count.
            return String.format(Locale.getDefault(), "%d " + getString(R.string.mins),
                    TimeUnit.MILLISECONDS.toMinutes(millis));
        }
    }
}
