/*
 * Checks the local notifications that Notification schedules through AlarmManager while a Q2
 * activity runs. It covers the alarm's time and repeat interval, the notification shown when the
 * alarm fires, and removal of both the alarm and the stored id. It also covers the register call,
 * which keeps a uid and starts the service intent it was given. Each test starts a fresh Q2 and
 * reads alarms through ShadowAlarmManager.
 */
package com.sixwaves.sangoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privolin.game.utils.Notification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private Q2 game;
    private ShadowAlarmManager alarms;

    @Before
    public void startTheGame() {
        game = Robolectric.buildActivity(Q2.class).setup().get();
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Waits until the LocalNotificationIds preferences are no longer empty, which the tests take
     * as the sign that scheduling has finished. A repeats value of 0 gives a one-shot alarm and 1
     * a daily one, as the tests below show.
     */
    private void pushAndWait(String text, int repeats) {
        Notification.pushMessage(text, 60, repeats);
        Game.idleUntil(() -> !ids().isEmpty());
    }

    private Map<String, ?> ids() {
        return game.getSharedPreferences("LocalNotificationIds", Context.MODE_PRIVATE).getAll();
    }

    @Test
    public void oneShotMessageShowsWhenItsAlarmFires() throws Exception {
        long now = System.currentTimeMillis();
        pushAndWait("Come back", 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // With a 60-second delay, the trigger should fall 60,000 ms after the time read before the
        // push. The 2,000 ms of slack covers the time the push and the wait take.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60_000) < 2_000);
        assertEquals(0, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent by hand and then idling the main looper plays the part
        // of the alarm going off.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Come back", shadowOf(shown).getContentText().toString());
        assertEquals("Q2", shadowOf(shown).getContentTitle().toString());
    }

    @Test
    public void dailyMessageRepeatsEveryDay() {
        pushAndWait("Daily gift", 1);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void removeNotificationLeavesNoAlarmAndNoId() {
        pushAndWait("Come back", 0);
        Notification.removeNotification();
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(ids().isEmpty());
    }

    @Test
    public void registerNotificationKeepsTheUidAndStartsTheService() {
        Intent service = new Intent().setClassName("com.sixwaves.sangoku", "com.sixwaves.sangoku.PushService");
        Notification.setServiceIntent(service);
        Notification.registerNotification("u1");
        assertEquals("u1", Notification.getUid());
        assertEquals(service, shadowOf(game).getNextStartedService());
    }
}
