/*
 * Shows each reminder of the given list and ties its switch to three effects: the entity's active
 * flag, its database row and its alarm. Binding first clears the old listener, then sets the
 * switch from the stored flag, then attaches a listener that captures this row's entity. So only a
 * user's toggle stores and schedules, and never the bind itself.
 */
package com.dalteria.atam.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.ParkingSubscriptionNotification;
import com.dalteria.atam.model.ScheduleNotification;
import com.dalteria.atam.utils.local_notification.LocalNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The reminders of one parking subscription, each with its date, message and a switch. The switch
 * stores the active flag and schedules or cancels the reminder's alarm, with the same request code
 * (the date) that SubscriptionsPurchaseActivity uses when it first schedules it.
 */
public class ParkingSubscriptionNotificationAdapter extends RecyclerView.Adapter<ParkingSubscriptionNotificationAdapter.ViewHolder> {

    private List<ParkingSubscriptionNotification> notifications;
    private Context context;
    /**
     * One formatter per adapter, four-digit year and 24-hour time in the device's locale, used
     * from binds on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    public ParkingSubscriptionNotificationAdapter(Context context, List<ParkingSubscriptionNotification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_parking_subscription_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so that the listener created below captures the entity of this position.
        final ParkingSubscriptionNotification notification = notifications.get(position);

        // The date is epoch seconds.
        holder.date.setText(dateFormat.format(new Date(TimeUnit.SECONDS.toMillis(notification.getDate()))));
        holder.message.setText(notification.getMessage());

        // The listener is removed before setChecked, so binding a recycled row does not store or
        // schedule anything.
        holder.active.setOnCheckedChangeListener(null);
        // A null flag counts as off, so a reminder with no stored flag shows an unchecked switch.
        holder.active.setChecked(notification.getActive() != null && notification.getActive());
        // A new listener is attached on each bind, so a recycled holder never acts on the reminder
        // it showed before.
        holder.active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is set on the object held in the list, then the row is replaced by its
                // key, so both the list and the database hold the same value.
                notification.setActive(isChecked);
                AtamApplication.getDaoSession().insertOrReplace(notification);
                if (isChecked) {
                    // A date already past is skipped by scheduledNotification.
                    List<ScheduleNotification> scheduleNotifications = new ArrayList<ScheduleNotification>();
                    // scheduledNotification takes a list, so a one-item list is built; the
                    // reminder's date fills both of the first two arguments.
                    scheduleNotifications.add(new ScheduleNotification(notification.getDate(), notification.getDate(), notification.getMessage(), "parking_subscription"));
                    LocalNotification.scheduledNotification(context, scheduleNotifications);
                } else {
                    // Cancelling by the same date finds the alarm that scheduling under that date
                    // created.
                    LocalNotification.cancelNotification(context, notification.getDate());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView message;
        public SwitchCompat active;

        public ViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.subscription_notification_date);
            message = (TextView) itemView.findViewById(R.id.subscription_notification_message);
            active = (SwitchCompat) itemView.findViewById(R.id.subscription_notification_active);
        }
    }
}
