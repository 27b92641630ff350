/*
 * Calls FBShareAPI's static share methods on a Robolectric game activity with no open session.
 * Each share must record exactly one callback: code 0 with an empty message on success, 1 with "no
 * permission" when publishing is refused, and -1 with the path for a missing image. logEvent is
 * checked through the logger's loggedEvents list.
 */
package com.sixwaves.sangoku;

import static com.privolin.game.nativeside.ShadowQSDKObserver.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.privolin.game.utils.fbapi.FBShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Facebook sharing, as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class FBShareAPITest {

    private Q2 game;

    @Before
    public void startTheGameSignedOut() {
        game = Robolectric.buildActivity(Q2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The session is static and outlives the activity. Closing it and resetting the refusal
        // switch keeps each test from depending on the ones that ran before.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        Session.refusePublishPermissions(false);
        calls.clear();
    }

    /**
     * Waits for a callback, then requires exactly one, so a share that reports twice fails the
     * test.
     */
    private List<Object> result() {
        Game.idleUntil(() -> !calls.isEmpty());
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    @Test
    public void sendTextAsksForPublishingThenPosts() {
        FBShareAPI.sendText("hi");
        assertEquals(asList("callback", 0, ""), result());
    }

    @Test
    public void refusedPublishingIsReported() {
        Session.refusePublishPermissions(true);
        FBShareAPI.sendText("hi");
        assertEquals(asList("callback", 1, "no permission"), result());
    }

    @Test
    public void sendImageOfAMissingFileIsReported() {
        // The file is never created, so the path names nothing in the cache directory.
        String path = new File(game.getCacheDir(), "missing.png").getPath();
        FBShareAPI.sendImage(path);
        // The expected message is tab-separated: the label, then the path, then "not exist".
        assertEquals(asList("callback", -1, "sendImage:\t" + path + "\tnot exist"), result());
    }

    @Test
    public void sendImagePostsThePicture() throws Exception {
        File png = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Writes a real 8 by 8 PNG, so the file can be decoded as an image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FBShareAPI.sendImage(png.getPath());
        assertEquals(asList("callback", 0, ""), result());
    }

    @Test
    public void sendLinkAndSendStoryPost() {
        FBShareAPI.sendLink("https://example.com", "https://example.com/icon.png", "title", "description");
        assertEquals(asList("callback", 0, ""), result());
        // Cleared between the two shares, so result() sees only the second share's callback.
        calls.clear();
        FBShareAPI.sendStory("name", "caption", "description", "https://example.com", "https://example.com/p.png");
        assertEquals(asList("callback", 0, ""), result());
    }

    @Test
    public void logEventReachesTheLogger() {
        FBShareAPI.logEvent("tutorial");
        // Only the most recently logged event is checked.
        assertEquals("tutorial", AppEventsLogger.loggedEvents.get(AppEventsLogger.loggedEvents.size() - 1));
    }
}
