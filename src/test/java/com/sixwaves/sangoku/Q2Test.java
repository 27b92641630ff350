/*
 * Checks Q2 right after a fresh setup. Its visibility flag follows resume and pause,
 * Q2Utils.exitGame finishes it, and Q2Utils.getAndroidID returns the secure ANDROID_ID setting.
 * Both the billing set-up and GoogleStore.getDetails end in an alert while nothing reaches
 * ShadowQSDKObserver.calls.
 */
package com.sixwaves.sangoku;

import static com.privolin.game.nativeside.ShadowQSDKObserver.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.privolin.game.utils.Q2Utils;
import com.privolin.game.utils.sdk.GoogleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game screen on a device without the Play Store's billing service. */
@RunWith(RobolectricTestRunner.class)
public class Q2Test {

    private ActivityController<Q2> game;

    @Before
    public void startTheGame() {
        // calls is a static list shared by every test in the JVM, so it is emptied before setup,
        // letting each test see only its own reports.
        calls.clear();
        game = Robolectric.buildActivity(Q2.class).setup();
        // Idling runs what setup posted to the main looper, so the tests see its outcome, such as
        // the alert read below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void visibleFromResumeUntilPause() {
        assertTrue(Q2.isActivityVisible());
        game.pause();
        assertFalse(Q2.isActivityVisible());
    }

    @Test
    public void exitGameClosesTheGame() {
        Q2Utils.exitGame();
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void androidIdIsTheDevicesSecureId() {
        Settings.Secure.putString(game.get().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", Q2Utils.getAndroidID());
    }

    @Test
    public void withoutBillingInitAlertsAndReportsNothing() {
        String alert = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
        assertTrue(alert, alert.startsWith("Error: Problem setting up in-app billing"));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void getDetailsBeforeBillingIsSetUpShowsAMessageAndReportsNothing() {
        GoogleStore.getDetails("gem_s");
        // The alert from setup is already shown, so the getDetails message is the second dialog.
        // Waiting for more than one dialog keeps the test from reading the first.
        Game.idleUntil(() -> ShadowAlertDialog.getShownDialogs().size() > 1);
        AlertDialog hint = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(hint).getMessage().toString().startsWith("Google Play"));
        assertTrue(calls.isEmpty());
    }
}
