/*
 * Rebuilds the options JSON that Manager put into the alarm intent and posts a notification. The
 * title is the app's label, the text comes from the options, and the small icon is a drawable
 * looked up by name. The notification id is the options' id, so a repeating alarm replaces its
 * earlier notification instead of stacking.
 */
package com.privolin.game.utils.local_notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached by a scheduled alarm: shows its notification in the status bar.
 */
public class TriggerReceiver extends BroadcastReceiver {

    static final String OPTIONS = "LOCAL_NOTIFICATION_OPTIONS";
    private static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            JSONObject options = new JSONObject(intent.getStringExtra(OPTIONS));
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // From Android O on, every notification needs a channel. Creating a channel whose id
            // already exists leaves it in place, so repeating this on each alarm does not
            // duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            // getIdentifier returns 0 when no drawable has that name.
            int smallIcon = context.getResources().getIdentifier(
                    options.optString("smallIcon"), "drawable", context.getPackageName());
            builder.setContentTitle(appName)
                    .setContentText(options.optString("text"))
                    .setSmallIcon(smallIcon);
            // The id must parse as an int here, as it did in Manager.schedule.
            notificationManager.notify(Integer.parseInt(options.optString("id")), builder.build());
        } catch (JSONException e) {
            // Malformed options are only logged, and no notification is shown.
            Log.e("LocalNotification", "bad options: " + e.getMessage());
        }
    }
}
