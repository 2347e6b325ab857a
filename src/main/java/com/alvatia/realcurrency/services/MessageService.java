/*
 * Handles Firebase push messages from the configured topic: the "message" text is written to a
 * file in the app data directory, a broadcast announces new rates, an average rate is stored in
 * default preferences and a notification with formatted rates is posted. Posting is skipped when
 * the NOTIFY preference is false or the formatted text is empty. On Android 8.0 and later the
 * notification channel is created before the notification is built.
 */
package com.alvatia.realcurrency.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alvatia.realcurrency.R;
import com.alvatia.realcurrency.StartActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.rates.RatesPagerAdapter;

import storage.RateFiles;

public class MessageService extends FirebaseMessagingService {

  /**
   * Topic the sender must match; being a public non-final static, other code can change which
   * topic is accepted.
   */
  public static  String topic = "uah_rates";

  private void showNotification(String message) {
    // Notifications are on unless NOTIFY has been stored as false.
    boolean enabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("NOTIFY", true);
    if (!enabled) {
      return;
    }

    Intent notifyIntent = new Intent(this, StartActivity.class);
    // These flags bring an existing StartActivity to the top instead of stacking a new copy.
    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
//     Create the PendingIntent
    PendingIntent notifyPendingIntent = PendingIntent.getActivity(
            this, 0, notifyIntent,
            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
    );

    // On API 26 and later the channel must exist for the notification built with its id to be
    // shown.
    createNotificationChannel();
    Notification notification = new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
            .setContentTitle(getString(R.string.new_cource))
            .setSmallIcon(R.drawable.ic_notify_black_market)
            .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message)
            )
            .setColor(2328594)
            .setLights(Color.BLUE, 500, 15000)
            .setContentIntent(notifyPendingIntent)
            .build();
    notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    NotificationManager notificationManager =
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    // A fixed id means each new rate notification replaces the previous one instead of adding
    // another.
    notificationManager.notify(3756392, notification);
  }

  private void createNotificationChannel() {
    // Create the NotificationChannel, but only on API 26+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      int importance = NotificationManager.IMPORTANCE_LOW;
      NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
      NotificationChannel checkChannel = notificationManager.getNotificationChannel(getString(R.string.default_notification_channel_id));
      // Returns early when the channel already exists, so it is created only once.
      if (checkChannel != null) {
        return;
      }
      NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.notification_channel_update_bm), importance);
      channel.setDescription(getString(R.string.notification_channel_update_bm_descr));
      channel.enableLights(true);
      channel.enableVibration(false);

      // Register the channel with the system

      notificationManager.createNotificationChannel(channel);
    }
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    String message = remoteMessage.getData().get("message");
    String path = RateFiles.getDataDir(this);
    try {
      // Messages from other senders are ignored; startsWith also accepts topic names that merely
      // begin with this one.
      if (remoteMessage.getFrom().startsWith("/topics/" + topic)) {
        RateFiles.writeToFile(message, path + "/black_rates.txt");
        // Sent after the file write so receivers reading the file see the new rates.
        sendBroadcast(new Intent("com.alvatia.realcurrency"));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        long currAvg = RatesPagerAdapter.averageRate(message, 0);
        pref.edit().putLong("LAST_AVG", currAvg)
                .apply();
        String notifyTxt = RatesPagerAdapter.formatRates(this, message);
        if (!notifyTxt.isEmpty()) {
          showNotification(notifyTxt);
        }
      }
    }
    catch (Exception e) {
      // Any exception from the steps above is logged and the remaining steps are skipped; the
      // message is not retried.
      Log.e("Firebase Message", e.getMessage());
    }
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
  }


}
