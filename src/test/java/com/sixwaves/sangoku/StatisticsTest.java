/*
 * Checks how Statistics forwards game events to the recorders in Track and AppsFlyerLib. A levelup
 * at a milestone such as 10 sends the level as a parameter and then a numbered event, while one at
 * 11 sends nothing. Other events go by name, and a payment becomes an af_purchase event with
 * revenue, content type, id and currency.
 */
package com.sixwaves.sangoku;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.privolin.game.utils.sdk.Statistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.partytrack.sdk.Track;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Before
    public void clearWhatWasSent() {
        // Track.sent is static and outlives each test, so it is emptied before each one to keep
        // the lists exact.
        Track.sent.clear();
    }

    @Test
    public void levelUpMilestoneSendsItsEventWithTheLevel() {
        Statistics.track("lv", "levelup", 10);
        assertEquals(asList("parameter lv=10", "event 46888"), Track.sent);
    }

    @Test
    public void levelUpOffTheMilestonesSendsNothing() {
        Statistics.track("lv", "levelup", 11);
        assertTrue(Track.sent.isEmpty());
    }

    @Test
    public void otherEventsAreSentByName() {
        Statistics.track("story", "tutorial_end", 0);
        assertEquals(asList("event tutorial_end"), Track.sent);
    }

    @Test
    public void paymentIsSentAsAPurchase() {
        Statistics.trackPayment("gem_s", 1.99f, "USD", 1);
        AppsFlyerLib.Event purchase = AppsFlyerLib.getInstance().events.get(0);
        assertEquals("af_purchase", purchase.name);
        assertEquals(1.99f, purchase.values.get("af_revenue"));
        assertEquals("IAP", purchase.values.get("af_content_type"));
        assertEquals("gem_s", purchase.values.get("af_content_id"));
        assertEquals("USD", purchase.values.get("af_currency"));
    }
}
