/*
 * Keeps a foreground service alive behind a notification that shows the song title and station
 * name from the STATION_PREFS preferences, which XPanel also reads. Every onStartCommand creates
 * the channel on Android 8 and later, reads the current values, builds the notification and posts
 * it under id 1 through startForeground, so starting the service again refreshes the text. Tapping
 * the notification opens AlphaPlayActivity, and onDestroy removes it.
 */
package com.valdaren.stationsderadiodusenegal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Xtramedia extends Service {
    DateFormat sdf = DateFormat.getTimeInstance();
    NotificationCompat.Builder builder;
   String txt="Now Playing: ";
    /**
     * Read when the channel is created; Android keeps a channel's first importance, so later
     * changes here don't alter an existing channel.
     */
    public static int importance=NotificationManager.IMPORTANCE_HIGH;
    private static final CharSequence CHANNEL_NAME = "Default channel";
    static final String CHANNEL_ID = "default-channel-id";
    String hours,minutes,gmtTime;
    SharedPreferences stationamepreferences;
  Calendar calendar = GregorianCalendar.getInstance(); // creates a new calendar instance
    int sec = calendar.get(Calendar.SECOND);//gets second

    NotificationChannel mChannel = null;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Channels exist only from API 26; creating one again with the same id doesn't add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AlphaPlayActivity.getNotificationManager().createNotificationChannel(mChannel);
        }

final  String appName=getApplicationContext().getResources().getString(R.string.app_name);

        String songtitle, radioname;
        stationamepreferences = getApplicationContext().getSharedPreferences("STATION_PREFS", Context.MODE_PRIVATE);
        // These are the same keys that XPanel's style 1 reads, with an empty string when a key is
        // missing.
        songtitle = stationamepreferences.getString("songtitle", "");
        radioname = stationamepreferences.getString("radionames", "");


        Notification notification;


        Intent notificationIntent = new Intent(getApplicationContext(), AlphaPlayActivity.class);

        // FLAG_UPDATE_CURRENT reuses one pending intent for request code 0 across calls, and
        // Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id ties the notification to the channel made above; the older branch
            // builds without one.
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setContentIntent(pendingIntent)
                    .setDefaults(0)
                    .setNumber(0)
                    .setChannelId(CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(appName)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle("Playing: " + songtitle)
                    .setContentText(radioname);
            notification = builder.getNotification();
            // FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // Reusing id 1 replaces the notification from an earlier call instead of adding a
            // second one.
            startForeground(1, notification);
        }
        else{
            builder = new NotificationCompat.Builder(this);
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(appName)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle("Playing: " + songtitle)
                    .setContentText(radioname);
            notification = builder.getNotification();
            notification.flags |= Notification.FLAG_NO_CLEAR;
            startForeground(1, notification);
        }

        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand with a null intent, which this method never reads.
        return START_STICKY;
    }


    @Override
    public void onCreate() {
    }


    @Override
    public void onDestroy() {
        //Remove the notification when the service is destroyed
        stopForeground(true);
    }

}
