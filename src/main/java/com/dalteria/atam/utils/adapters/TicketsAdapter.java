/*
 * Binds a list of Wallet entries to ticket rows in a RecyclerView and styles each row by matching
 * its lowercased status against the entries of R.array.ticket_status. Rows in the first status get
 * a validate button: it opens a confirmation dialog (showDialog), and when the device is online
 * that dialog calls validateTicket, which stores the returned wallet and ticket through
 * DatabaseManager and relaunches MainActivity on the tickets view. Rows in the second status that
 * have a QR code get a per-holder CountDownTimer running to the expiry time, plus a looping fade
 * on the circle. That timer is cancelled on rebind and on recycle; when it finishes it marks the
 * wallet expired, saves it and relaunches MainActivity. The context passed in must be an Activity,
 * and progress holds the loading dialog that each request outcome dismisses.
 */
package com.dalteria.atam.utils.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.ValidateTicketResponse;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.TicketDetailActivity;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.Wallet;
import com.dalteria.atam.model.ScheduleNotification;
import com.dalteria.atam.model.WalletWithScheduleNotification;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.ApiErrorUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.local_notification.LocalNotification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Response;

public class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.ViewHolder> {

    /**
     * Held by reference; getItemCount and onBindViewHolder read it by position, so changes to the
     * list show only after the adapter is notified.
     */
    private List<Wallet> wallets;
    Context context;
    /**
     * Loading dialog of the latest validateTicket call; every response and failure branch of that
     * request dismisses it.
     */
    ProgressDialog progress;
    /**
     * Loaded once and shared by every row's circle, so startAnimation replaces its listener on
     * each call.
     */
    Animation animation;

    /**
     * Caches the row views found once per inflated row; timer keeps the countdown started by the
     * last bind so that a rebind or recycle can cancel it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout header;
        public TextView name;
        public TextView status;
        public TextView price;
        public TextView validity;
        public RelativeLayout qrCode;
        public ImageView circle;
        public ImageView logo;
        public CountDownTimer timer;

        public ViewHolder(View itemView) {
            super(itemView);

            header = itemView.findViewById(R.id.header_content);
            name = itemView.findViewById(R.id.ticket_name);

            status = itemView.findViewById(R.id.status);
            price = itemView.findViewById(R.id.ticket_price);
            validity = itemView.findViewById(R.id.validity);
            qrCode = itemView.findViewById(R.id.qr_code_content);
            circle = itemView.findViewById(R.id.circle);
            logo = itemView.findViewById(R.id.logo);
        }
    }

    public TicketsAdapter(Context context, List<Wallet> wallets) {
        // The cast throws ClassCastException unless the given context is an Activity, so callers
        // must pass one.
        Activity activity = (Activity) context;
        this.context = context;
        this.wallets = wallets;
        animation = AnimationUtils.loadAnimation(context, R.anim.fade_in_fade_out);
    }

    @NonNull
    @Override
    public TicketsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                        int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; parent is passed only
        // so the layout params resolve.
        View ticketItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ticket_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(ticketItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final TicketsAdapter.ViewHolder holder, int position) {
        final Wallet wallet = wallets.get(position);

        // A reused row may still carry the timer of its previous wallet; cancelling it first stops
        // that timer from overwriting validity or running onFinish for the wrong wallet.
        if (holder.timer != null) {
            holder.timer.cancel();
        }

        holder.name.setText(wallet.getTicket().getName());
        holder.price.setText(wallet.getTicket().getPrice());
        // The logo is loaded only when the URL is non-null and non-empty; otherwise the view is
        // set to GONE so a reused row does not show the previous wallet's logo.
        if(wallet.pickTicket().getLogo() != null && !wallet.pickTicket().getLogo().isEmpty()){
            holder.logo.setVisibility(View.VISIBLE);
            Glide.with(context).load(wallet.pickTicket().getLogo()).into(holder.logo);
        }else{
            holder.logo.setVisibility(View.GONE);
        }

        // Statuses are compared by exact equality, in array order, against the lowercased wallet
        // status; a status that matches none of the first four entries falls through to the final
        // expired-looking branch. The array needs at least four entries.
        String[] statuses = context.getResources().getStringArray(R.array.ticket_status);
        // mutate() gives this row its own drawable state, so the colour set below stays on it.
        GradientDrawable bgShape = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.background_header_subscription).mutate();
        if (wallet.getStatus().toLowerCase().equals(statuses[0])) {
            // Color.parseColor throws IllegalArgumentException if the ticket's colour string is
            // not in a format it accepts, such as "#RRGGBB".
            bgShape.setColor(Color.parseColor(wallet.getTicket().getColor()));
            holder.header.setBackgroundDrawable(bgShape);
            holder.validity.setText(wallet.getTicket().getDuration());
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(context.getString(R.string.validate));
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.info_map_title));
            holder.status.setBackgroundResource(R.drawable.background_green_border);
            holder.qrCode.setVisibility(View.GONE);

            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation runs only after the user confirms in the dialog and the device is
                    // online.
                    showDialog(context.getString(R.string.validate_message), wallet);
                }
            });

        } else if (wallet.getStatus().toLowerCase().equals(statuses[1])) {
            bgShape.setColor(ContextCompat.getColor(context, R.color.top_green_ticket));
            holder.header.setBackgroundDrawable(bgShape);

            // A row in the second status without a QR code gets a revalidate button instead of a
            // countdown.
            if (wallet.getQr_code() == null || wallet.getQr_code().isEmpty()) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(context.getString(R.string.revalidate));
                holder.status.setTextColor(ContextCompat.getColor(context, R.color.info_map_title));
                holder.status.setBackgroundResource(R.drawable.background_green_border);
                holder.status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent ticketDetailActivity = new Intent(context, TicketDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The whole wallet is passed to TicketDetailActivity as a Serializable
                        // extra.
                        bundle.putSerializable("com.posytron.atam.wallet", wallet);
                        ticketDetailActivity.putExtras(bundle);
                        context.startActivity(ticketDetailActivity);
                    }

                });
                holder.validity.setText(wallet.getTicket().getDuration());
            } else {
                // expired_at is in seconds, while Date.getTime is in milliseconds, so it is
                // converted before the difference is taken.
                long ticketExpiredDate = TimeUnit.SECONDS.toMillis(wallet.getExpired_at());
                long currentDate = new Date().getTime();

                holder.status.setVisibility(View.GONE);

                // Seconds since validation. Example: now 1,000,100 s, validated_at 1,000,070 s
                // gives 30; with a flash duration of 60 the circle turns red now and reverts after
                // (60 − 30) × 1000 = 30,000 ms. A result of 0, a negative result, or one at or
                // above the duration shows the normal border at once.
                long ticketValidation = new Date().getTime() / 1000 - wallet.getValidated_at();
                int validationDuration = wallet.pickTicket().getEarly_validation_flash_duration();
                if (ticketValidation < validationDuration && ticketValidation > 0) {
                    holder.circle.setImageResource(R.drawable.background_red_accent_border);
                    holder.circle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.circle.setImageResource(R.drawable.background_accent_border);
                        }
                    }, (validationDuration - ticketValidation) * 1000);
                } else {
                    holder.circle.setImageResource(R.drawable.background_accent_border);
                }

                // The status view is hidden in this branch, so its click listener from an earlier
                // bind is cleared.
                holder.status.setOnClickListener(null);
                // The countdown runs for the milliseconds left until expiry and ticks once per
                // second, so the validity text refreshes every second.
                holder.timer = new CountDownTimer(ticketExpiredDate - currentDate, 1000) {
                    public void onTick(long millisUntilFinished) {

                        String text = "";
                        // Only the largest non-zero unit is shown. 90,061,000 ms gives " 01 " plus
                        // the day label; 5,400,000 gives " 01 " hour label " e 30 " mins; 600,000
                        // gives " 10 " mins; 90,000 gives " 01 mins e 30 secs". Only days and
                        // hours switch between singular and plural labels.
                        if (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) > 0) {
                            String days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished) > 1 ? context.getString(R.string.days) : context.getString(R.string.day);
                            text = String.format(Locale.getDefault(), " %02d " + days,
                                    TimeUnit.MILLISECONDS.toDays(millisUntilFinished));
                        } else if (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) > 0) {
                            String hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished) > 1 ? context.getString(R.string.hours) : context.getString(R.string.hour);
                            text = String.format(Locale.getDefault(), " %02d " + hours + " e %02d "+context.getString(R.string.mins),
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
                        } else {
                            // Under two minutes the seconds are added, so the last stretch counts
                            // down visibly.
                            if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) > 1) {
                                text = String.format(Locale.getDefault(), " %02d " + context.getString(R.string.mins),
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                            } else {
                                text = String.format(Locale.getDefault(), " %02d "+context.getString(R.string.mins)+" e %02d "+context.getString(R.string.secs),
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                            }
                        }
                        holder.validity.setText(text);
                    }

                    // At expiry the wallet's status is set to the R.string.expired text and saved.
                    // MainActivity is then started with CLEAR_TOP and the tickets extra.
                    public void onFinish() {
                        wallet.setStatus(context.getString(R.string.expired));
                        DatabaseManager.insertOrUpdateWallet(wallet);
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("com.posytron.atam.to.tickets", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                }.start();
                // Starts the looping fade on the circle of a live ticket.
                startAnimation(animation, holder.circle);

                holder.qrCode.setVisibility(View.VISIBLE);
            }
        } else if (wallet.getStatus().toLowerCase().equals(statuses[2])) {
            bgShape.setColor(ContextCompat.getColor(context, R.color.top_grey_ticket));
            holder.header.setBackgroundDrawable(bgShape);
            // INVISIBLE keeps the status view's space in the layout but hides it, and the listener
            // is cleared so a reused row cannot trigger validation.
            holder.status.setVisibility(View.INVISIBLE);
            holder.status.setBackgroundResource(R.drawable.background_grey_border);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
            holder.status.setOnClickListener(null);
            holder.validity.setText(wallet.getTicket().getDuration());
            holder.qrCode.setVisibility(View.GONE);
        } else if (wallet.getStatus().toLowerCase().equals(statuses[3])) {
            // Fourth status shows the suspended label with grey styling and no click action.
            bgShape.setColor(ContextCompat.getColor(context, R.color.top_grey_ticket));
            holder.header.setBackgroundDrawable(bgShape);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.drawable.background_grey_border);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
            holder.status.setText(context.getString(R.string.is_suspended));
            holder.status.setOnClickListener(null);
            holder.validity.setText(wallet.getTicket().getDuration());
            holder.qrCode.setVisibility(View.GONE);
        } else {
            // Any unmatched status is shown with the expired label.
            bgShape.setColor(ContextCompat.getColor(context, R.color.top_grey_ticket));
            holder.header.setBackgroundDrawable(bgShape);
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setBackgroundResource(R.drawable.background_grey_border);
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
            holder.status.setText(context.getString(R.string.is_expired));
            holder.status.setOnClickListener(null);
            holder.validity.setText(wallet.getTicket().getDuration());
            holder.qrCode.setVisibility(View.GONE);
        }
    }


    /**
     * Shows an indeterminate, cancelable loading dialog, builds the endpoint path by formatting
     * URL_VALIDATE_TICKET with the wallet id, then sends the request asynchronously through
     * Retrofit.
     */
    private void validateTicket(final Wallet wallet) {
        progress = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.loading), true, true);
        String path = String.format(Constant.URL_VALIDATE_TICKET, wallet.getId());

        ApiService service = ServiceGenerator.createService(ApiService.class);
        retrofit2.Call<ValidateTicketResponse> call = service.validateTicket(path);
        call.enqueue(new Callback<ValidateTicketResponse>() {
            @Override
            public void onResponse(retrofit2.Call<ValidateTicketResponse> call, Response<ValidateTicketResponse> response) {
                // A successful HTTP response has three outcomes: data present, an error message in
                // the body, or neither, which shows a generic error toast.
                if (response.isSuccessful()) {
                    if (response.body().getData() != null) {
                        // Here wallet is still the method parameter; the local declared below
                        // shadows it only from that point on.
                        AnalyticsUtils.logAnalyticsEvent(context, "ticket", "myTiketsValidationSuccess", "myTiketsValidationSuccess/" + wallet.pickTicket().getId() + "/success");
                        WalletWithScheduleNotification data = response.body().getData();
                        ArrayList<ScheduleNotification> scheduleNotification = data.getSchedule_notification();
                        // Returned notification schedules are handed to LocalNotification, then
                        // detached from the response data.
                        if (scheduleNotification != null) {
                            LocalNotification.scheduledNotification(context, scheduleNotification);
                            data.setSchedule_notification(null);
                        }
                        // Builds a fresh Wallet from the response fields; revalidated_at is taken
                        // from validated_at. The ticket is saved before the wallet that refers to
                        // it.
                        Wallet wallet = new Wallet();
                        wallet.setId(data.getId());
                        wallet.setUser_id(data.getUser_id());
                        wallet.setStatus(data.getStatus());
                        wallet.setOrder_id(data.getOrder_id());
                        wallet.setQr_code(data.getQr_code());
                        wallet.setValidator_udid(data.getValidator_udid());
                        wallet.setPurchased_at(data.getPurchased_at());
                        wallet.setValidated_at(data.getValidated_at());
                        wallet.setExpired_at(data.getExpired_at());
                        wallet.setSuspended_at(data.getSuspended_at());
                        wallet.setTicketId(data.pickTicket().getId());
                        wallet.setTicket(data.pickTicket());
                        wallet.setRevalidated_at(data.getValidated_at());
                        DatabaseManager.insertOrUpdateTicket(wallet.pickTicket());
                        DatabaseManager.insertOrUpdateWallet(wallet);

                        progress.dismiss();
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("com.posytron.atam.to.tickets", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);

                    } else if (response.body().getError() != null) {
                        progress.dismiss();
                        AnalyticsUtils.logAnalyticsEvent(context, "ticket", "myTiketsValidationError", "myTiketsValidationError/" + wallet.pickTicket().getId() + "/error");
                        showError(response.body().getError());
                    } else {
                        progress.dismiss();
                        Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else if (response.errorBody() != null) {
                    AnalyticsUtils.logAnalyticsEvent(context, "ticket", "myTiketsValidationError", "myTiketsValidationError/" + wallet.pickTicket().getId() + "/error");
                    progress.dismiss();
                    ErrorResponse error = ApiErrorUtils.parseError(response);
                    if (response.code() == 412) {
                        ApiErrorUtils.showDialog(context, error.getError());
                    } else if (response.code() == 401) {
                        ApiErrorUtils.forceLogout(context);
                    } else {
                        showError(error.getError());
                    }
                } else {
                    progress.dismiss();
                    Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ValidateTicketResponse> call, Throwable t) {
                // Runs on network or conversion failure; the dialog is dismissed and a generic
                // error toast is shown.
                progress.dismiss();
                Log.d("onFailure", t.toString());
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallets.size();
    }

    /**
     * The end listener restarts the same animation, so it loops with no end. Because the Animation
     * object is shared, the listener set by the latest call is the one that runs.
     */
    private void startAnimation(final Animation animation, final ImageView image) {
        image.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation anim) {
                image.startAnimation(animation);
            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationStart(Animation anim) {
            }
        });
    }

    private void showDialog(String message, final Wallet wallet) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The request is sent only when Connectivity reports the device online;
                        // otherwise only a toast is shown.
                        if (Connectivity.isOnline(context)) {
                            dialog.dismiss();
                            AnalyticsUtils.logAnalyticsEvent(context, "ticket", "myTiketsValidation", "myTiketsValidation/" + wallet.pickTicket().getId());
                            validateTicket(wallet);
                        } else {
                            Toast.makeText(context, context.getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        builder.setNegativeButton(context.getString(R.string.ko),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a server-provided message in a dialog with only an OK button.
     */
    private void showError(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(error);
        builder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * A row set aside for reuse stops its countdown; binding it again starts a new one.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder.timer != null) {
            holder.timer.cancel();
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        // Restarts the circle fade each time any row is attached, whatever its status, not only
        // rows with a running countdown.
        if (holder instanceof ViewHolder) {
            startAnimation(animation, holder.circle);
        }
    }
}
