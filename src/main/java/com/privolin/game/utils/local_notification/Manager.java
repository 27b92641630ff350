/*
 * Turns a JSON options object into an AlarmManager alarm. The alarm's PendingIntent broadcasts the
 * options string to TriggerReceiver, with the notification id as its request code. cancelAll
 * rebuilds a matching PendingIntent for each id kept as a key in the "LocalNotificationIds"
 * preferences and cancels it, then removes the notifications on screen. cleanAllInfo empties that
 * id list.
 */
package com.privolin.game.utils.local_notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Schedules local notifications as alarms that reach TriggerReceiver, one PendingIntent per id.
 */
public class Manager {

    private static final String IDS_PREFERENCES = "LocalNotificationIds";
    private final Context context;

    /**
     * getInstance makes a new Manager on each call. The only state is the application context, so
     * any two instances behave alike.
     */
    private Manager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Manager getInstance(Context context) {
        return new Manager(context);
    }

    /**
     * Options: "id", "text", "at" (epoch seconds), "smallIcon", "icon" and, for a repeat, "every"
     * ("day", "hour", "minute" or "second").
     */
    public void schedule(JSONObject options) {
        Intent intent = new Intent(context, TriggerReceiver.class)
                .putExtra(TriggerReceiver.OPTIONS, options.toString());
        // The id must be a decimal int string; a missing id becomes "" and parseInt throws.
        // Scheduling the same id again updates the existing PendingIntent's extras and replaces
        // its alarm.
        PendingIntent pendingIntent = pendingIntent(Integer.parseInt(options.optString("id")), intent);
        // "at" is in seconds and AlarmManager wants milliseconds, so 90 becomes 90000. A missing
        // "at" gives 0, a time in the past, so the alarm fires at once.
        long triggerAt = options.optLong("at") * 1000;
        long interval = interval(options.optString("every"));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A missing or unknown "every" gives 0 and so a one-off alarm.
        if (interval > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, interval, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
        }
    }

    private static long interval(String every) {
        // every is never null here, because optString returns "" for a missing key.
        if (every.equals("day"))
            return AlarmManager.INTERVAL_DAY;
        else if (every.equals("hour"))
            return AlarmManager.INTERVAL_HOUR;
        else if (every.equals("minute"))
            return 60 * 1000;
        else if (every.equals("second"))
            return 1000;
        return 0;
    }

    /**
     * The request code and the TriggerReceiver intent identify the alarm, and extras do not count
     * in that match, so cancelAll can rebuild it from the id alone. FLAG_IMMUTABLE is required on
     * recent Android versions.
     */
    private PendingIntent pendingIntent(int id, Intent intent) {
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Cancels the alarm of every stored id, and the notifications showing.
     */
    public void cancelAll() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Each key of the preferences file is taken as an id and must parse as an int.
        for (String id : preferences(context).getAll().keySet()) {
            alarmManager.cancel(pendingIntent(Integer.parseInt(id), new Intent(context, TriggerReceiver.class)));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void cleanAllInfo(Context context) {
        // commit writes synchronously, so the ids are gone before this returns.
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(IDS_PREFERENCES, Context.MODE_PRIVATE);
    }
}
