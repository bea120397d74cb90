/*
 * Turns a fired alarm into what the user sees, depending on whether the app is in the foreground.
 * When the app is not in the foreground, it picks a target screen from the notification type and
 * posts a system notification through openIntent. For parking reminders the target is chosen only
 * after a server request for the active parking returns. When the app is in the foreground, it
 * opens an activity that shows the message directly. The message, date and type come from the
 * extras that LocalNotification puts on the broadcast.
 */
package com.dalteria.atam.utils.local_notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.LocalNotificationReceiveActivity;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.ParkingDetailActivity;
import com.dalteria.atam.activity.ParkingSubscriptionDetailActivity;
import com.dalteria.atam.activity.ParkingSubscriptionsActivity;
import com.dalteria.atam.apiCommunication.services.parking.get_detail.OnParkingReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.get_detail.ParkingInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.ParkingSubscriptionNotification;

public class AlarmReceiver extends BroadcastReceiver {

  // Returns false when one of the app's packages runs in the foreground.
  public static boolean isBackgroundRunning() {
    Context context = AtamApplication.getAppContext();
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // A process counts only when its importance is exactly IMPORTANCE_FOREGROUND, so visible or
    // service-level processes fall through and the method returns true for them.
    for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        for (String activeProcess : appProcess.pkgList) {
          if (activeProcess.equals(context.getPackageName())) {
            return false;
          }
        }
      }
    }

    return true;
  }

  @Override
  public void onReceive(final Context context, Intent intent) {
    // The date is used twice: as the request code of the notification's pending intent and as the
    // key for finding a subscription reminder.
    final String message = intent.getExtras().getString("com.posytron.atam.notification_message");
    final int notificationDate = intent
      .getExtras()
      .getInt("com.posytron.atam.notification_date");
    String notificationType = intent.getExtras().getString("com.posytron.atam.notification_type");

    // If the app is not in the foreground, a system notification is posted; otherwise the message
    // is shown at once in an activity.
    if (isBackgroundRunning()) {
      Intent notificationIntent;
      if (notificationType != null && notificationType.equals("parking")) {
        // The detail intent is finished inside the callback. If there is no active parking, no
        // notification is posted; if the request fails, it opens the stored parking.
        final Intent parkingIntent = new Intent(context, ParkingDetailActivity.class);
        ParkingInteractor parkingInteractor = new ParkingInteractor();
        Parking parking = DatabaseManager.getActiveParking();
        if (parking != null) {
          // Only the success callback's parameter shadows the stored parking, so in the error
          // callback parking.getId() reads the local value taken from DatabaseManager.
          parkingInteractor.getParking(context, parking.getId(), new OnParkingReadyCallback.OnParkingReady() {
            @Override
            public void OnParkingSuccess(Parking parking) {
              // Vehicle and zone are saved first and their ids are copied onto the parking, so the
              // saved parking refers to rows that exist.
              AtamApplication.getDaoSession().insertOrReplace(parking.pickVehicle());
              AtamApplication.getDaoSession().insertOrReplace(parking.pickZone());
              parking.setVehicleId(parking.pickVehicle().getId());
              parking.setParkingZoneId(parking.pickZone().getId());
              AtamApplication.getDaoSession().insertOrReplace(parking);

              parkingIntent.putExtra("com.posytron.atam.parking_id", parking.getId());

              openIntent(context, notificationDate, message, parkingIntent);
            }

            @Override
            public void OnParkingServiceError(String error) {
              parkingIntent.putExtra("com.posytron.atam.parking_id", parking.getId());

              openIntent(context, notificationDate, message, parkingIntent);
            }
          });
        }
      } else if (notificationType != null && notificationType.equals("parking_subscription")) {
        // Subscription reminders are matched by their scheduled date. A missing reminder or a
        // missing subscription falls back to the subscriptions list.
        ParkingSubscriptionNotification notification = DatabaseManager.getParkingSubscriptionNotificationByDate(notificationDate);
        if (notification != null) {
          ParkingSubscription subscription = DatabaseManager.getParkingSubscriptionById(notification.getParkingSubscriptionId());
          if (subscription != null) {
            notificationIntent = new Intent(context, ParkingSubscriptionDetailActivity.class);
            notificationIntent.putExtra("com.posytron.atam.subscription", subscription.getId());
          } else {
            notificationIntent = new Intent(context, ParkingSubscriptionsActivity.class);
          }
        } else {
          notificationIntent = new Intent(context, ParkingSubscriptionsActivity.class);
        }

        openIntent(context, notificationDate, message, notificationIntent);
      } else {
        // Any other type, including a missing one, opens the main screen with the tickets extra
        // set.
        notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("com.posytron.atam.to.tickets", true);

        openIntent(context, notificationDate, message, notificationIntent);
      }
    } else {
      intent = new Intent(context, LocalNotificationReceiveActivity.class);
      intent.putExtra("com.posytron.atam.notification_message", message);
      // The new-task flag is required because the activity is started from a receiver context, not
      // from an activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    }
  }

  private void openIntent(Context context, int notificationDate, String message, Intent notificationIntent) {
    // homeIntent comes first in the array, so tapping the notification puts the main screen under
    // the target activity and Back returns to it.
    Intent homeIntent = new Intent(context, MainActivity.class);
    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Using the date as request code gives notifications for different dates separate pending
    // intents. FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same date.
    PendingIntent pendingIntent = PendingIntent.getActivities(context, notificationDate, new Intent[]{
      homeIntent, notificationIntent}, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Notification channels exist only from Android O. Creating the "default" channel again on
    // later calls does not reset the light or vibration settings of a channel that already exists.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "default";
      CharSequence channelName = "channel";
      String channelDescription = "channel";
      int channelImportance = NotificationManager.IMPORTANCE_HIGH;

      NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
      notificationChannel.setDescription(channelDescription);
      notificationChannel.enableLights(true);
      notificationChannel.setLightColor(Color.argb(1, 1, 70, 95));
      notificationChannel.enableVibration(true);
      notificationChannel.setVibrationPattern(new long[]{500, 500});
      notificationManager.createNotificationChannel(notificationChannel);
    }

    // The channel id here must match the channel created above. Before O there are no channels, so
    // the builder's own sound and vibration are what apply.
    Notification notification = new NotificationCompat.Builder(context, "default")
      .setSmallIcon(R.drawable.ic_launcher)
      .setColor(Color.argb(1, 1, 70, 95))
      .setWhen(System.currentTimeMillis())
      .setContentTitle(context.getString(R.string.app_name))
      .setContentText(message)
      .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
      .setVibrate(new long[]{500, 500})
      .setContentIntent(pendingIntent)
      .setAutoCancel(true)
      .build();

    // The fixed id 0 means each new notification replaces the one still showing.
    notificationManager.notify(0, notification);
  }
}
