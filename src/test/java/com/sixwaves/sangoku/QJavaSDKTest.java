/*
 * Checks QJavaSDK's login and binduser for Gamecenter, which report failure code 1 at once (login
 * also passes an empty string). It then checks that binding Facebook afterwards still reports 0,
 * once its posted work has run.
 */
package com.sixwaves.sangoku;

import static com.privolin.game.nativeside.ShadowQSDKObserver.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privolin.game.utils.sdk.QJavaSDK;
import com.privolin.game.utils.sdk.QSDKPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Platform sign-in asked of a platform that the game does not support; its own JVM, as QJavaSDK sets up once. */
@RunWith(RobolectricTestRunner.class)
public class QJavaSDKTest {

    @Test
    public void unsupportedPlatformFailsAndFacebookStillSignsIn() {
        Robolectric.buildActivity(Q2.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing after setup drops whatever setup reported, so only the calls made below are
        // compared.
        calls.clear();

        QJavaSDK.login(QSDKPlatform.ePlatform_Gamecenter);
        QJavaSDK.binduser(QSDKPlatform.ePlatform_Gamecenter);
        assertEquals(asList(asList("onLoginNotify", 1, ""), asList("onBindUserNotify", 1)), calls);

        calls.clear();
        QJavaSDK.binduser(QSDKPlatform.ePlatform_Facebook);
        Game.idleUntil(() -> !calls.isEmpty());
        assertEquals(asList(asList("onBindUserNotify", 0)), calls);
    }
}
