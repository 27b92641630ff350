/*
 * Drives Facebook sign-in through QJavaSDK's static entry points inside a Robolectric game
 * activity. It checks what reaches QSDKObserver through calls, where each notification is recorded
 * as its method name followed by its arguments.
 */
package com.sixwaves.sangoku;

import static com.privolin.game.nativeside.ShadowQSDKObserver.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privolin.game.utils.sdk.QJavaSDK;
import com.privolin.game.utils.sdk.QSDKPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Platform sign-in through Facebook, as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class FBSDKTest {

    @Before
    public void startTheGame() {
        Robolectric.buildActivity(Q2.class).setup();
        // Draining the looper runs the startup work that Q2.onCreate posted, and clearing calls
        // drops whatever that work reported, so each test sees only its own notifications.
        shadowOf(Looper.getMainLooper()).idle();
        calls.clear();
    }

    @Test
    public void loginReportsTheTokenAndTheGettersAnswerForThatUser() {
        QJavaSDK.login(QSDKPlatform.ePlatform_Facebook);
        // Sign-in completes asynchronously and posts back, so the test polls the main looper until
        // a notification arrives.
        Game.idleUntil(() -> !calls.isEmpty());
        String token = QJavaSDK.getAccessToken();
        assertFalse(token.isEmpty());
        // Expects exactly one notification, with code 0 and the same token that getAccessToken now
        // returns.
        assertEquals(asList(asList("onLoginNotify", 0, token)), calls);
        assertEquals(Long.parseLong(QJavaSDK.getOpenId()), QJavaSDK.getUid());
    }

    @Test
    public void logoutReportsAndForgetsTheToken() {
        QJavaSDK.login(QSDKPlatform.ePlatform_Facebook);
        Game.idleUntil(() -> !calls.isEmpty());
        calls.clear();
        QJavaSDK.logout();
        Game.idleUntil(() -> !calls.isEmpty());
        assertEquals(asList(asList("onLogoutNotify", 0)), calls);
        assertEquals("", QJavaSDK.getAccessToken());
    }

    @Test
    public void binduserReportsTheSignIn() {
        QJavaSDK.binduser(QSDKPlatform.ePlatform_Facebook);
        Game.idleUntil(() -> !calls.isEmpty());
        assertEquals(asList(asList("onBindUserNotify", 0)), calls);
    }

    @Test
    public void exitGameIsReported() {
        QJavaSDK.exitGame();
        // There is no waiting here: exitGame is expected to report synchronously.
        assertEquals(asList(asList("onExitGame", 0)), calls);
    }
}
