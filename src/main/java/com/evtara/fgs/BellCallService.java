/*
 * Keeps a call alive as a foreground service by posting an ongoing, silent notification, and tears
 * it down when an intent with the "STOP" action arrives. Start intents may carry "title" and
 * "message" extras, and either one falls back to a built-in default when absent. On API 29 and
 * later the service declares itself as using both the camera and the microphone. Both exit paths
 * return START_NOT_STICKY, so the system does not recreate the service after killing its process.
 */
package com.evtara.fgs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.evtara.R;

public class BellCallService extends Service {

  public static final String CHANNEL_ID = "bell_call_channel";
  public static final int NOTIF_ID = 9191;

  /**
   * The service is only started, never bound, so binding clients receive no interface.
   */
  @Nullable @Override public IBinder onBind(Intent intent) { return null; }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // The stop request is checked first so that it never builds or posts a notification;
    // stopForeground(true) also removes the notification that is already showing.
    if (intent != null && "STOP".equals(intent.getAction())) {
      stopForeground(true);
      stopSelf();
      return START_NOT_STICKY;
    }

    // A null intent or a missing extra falls through to the defaults on the next lines.
    String title = intent != null ? intent.getStringExtra("title") : null;
    String message = intent != null ? intent.getStringExtra("message") : null;
    if (title == null) title = "Bell";
    if (message == null) message = "Идёт видеозвонок";

    NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // Creating a channel that already exists is allowed, so doing it on every start is harmless.
    // Channels came in API 26; below it NotificationCompat ignores the channel id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "Звонок Bell", NotificationManager.IMPORTANCE_DEFAULT);
      ch.setShowBadge(false);
      nm.createNotificationChannel(ch);
    }

    // The small icon is looked up by resource name at runtime, and getIdentifier returns 0 when no
    // such drawable exists.
    Notification notif = new NotificationCompat.Builder(this, CHANNEL_ID)
      .setContentTitle(title)
      .setContentText(message)
      .setSmallIcon(getResources().getIdentifier("notification_icon", "drawable", getPackageName()))
      .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_wordmark))
      .setOngoing(true)
      .setSilent(true)
      .build();

    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Both type flags are OR-ed into one mask, which the three-argument overload accepts from
        // API 29.
        int type = ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
        startForeground(NOTIF_ID, notif, type);
      } else {
        startForeground(NOTIF_ID, notif);
      }
    } catch (Exception e) {
      // Не удалось перейти в foreground — завершаем сервис
      stopSelf();
    }

    return START_NOT_STICKY;
  }
}
