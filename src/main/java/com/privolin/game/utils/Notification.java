/*
 * Schedules and cancels local notifications through the local_notification Manager, using static
 * state shared by the whole process. Call init first: it stores the Context that every later call
 * uses, and it cancels and clears everything already scheduled. pushMessage gives each message the
 * next id from a counter. On a background thread it builds a JSON description, schedules it, and
 * records the id in the LocalNotificationIds preferences. removeNotification cancels everything
 * and restarts the counter at 0.
 */
package com.privolin.game.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.privolin.game.utils.local_notification.Manager;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification {

    /**
     * registerNotification starts this service only after setServiceIntent has supplied it; until
     * then it just stores the user id.
     */
    private static Intent pServiceIntent;
    private static Context pContext = null;
    private static int counter = 0;
    private static String userID;

    public static void init(Context context) {
        pContext = context;

        Manager.getInstance(pContext).cancelAll();
        Manager.cleanAllInfo(context);
    }

    public static void registerNotification(String uid) {
        Notification.userID = uid;

        if (pServiceIntent != null) {
            pContext.startService(pServiceIntent);
        }
    }

    public static void setServiceIntent(Intent intent) {
        pServiceIntent = intent;
    }

    public static String getUid() {
        return userID;
    }

    public static void pushMessage(final String msg, final int delay, final int repeats) {
        Log.e("--- pushMessage", "msg:" + msg + ", delay:" + String.valueOf(delay) + ", repeats:" + String.valueOf(repeats));
        // The id is taken on the caller's thread, before the worker thread starts. The first
        // message after init or removeNotification gets 0, the next 1, and so on.
        final int id = counter++;
        Thread push = new Thread(new Runnable() {
            @Override
            public void run() {
                String idStr = String.valueOf(id);
                try {
                    JSONObject dict = new JSONObject();
                    dict.put("id", idStr);
                    dict.put("text", msg);
                    // Fire time in epoch seconds, with delay also in seconds. For example, now =
                    // 1000000 s and delay = 3600 give at = 1003600.
                    dict.put("at", (System.currentTimeMillis() / 1000) + delay);
                    dict.put("smallIcon", "icon");
                    dict.put("icon", "icon");
                    // repeats 1, 2, 3 and 4 select daily, hourly, per-minute and per-second
                    // repetition. Any other value, such as 0, leaves out the every key.
                    if (repeats == 1)
                        dict.put("every", "day");
                    else if (repeats == 2)
                        dict.put("every", "hour");
                    else if (repeats == 3)
                        dict.put("every", "minute");
                    else if (repeats == 4)
                        dict.put("every", "second");
                    Manager.getInstance(pContext).schedule(dict);

                    SharedPreferences idsPreferences = pContext.getSharedPreferences("LocalNotificationIds", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = idsPreferences.edit();
                    // Each id is stored as both key and value, so the preferences file holds one
                    // entry per scheduled message.
                    editor.putString(idStr, idStr);
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        push.start();
    }

    public static void removeNotification() {
        counter = 0; // all scheduled messages are cancelled below, so ids can restart
        Manager.getInstance(pContext).cancelAll();
        Manager.cleanAllInfo(pContext);
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
