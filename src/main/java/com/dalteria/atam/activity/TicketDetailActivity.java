/*
 * Shows one wallet ticket taken from the launching intent, choosing the header colour, visible
 * sections, QR image and tap action by matching the wallet's status against a resource array.
 * Tapping the QR either asks for confirmation and posts a validation, or starts a manual
 * revalidation; onResume can also start an automatic revalidation once the last revalidation is
 * older than the ticket's maximum validation age. When a validation returns data or a revalidation
 * succeeds, the ticket and wallet are written through DatabaseManager and this activity is
 * relaunched with the new wallet, so onCreate rebuilds the screen from it. Failed revalidations
 * mark the wallet suspended and store it, and network failures also offer a retry dialog. While an
 * active QR is shown, a countdown runs to the expiry time; when it ends, it stores the wallet as
 * expired and relaunches.
 */
package com.dalteria.atam.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.RevalidateTicketResponse;
import com.dalteria.atam.DTO.ValidateTicketResponse;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Wallet;
import com.dalteria.atam.model.RevalidateTicketModel;
import com.dalteria.atam.model.ScheduleNotification;
import com.dalteria.atam.model.Suspension;
import com.dalteria.atam.model.UserProfile;
import com.dalteria.atam.model.WalletWithScheduleNotification;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.ApiErrorUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.adapters.UserProfile.UserProfileAdapter;
import com.dalteria.atam.utils.adapters.UserProfile.UserProfileItem;
import com.dalteria.atam.utils.local_notification.LocalNotification;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TicketDetailActivity extends AppCompatActivity {

    /**
     * Loading dialog shared by validateTicket and revalidateTicket. Revalidation creates it only
     * when isProgress is true, so its callbacks dismiss it under that same flag.
     */
    ProgressDialog progress;
    /**
     * Countdown to expiry created by startTimer. It is kept here so onDestroy can cancel it and
     * stop it ticking or relaunching after the screen is gone.
     */
    private CountDownTimer timer;
    /**
     * Wallet shown on this screen. The empty instance is replaced in getDataFromExtras when the
     * intent carries one, and every later method reads and updates this field.
     */
    Wallet wallet = new Wallet();
    TextView timeRemaining, last_validation_date, expired_date, qrCodeTxt;
    ImageView qrCode, circle, circleGreen, circleGrey, logo;
    TextView name, price, description, validate_date, validation_date;
    RelativeLayout headerContent;
    LinearLayout validityContent, validationContent, lastValidationContent, expiredContent, timeRemainingContent;
    RecyclerView recycler;
    /**
     * Time and date patterns are joined around the R.string.of text for each timestamp label,
     * hour:minute first and day/month/year second. Both use the device default locale and time
     * zone.
     */
    SimpleDateFormat time = new SimpleDateFormat("HH:mm");
    SimpleDateFormat date = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);

        // Must run before the view setup below, because every label and status branch reads the
        // wallet taken from the extras.
        getDataFromExtras();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow; its press is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        TextView mainTitle = (TextView) findViewById(R.id.main_title);
        mainTitle.setText(getString(R.string.title_activity_ticket_detail));

        headerContent = (RelativeLayout) findViewById(R.id.header_content);
        validityContent = (LinearLayout) findViewById(R.id.validity_content);
        validationContent = (LinearLayout) findViewById(R.id.validation_content);
        lastValidationContent = (LinearLayout) findViewById(R.id.last_validation_content);
        expiredContent = (LinearLayout) findViewById(R.id.expiration_content);
        timeRemainingContent = (LinearLayout) findViewById(R.id.remaining_content);
        timeRemaining = (TextView) findViewById(R.id.time_remaining);
        qrCodeTxt = (TextView) findViewById(R.id.qrCode_text);
        qrCode = (ImageView) findViewById(R.id.qrCode);
        circle = (ImageView) findViewById(R.id.circle);
        circleGrey = (ImageView) findViewById(R.id.circle_grey);
        logo = (ImageView) findViewById(R.id.logo);
        // The logo is loaded with Glide only when the ticket has a non-empty logo value; otherwise
        // the layout's own image stays.
        if(wallet.pickTicket().getLogo() != null && !wallet.pickTicket().getLogo().isEmpty())
            Glide.with(this).load(wallet.pickTicket().getLogo()).into(logo);
        circleGreen = (ImageView) findViewById(R.id.circle_green);
        name = (TextView) findViewById(R.id.ticket_name);
        price = (TextView) findViewById(R.id.ticket_price);
        validate_date = (TextView) findViewById(R.id.validity);
        validation_date = (TextView) findViewById(R.id.validation);
        last_validation_date = (TextView) findViewById(R.id.last_validation);
        expired_date = (TextView) findViewById(R.id.expiration);
        description = (TextView) findViewById(R.id.description);
        recycler = (RecyclerView) findViewById(R.id.user_profile_list);

        name.setText(wallet.pickTicket().getName());
        price.setText(wallet.pickTicket().getPrice());
        // Server timestamps are in seconds, so each is converted to milliseconds before
        // formatting; e.g. 1000 seconds becomes 1 000 000 ms. A label whose timestamp is null
        // keeps its layout text.
        if(wallet.getValidated_at() != null)
        validation_date.setText(time.format(new Date(TimeUnit.SECONDS.toMillis(wallet.getValidated_at())))
                + getString(R.string.of) + date.format(new Date(TimeUnit.SECONDS.toMillis(wallet.getValidated_at()))));
        // The expiry time fills two labels: the validity line, prefixed with the until_to text,
        // and the plain expiration line.
        if(wallet.getExpired_at() != null) {
            validate_date.setText(getString(R.string.until_to) + time.format(new Date(TimeUnit.SECONDS.toMillis(wallet.getExpired_at()))) +
                    getString(R.string.of) + date.format(new Date(TimeUnit.SECONDS.toMillis(wallet.getExpired_at()))));
            expired_date.setText(time.format(new Date(TimeUnit.SECONDS.toMillis(wallet.getExpired_at()))) +
                    getString(R.string.of) + date.format(new Date(TimeUnit.SECONDS.toMillis(wallet.getExpired_at()))));
        }
        if(wallet.getRevalidated_at() != null)
            last_validation_date.setText(time.format(new Date(TimeUnit.SECONDS.toMillis(wallet.getRevalidated_at())))
                + getString(R.string.of) + date.format(new Date(TimeUnit.SECONDS.toMillis(wallet.getRevalidated_at()))));

        // A QR bitmap is drawn from the wallet's code when there is one. A wallet whose code was
        // cleared by a failed revalidation shows the placeholder instead.
        if(wallet.getQr_code()!= null && !wallet.getQr_code().isEmpty())
            qrCode.setImageBitmap(generateQRBitMap(wallet.getQr_code()));
        else
            qrCode.setImageResource(R.drawable.qr_placeholder);
        description.setText(wallet.pickTicket().getDescription());

        // The status is lowercased and compared with the resource array by index, so the order of
        // that array decides which branch each status takes. A status matching none of the first
        // four falls into the final grey branch.
        String[] statuses = getResources().getStringArray(R.array.ticket_status);
        // One header background drawable is recoloured in every branch and then set on the header.
        GradientDrawable gradientDrawable = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.background_header_subscription);
        // First status: no timing or validation details, the ticket's own colour in the header,
        // and a tap on the QR that asks for confirmation before validating.
        if (wallet.getStatus().toLowerCase().equals(statuses[0])) {
            timeRemainingContent.setVisibility(View.INVISIBLE);
            circleGreen.setVisibility(View.VISIBLE);
            validationContent.setVisibility(View.GONE);
            lastValidationContent.setVisibility(View.GONE);
            validityContent.setVisibility(View.GONE);
            expiredContent.setVisibility(View.GONE);
            qrCodeTxt.setVisibility(View.VISIBLE);
            qrCodeTxt.setText(getString(R.string.validate));
            qrCodeTxt.setTextColor(ContextCompat.getColor(this, R.color.info_map_title));
            // The ticket colour string must be in a form Color.parseColor accepts, such as
            // #RRGGBB.
            gradientDrawable.setColor(Color.parseColor(wallet.pickTicket().getColor()));
            headerContent.setBackgroundDrawable(gradientDrawable);
            circle.setVisibility(View.INVISIBLE);
            qrCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirmation dialog, not the tap itself, starts the validation request.
                    showDialog(getString(R.string.validate_message));
                }
            });
        } else if (wallet.getStatus().toLowerCase().equals(statuses[1])) {
            if(wallet.getQr_code() != null && !wallet.getQr_code().isEmpty()) {
                lastValidationContent.setVisibility(View.VISIBLE);
                // Seconds since validation; e.g. a current time of 1 000 100 and validated_at of 1
                // 000 070 give 30.
                long now_date_time_stamp = (new Date().getTime()) / 1000;
                long time_generation = now_date_time_stamp - wallet.getValidated_at();
                int validationFlashDuration = wallet.pickTicket().getEarly_validation_flash_duration();
                // Within the early flash window the ring is drawn red and switched back after the
                // rest of the window; e.g. a 60-second window with 30 seconds elapsed gives a
                // delay of (60 - 30) * 1000 = 30000 ms. Zero or negative elapsed time, or time at
                // or past the window, shows the normal ring at once.
                if (time_generation < wallet.pickTicket().getEarly_validation_flash_duration() && time_generation > 0) {
                    circle.setImageResource(R.drawable.background_red_accent_border);
                    circle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            circle.setImageResource(R.drawable.background_accent_border);
                        }
                    }, (validationFlashDuration - time_generation) * 1000);
                } else {
                    circle.setImageResource(R.drawable.background_accent_border);
                }
                // The remaining-time and last-validation sections become visible only in this
                // active state.
                timeRemainingContent.setVisibility(View.VISIBLE);
                qrCodeTxt.setVisibility(View.INVISIBLE);
                circle.setVisibility(View.VISIBLE);
                expiredContent.setVisibility(View.GONE);
                qrCode.setVisibility(View.VISIBLE);
                qrCode.setAlpha(1f);
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.top_green_ticket));
                headerContent.setBackgroundDrawable(gradientDrawable);
                // The countdown and pulse start only in this branch, so for other statuses timer
                // stays null and onDestroy skips the cancel.
                startTimer(wallet);
                startAnimation(circle);
            } else {
                lastValidationContent.setVisibility(View.GONE);
                timeRemainingContent.setVisibility(View.INVISIBLE);
                circleGreen.setVisibility(View.VISIBLE);
                validationContent.setVisibility(View.GONE);
                validityContent.setVisibility(View.GONE);
                expiredContent.setVisibility(View.GONE);
                qrCodeTxt.setVisibility(View.VISIBLE);
                qrCodeTxt.setText(getString(R.string.revalidate));
                qrCodeTxt.setTextColor(ContextCompat.getColor(this, R.color.info_map_title));
                gradientDrawable.setColor(ContextCompat.getColor(this, R.color.top_green_ticket));
                headerContent.setBackgroundDrawable(gradientDrawable);
                circle.setVisibility(View.INVISIBLE);
                // Manual revalidation logs an analytics click, then sends the wallet's suspension
                // time along with the manual typology and shows the loading dialog.
                qrCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsUtils.logAnalyticsEvent(TicketDetailActivity.this, "ticket", "click", "revalidate");
                        String endpoint = String.format("api/v2/wallet/%s/revalidate", wallet.getId());
                        revalidateTicket(endpoint, getString(R.string.manual_typology), wallet.getSuspended_at(), true);
                    }
                });
            }
        } else if (wallet.getStatus().toLowerCase().equals(statuses[2])) {
            lastValidationContent.setVisibility(View.GONE);
            validityContent.setVisibility(View.VISIBLE);
            expiredContent.setVisibility(View.GONE);
            qrCodeTxt.setVisibility(View.VISIBLE);
            qrCodeTxt.setText(R.string.in_other_device);
            qrCode.setVisibility(View.VISIBLE);
            circleGrey.setVisibility(View.VISIBLE);
            gradientDrawable.setColor(ContextCompat.getColor(this, R.color.top_grey_ticket));
            headerContent.setBackgroundDrawable(gradientDrawable);
        }else if (wallet.getStatus().toLowerCase().equals(statuses[3])) {
            lastValidationContent.setVisibility(View.GONE);
            expiredContent.setVisibility(View.GONE);
            validityContent.setVisibility(View.VISIBLE);
            timeRemainingContent.setVisibility(View.INVISIBLE);
            qrCodeTxt.setVisibility(View.VISIBLE);
            qrCodeTxt.setText(R.string.not_usable_today);
            qrCodeTxt.setVisibility(View.VISIBLE);
            qrCode.setImageResource(R.drawable.qr_placeholder);
            qrCode.setVisibility(View.VISIBLE);
            circleGrey.setVisibility(View.VISIBLE);
            gradientDrawable.setColor(ContextCompat.getColor(this, R.color.top_grey_ticket));
            headerContent.setBackgroundDrawable(gradientDrawable);
        }else {
            lastValidationContent.setVisibility(View.GONE);
            timeRemainingContent.setVisibility(View.INVISIBLE);
            qrCodeTxt.setVisibility(View.INVISIBLE);
            qrCode.setVisibility(View.VISIBLE);
            qrCode.setAlpha(1f);
            validityContent.setVisibility(View.GONE);
            circleGrey.setVisibility(View.VISIBLE);
            gradientDrawable.setColor(ContextCompat.getColor(this, R.color.top_grey_ticket));
            headerContent.setBackgroundDrawable(gradientDrawable);
        }

        // Only tickets whose typology equals the season_ticket string, ignoring case, show the
        // holder's profile list.
        if (wallet.pickTicket().getTypology().toLowerCase().equals(getString(R.string.season_ticket).toLowerCase()))
            setupRecycler(SharedPreference.getUserProfile());
    }

    /**
     * The up arrow opens MainActivity with the tickets flag set. FLAG_ACTIVITY_CLEAR_TOP removes
     * the activities above an existing MainActivity in the task instead of stacking a new one on
     * top.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                Intent i = new Intent(this, MainActivity.class);
                i.putExtra("com.posytron.atam.to.tickets", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default wallet with the serialized one from the launching intent. Without
     * extras or without that key, the empty default wallet stays.
     */
    private void getDataFromExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("com.posytron.atam.wallet"))
                wallet = (Wallet) extras.getSerializable("com.posytron.atam.wallet");
        }
    }

    /**
     * Message dialog with a single OK that only closes it; used for errors the server reports
     * during validation.
     */
    private void showError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Confirmation dialog for validation. OK first checks connectivity, then either logs analytics
     * and sends the validate request for this wallet's id, or shows a no-connection toast. The
     * negative button only closes the dialog.
     */
    private void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Connectivity.isOnline(TicketDetailActivity.this)) {
                            AnalyticsUtils.logAnalyticsEvent(TicketDetailActivity.this, "ticket", "ticketDetailValidation", "ticketDetailValidation/" + wallet.pickTicket().getId());
                            String endpoint = String.format("api/v2/wallet/%s/validate", wallet.getId());
                            validateTicket(endpoint);
                        } else {
                            Toast.makeText(TicketDetailActivity.this, getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.ko),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Retry dialog after a revalidation fails or cannot be attempted. When online, OK retries a
     * manual revalidation carrying the wallet's suspension time; when offline, it closes the
     * screen. There is no negative button.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Connectivity.isOnline(TicketDetailActivity.this)) {
                            dialog.dismiss();
                            String endpoint = String.format("api/v2/wallet/%s/revalidate", wallet.getId());
                            revalidateTicket(endpoint, getString(R.string.manual_typology), wallet.getSuspended_at(), true);
                        } else {
                            dialog.dismiss();
                            finish();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Plays the fade animation on the given view and restarts it from onAnimationEnd, giving a
     * continuous pulse on the ring around an active QR.
     */
    private void startAnimation(final ImageView image) {
        final Animation animation = AnimationUtils.loadAnimation(TicketDetailActivity.this, R.anim.fade_in_fade_out);
        image.startAnimation(animation);
        // Restart the animation every time it ends, so it loops
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                image.startAnimation(animation);
            }
        });

    }

    /**
     * The duration is the expiry in milliseconds minus the current time, ticking every second;
     * e.g. an expiry two hours ahead gives 7 200 000 ms. The parameter shadows the field, and
     * onFinish updates this same parameter object.
     */
    private void startTimer(Wallet wallet) {
        long till_time = TimeUnit.SECONDS.toMillis(wallet.getExpired_at());
        long now_date_time_stamp = (new Date().getTime()); // in millisecond
        long time_generation = till_time - now_date_time_stamp;

        timer = new CountDownTimer(time_generation, 1000) {

            public void onTick(long millisUntilFinished) {

                String timeCounter = "";
                // Days are shown on their own; e.g. 3 days and 5 hours left gives " 03 " plus the
                // days label. With exactly one whole day left, the singular label is used.
                if (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) > 0) {
                    String labelDays = "";
                    if (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) > 1)
                        labelDays = getString(R.string.days);
                    else
                        labelDays = getString(R.string.day);
                    timeCounter = String.format(Locale.getDefault(),
                            " %02d " + labelDays,
                            TimeUnit.MILLISECONDS.toDays(millisUntilFinished));

                } else if (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) > 0) {
                    String labelHours = "";
                    if (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) > 1)
                        labelHours = getString(R.string.hours);
                    else
                        labelHours = getString(R.string.hour);
                    timeCounter = String.format(Locale.getDefault(),
                            " %02d " + labelHours + " e %02d " + getString(R.string.mins),
                            TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
                } else {
                    // Under an hour, only whole minutes are shown while more than one is left;
                    // e.g. 150 seconds gives " 02 " mins. From 119 seconds down, minutes and
                    // seconds are shown; e.g. 100 seconds gives " 01 " mins " e 40 " secs.
                    if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) > 1) {
                        timeCounter = String.format(Locale.getDefault(),
                                " %02d " + getString(R.string.mins),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                    } else {
                        timeCounter = String.format(Locale.getDefault(),
                                " %02d " + getString(R.string.mins) + " e %02d " + getString(R.string.secs),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                    }
                }

                timeRemaining.setText(timeCounter);
            }

            // At zero, the wallet is stored with the expired status string and the screen
            // relaunches with it, so onCreate rebuilds for the new status.
            public void onFinish() {
                wallet.setStatus(getString(R.string.expired));
                DatabaseManager.insertOrUpdateWallet(wallet);

                Intent intent = new Intent(TicketDetailActivity.this, TicketDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.posytron.atam.wallet", wallet);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        }.start();

    }

    /**
     * Shows an indeterminate, cancelable loading dialog and sends the validate call
     * asynchronously; the callback decides what happens next from the response.
     */
    private void validateTicket(String endpoint) {
        progress = ProgressDialog.show(TicketDetailActivity.this, getString(R.string.app_name), getString(R.string.loading), true, true);
        ApiService service = ServiceGenerator.createService(ApiService.class);
        Call<ValidateTicketResponse> call = service.validateTicket(endpoint);
        call.enqueue(new Callback<ValidateTicketResponse>() {
            @Override
            public void onResponse(Call<ValidateTicketResponse> call, Response<ValidateTicketResponse> response) {
                // A successful HTTP response can still carry either data or an error message in
                // its body, and each case is handled separately.
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        AnalyticsUtils.logAnalyticsEvent(TicketDetailActivity.this, "ticket", "ticketDetailValidationSuccess", "ticketDetailValidation" + wallet.pickTicket().getId() + "/success");
                        // From here on, wallet names the server's response object, not the
                        // activity field; the analytics call above still uses the field.
                        WalletWithScheduleNotification wallet = response.body().getData();
                        ArrayList<ScheduleNotification> sn = wallet.getSchedule_notification();
                        // Returned notification schedules are handed to LocalNotification and then
                        // removed from the response object.
                        if (sn != null) {
                            LocalNotification.scheduledNotification(TicketDetailActivity.this, sn);
                            wallet.setSchedule_notification(null);
                        }
                        // The response is copied field by field into a plain Wallet, which is then
                        // stored and passed to the relaunched screen.
                        Wallet myWallet = new Wallet();
                        myWallet.setId(wallet.getId());
                        myWallet.setUser_id(wallet.getUser_id());
                        myWallet.setStatus(wallet.getStatus());
                        myWallet.setOrder_id(wallet.getOrder_id());
                        myWallet.setQr_code(wallet.getQr_code());
                        myWallet.setValidator_udid(wallet.getValidator_udid());
                        myWallet.setPurchased_at(wallet.getPurchased_at());
                        myWallet.setValidated_at(wallet.getValidated_at());
                        myWallet.setExpired_at(wallet.getExpired_at());
                        myWallet.setSuspended_at(wallet.getSuspended_at());
                        myWallet.setTicketId(wallet.pickTicket().getId());
                        myWallet.setTicket(wallet.pickTicket());
                        // The validation time also serves as the first revalidation time, so
                        // onResume measures the maximum validation age from the moment of
                        // validation.
                        myWallet.setRevalidated_at(wallet.getValidated_at());

                        // The ticket is stored before the wallet that refers to it.
                        DatabaseManager.insertOrUpdateTicket(myWallet.pickTicket());
                        DatabaseManager.insertOrUpdateWallet(myWallet);
                        // The loading dialog is closed before this screen relaunches with the
                        // stored wallet.
                        progress.dismiss();
                        Intent intent = new Intent(TicketDetailActivity.this, TicketDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("com.posytron.atam.wallet", myWallet);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else if (response.body().getError() != null) {
                        AnalyticsUtils.logAnalyticsEvent(TicketDetailActivity.this, "ticket", "ticketDetailValidationError", "ticketDetailValidation/" + wallet.pickTicket().getId() + "/error");
                        progress.dismiss();
                        String message = response.body().getError();
                        showError(message);
                    } else {
                        progress.dismiss();
                        Toast.makeText(TicketDetailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else if (response.errorBody() != null) {
                    progress.dismiss();
                    AnalyticsUtils.logAnalyticsEvent(TicketDetailActivity.this, "ticket", "ticketDetailValidationError", "ticketDetailValidation/" + wallet.pickTicket().getId() + "/error");
                    ErrorResponse error = ApiErrorUtils.parseError(response);
                    switch (response.code()) {
                        case 401: {
                            ApiErrorUtils.forceLogout(TicketDetailActivity.this);
                            break;
                        }
                        case 412: {
                            ApiErrorUtils.showDialog(TicketDetailActivity.this, error.getError());
                            break;
                        }
                        default:
                            showError(error.getError());
                    }
                } else {
                    progress.dismiss();
                    Toast.makeText(TicketDetailActivity.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                }
            }

            // On a network or conversion failure, the dialog is closed, the throwable is logged
            // and the generic error toast is shown.
            @Override
            public void onFailure(Call<ValidateTicketResponse> call, Throwable t) {
                progress.dismiss();
                Log.d("onFailure", t.toString());
                Toast.makeText(TicketDetailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Encodes the text as a 512 by 512 QR bitmap. An encoding failure is printed and yields null,
     * and setImageBitmap(null) then leaves the ImageView empty.
     */
    private Bitmap generateQRBitMap(String id) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(id, BarcodeFormat.QR_CODE, 512, 512);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a timestamp string in seconds into day/month/year. Null, empty or unparsable input
     * returns null; e.g. "abc" fails parseLong, date stays null and null is returned.
     */
    private String getDate(String timestamp) {
        if (timestamp != null && !timestamp.isEmpty()) {
            Date date = null;
            try {
                date = new Date(Long.parseLong(timestamp) * 1000);
            } catch (Exception e) {
            }
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            if (date != null) {
                return formatter.format(date);
            }
        }
        return null;
    }

    /**
     * Fills the profile list with label and value pairs matched by index. Labels come from
     * resources; values are the first name, last name and formatted birth date, or three empty
     * strings when no profile is stored.
     */
    private void setupRecycler(UserProfile userProfile) {
        String[] keys = getResources().getStringArray(R.array.user_profile_labels_season_ticket);
        String[] values = new String[]{"", "", ""};
        if (userProfile != null) {
            values = new String[]{
                    userProfile.getFirstname(),
                    userProfile.getLastname(),
                    getDate(userProfile.getBirthdate()),
            };
        }
        List<UserProfileItem> items = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            UserProfileItem item = new UserProfileItem();
            item.setKey(keys[i]);
            item.setValue(values[i]);
            items.add(item);
        }
        // The layout manager, item animator and a new adapter are set on the list each time this
        // runs.
        recycler.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        final UserProfileAdapter adapter = new UserProfileAdapter(this, items);
        recycler.setAdapter(adapter);
    }

    /**
     * Each time the screen comes to the front, it logs the screen view and checks how long ago an
     * active wallet was last revalidated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackAnalyticsScreen(this, "ticketDetail/" + wallet.pickTicket().getId());
        // The check applies only when the lowercased status equals the in_use_by_you string and a
        // QR code is present.
        if (wallet.getStatus().toLowerCase().equals(getString(R.string.in_use_by_you)) && wallet.getQr_code() != null && !wallet.getQr_code().isEmpty()) {
            long now_date_time_stamp = (new Date().getTime()) / 1000; //seconds
            // With no revalidation time yet, the current time is stored as the starting point and
            // no request is made.
            if (wallet.getRevalidated_at() == null) {
                wallet.setRevalidated_at(now_date_time_stamp);
                DatabaseManager.insertOrUpdateWallet(wallet);
            } else {
                // Age in seconds since the last revalidation; e.g. with max_validation_age 300, a
                // revalidation 400 seconds ago triggers a request, while exactly 300 seconds does
                // not.
                long time_generation = now_date_time_stamp - wallet.getRevalidated_at();
                if (time_generation > wallet.pickTicket().getMax_validation_age()) {
                    // Online, an automatic revalidation runs with no suspension time and no
                    // loading dialog. Offline, the QR is dropped, the wallet is marked suspended
                    // now and stored, and the retry dialog appears.
                    if (Connectivity.isOnline(this)) {
                        String endpoint = String.format("api/v2/wallet/%s/revalidate", wallet.getId());
                        revalidateTicket(endpoint, getString(R.string.auto_typology), false);
                    } else {
                        wallet.setQr_code(null);
                        wallet.setSuspended_at(new Date().getTime() / 1000);
                        DatabaseManager.insertOrUpdateWallet(wallet);
                        showErrorDialog(getString(R.string.revalidate_error));
                    }
                }
            }
        }
    }

    /**
     * Cancelling the countdown stops onFinish from storing and relaunching after this screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Short form used for automatic revalidation. It passes no suspension time, so the request
     * body carries only the typology.
     */
    private void revalidateTicket(String endpoint, String typology, boolean isProgress) {
        revalidateTicket(endpoint, typology, null, isProgress);
    }

    /**
     * Shared revalidation flow. Analytics events are named manual or automatic by comparing the
     * typology with manual_typology. A non-null suspension time selects the request with a
     * RevalidateTicketModel body; otherwise the typology-only request is sent.
     */
    private void revalidateTicket(String endpoint, String typology, Long suspension, final Boolean isProgress) {
        String managed = "autoRevalidate/" + wallet.pickTicket().getId();
        String event = "autoRevalidate";
        if (typology.equals(getString(R.string.manual_typology))) {
            managed = "manualRevalidate/" + wallet.pickTicket().getId();
            event = "manualRevalidate";
        }
        AnalyticsUtils.logAnalyticsEvent(TicketDetailActivity.this, "ticket", event, managed);
        if (isProgress)
            progress = ProgressDialog.show(TicketDetailActivity.this, getString(R.string.app_name), getString(R.string.loading), true, true);

        ApiService service = ServiceGenerator.createService(ApiService.class);
        Call<RevalidateTicketResponse> call;
        if (suspension != null) {
            RevalidateTicketModel revalidateTicketModel = new RevalidateTicketModel();
            revalidateTicketModel.setTypology(typology);
            revalidateTicketModel.setSuspension(new Suspension(suspension));
            call = service.revalidateTicket(endpoint, revalidateTicketModel);
        } else
            call = service.revalidateTicket(endpoint, typology);
        call.enqueue(new Callback<RevalidateTicketResponse>() {
            @Override
            public void onResponse(Call<RevalidateTicketResponse> call, Response<RevalidateTicketResponse> response) {
                // The dialog exists only when isProgress was true, so it is dismissed under the
                // same condition.
                if (isProgress)
                    progress.dismiss();
                if (response.isSuccessful()) {
                    String managed = "autoRevalidate/" + wallet.pickTicket().getId() + "success";
                    String event = "autoRevalidateSuccess";
                    if (typology.equals(getString(R.string.manual_typology))) {
                        managed = "manualRevalidate/" + wallet.pickTicket().getId() + "success";
                        event = "manualRevalidateSuccess";
                    }
                    AnalyticsUtils.logAnalyticsEvent(TicketDetailActivity.this, "ticket", event, managed);
                    // On success, the server wallet replaces the shown one. Its ticket id is
                    // copied from its ticket, its revalidation time is set to now in seconds, and
                    // its suspension is cleared. Ticket and wallet are stored before the screen
                    // relaunches with it.
                    Wallet wallet = response.body().getData();
                    wallet.setTicketId(wallet.pickTicket().getId());
                    wallet.setRevalidated_at(new Date().getTime() / 1000);
                    wallet.setSuspended_at(null);
                    DatabaseManager.insertOrUpdateTicket(wallet.pickTicket());
                    DatabaseManager.insertOrUpdateWallet(wallet);
                    Intent intent = new Intent(TicketDetailActivity.this, TicketDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("com.posytron.atam.wallet", wallet);
                    intent.putExtras(bundle);
                    TicketDetailActivity.this.startActivity(intent);

                } else if (response.errorBody() != null) {
                    String managed = "autoRevalidate/" + wallet.pickTicket().getId() + "error";
                    String event = "autoRevalidateError";
                    if (typology.equals(getString(R.string.manual_typology))) {
                        managed = "manualRevalidate/" + wallet.pickTicket().getId() + "error";
                        event = "manualRevalidateError";
                    }
                    AnalyticsUtils.logAnalyticsEvent(TicketDetailActivity.this, "ticket", event, managed);
                    wallet.setQr_code(null);
                    wallet.setSuspended_at(new Date().getTime() / 1000);
                    DatabaseManager.insertOrUpdateWallet(wallet);
                    ErrorResponse error = ApiErrorUtils.parseError(response);
                    // A 401 forces a logout, a 412 shows the server message through ApiErrorUtils,
                    // and other codes show a generic toast.
                    switch (response.code()) {
                        case 401: {
                            ApiErrorUtils.forceLogout(TicketDetailActivity.this);
                            break;
                        }
                        case 412: {
                            ApiErrorUtils.showDialog(TicketDetailActivity.this, error.getError());
                            break;
                        }
                        default:
                            Toast.makeText(TicketDetailActivity.this, getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    wallet.setQr_code(null);
                    wallet.setSuspended_at(new Date().getTime() / 1000);
                    DatabaseManager.insertOrUpdateWallet(wallet);
                    Toast.makeText(TicketDetailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            // A network failure keeps the QR but marks the wallet suspended now and stores it. It
            // then offers the retry dialog unless the activity is already finishing.
            @Override
            public void onFailure(Call<RevalidateTicketResponse> call, Throwable t) {
                if (isProgress)
                    progress.dismiss();
                Log.d("onFailure", t.toString());
                wallet.setSuspended_at(new Date().getTime() / 1000);
                DatabaseManager.insertOrUpdateWallet(wallet);
                if (!isFinishing())
                    showErrorDialog(getString(R.string.revalidate_error));
            }
        });
    }

    /**
     * Back opens MainActivity with the tickets flag and FLAG_ACTIVITY_CLEAR_TOP, in place of the
     * default back handling.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("com.posytron.atam.to.tickets", true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
