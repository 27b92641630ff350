/*
 * Runs the game activity against the billing service that Game.installStore registers. It checks
 * what GoogleStore reports to QSDKObserver for setup, price queries, purchases, consumption,
 * redemptions and teardown. Each test starts with a bound store selling two products, and waits
 * for the first notification from setup before its own steps.
 */
package com.sixwaves.sangoku;

import static com.privolin.game.nativeside.ShadowQSDKObserver.calls;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.privolin.game.utils.sdk.GoogleStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest {

    private StandInBillingService store;
    private ActivityController<Q2> game;

    @Before
    public void startTheGameWithTheStore() {
        calls.clear();
        // The store is installed before the activity is built, so the bind made during Q2's
        // startup reaches it.
        store = Game.installStore();
        store.addProduct("gem_s", "$1.99", "USD");
        store.addProduct("gem_l", "$9.99", "USD");
        game = Robolectric.buildActivity(Q2.class).setup();
        // calls is cleared before setup, not after it, so initReportsBillingReady can still see
        // the setup notification.
        Game.idleUntil(() -> !calls.isEmpty());
    }

    @Test
    public void initReportsBillingReady() {
        // 100 marks billing as ready, with empty data and signature fields.
        assertEquals(asList(asList("onGoogleNotify", 100, "", "")), calls);
    }

    @Test
    public void getDetailsReportsPricesOfTheListedItems() {
        calls.clear();
        GoogleStore.getDetails("gem_s,gem_l");
        Game.idleUntil(() -> !calls.isEmpty());
        // Prices come back in one notification: SKUs, prices and currencies are each joined by
        // semicolons, in the order they were asked for.
        assertEquals(asList(asList("returnProductPrice", 0, "gem_s;gem_l", "$1.99;$9.99", "USD;USD")), calls);
    }

    @Test
    public void paidPurchaseIsReportedThenConsumed() {
        GoogleStore.purchase("gem_s", "order-1");
        // Purchases use request code 10001, the code this test must pass back to onActivityResult.
        assertEquals(10001, shadowOf(game.get()).getLastIntentSenderRequest().requestCode);

        Intent paid = store.completePurchase();
        calls.clear();
        // Delivering the result to the activity routes it into GoogleStore.onActivityResult, since
        // Q2 forwards every activity result there.
        shadowOf(game.get()).callOnActivityResult(10001, Activity.RESULT_OK, paid);
        Game.idleUntil(() -> !calls.isEmpty());
        // Code 0 comes with the purchase data and signature exactly as the store returned them.
        assertEquals(asList("onGoogleNotify", 0, paid.getStringExtra("INAPP_PURCHASE_DATA"),
                paid.getStringExtra("INAPP_DATA_SIGNATURE")), calls.get(0));

        calls.clear();
        GoogleStore.consume("order-1", "gem_s");
        Game.idleUntil(() -> !calls.isEmpty());
        // 101 reports a finished consume with the SKU in the data field, and the store must no
        // longer own the item.
        assertEquals(asList("onGoogleNotify", 101, "gem_s", ""), calls.get(0));
        assertFalse(store.owns("gem_s"));
    }

    @Test
    public void cancelledPurchaseReportsNothing() {
        GoogleStore.purchase("gem_s", "order-1");
        calls.clear();
        shadowOf(game.get()).callOnActivityResult(10001, Activity.RESULT_CANCELED, null);
        // A cancelled result with null data reports nothing, not even synchronously.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void failingConsumeIsRetriedOnlyAFewTimes() {
        store.redeem("gem_l");
        // More than one call means the redemption's own report has arrived after the one from
        // setup.
        Game.idleUntil(() -> calls.size() > 1);
        store.consumePurchase(3, "", "token-1"); // consumed elsewhere: the game's consume now fails
        // The count restarts so that only the game's consume attempts are measured.
        store.consumeAttempts = 0;
        GoogleStore.consume("", "gem_l");
        // With a condition that never holds, idleUntil runs all 300 rounds of about 10 ms, which
        // leaves time for every retry.
        Game.idleUntil(() -> false);
        // One first try plus three retries.
        assertEquals(1 + 3, store.consumeAttempts);
    }

    @Test
    public void redemptionIsReportedAtOnceWhileTheGameShows() {
        calls.clear();
        store.redeem("gem_l");
        Game.idleUntil(() -> !calls.isEmpty());
        assertEquals(0, calls.get(0).get(1));
        assertTrue(((String) calls.get(0).get(2)).contains("\"productId\":\"gem_l\""));
    }

    @Test
    public void redemptionWhileHiddenIsReportedOnResume() {
        game.pause();
        calls.clear();
        store.redeem("gem_l");
        // While the game is paused, nothing is reported even after the looper drains.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());

        // Resuming reaches GoogleStore.onResume through Q2, which is expected to report the
        // redemption that was held back.
        game.resume();
        Game.idleUntil(() -> !calls.isEmpty());
        assertTrue(((String) calls.get(0).get(2)).contains("\"productId\":\"gem_l\""));
    }

    @Test
    public void destroyUnbindsAndUnregisters() {
        GoogleStore.destroy();
        // Expects exactly one service connection unbound and no receiver left for purchase
        // updates.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent("com.android.vending.billing.PURCHASES_UPDATED")));
    }
}
