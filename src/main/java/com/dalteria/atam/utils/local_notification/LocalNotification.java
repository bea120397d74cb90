/*
 * Schedules and cancels the alarms that deliver notification broadcasts to AlarmReceiver. Each
 * future entry gets an exact-time wakeup alarm whose pending intent carries its date, message and
 * optional type. To remove an alarm, cancelNotification must be given the same request code used
 * when scheduling.
 */
package com.dalteria.atam.utils.local_notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalteria.atam.model.ScheduleNotification;

import java.util.List;

public class LocalNotification {
    public static void scheduledNotification(Context context, List<ScheduleNotification> scheduledNotifications) {
        Long currentTimeSeconds = System.currentTimeMillis() / 1000;

        for (ScheduleNotification scheduledNotification : scheduledNotifications) {

            // Dates are in Unix seconds. Entries already in the past are skipped rather than
            // firing at once.
            if (scheduledNotification.getDate() < currentTimeSeconds) {
                continue;
            }

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // An identificator of 0 means none was given, so the date serves as the id. For
            // example, identificator 42 gives request code 42, while identificator 0 gives the
            // date cast to int.
            long scheduleId = scheduledNotification.getIdentificator() != 0
                    ? scheduledNotification.getIdentificator() : scheduledNotification.getDate();

            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("com.posytron.atam.notification_date", (int) scheduledNotification.getDate());
            intent.putExtra("com.posytron.atam.notification_message", scheduledNotification.getMessage());
            if (scheduledNotification.getType() != null) {
                intent.putExtra("com.posytron.atam.notification_type", scheduledNotification.getType());
            }
            // Extras do not make pending intents distinct, so the request code does.
            // FLAG_CANCEL_CURRENT drops an earlier alarm with the same id, so rescheduling
            // replaces it.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)scheduleId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The seconds are converted to milliseconds; the 1000L literal keeps the
            // multiplication in long.
            alarmManager.set(AlarmManager.RTC_WAKEUP, (scheduledNotification.getDate() * 1000L), pendingIntent);
        }
    }

    /**
     * Pass the id used when scheduling, or the date if the identificator was 0. Alarm cancellation
     * matches on the receiver class and the request code, not on extras.
     */
    public static void cancelNotification(Context context, long identificator) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)identificator, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
    }
}
