/*
 * Wraps the Play Store billing service's binder. startSetup binds to the service and keeps its
 * interface in mService once connected. launchPurchaseFlow, consumeAsync and queryInventory all
 * call through that field, so they depend on a connected setup and on dispose not having run.
 * Remote and send failures become an IabResult: launchPurchaseFlow and consumeAsync hand it to a
 * listener, while queryInventory throws it inside an IabException. Response codes from the service
 * pass through unchanged; the negative constants mark failures raised on this side of the binder.
 */
package com.android.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3, in-app items). Purchase
 * signatures are handed on to the game as they come; the public key is not used here.
 */
public class IabHelper
{
    /**
     * 0 and 3 are codes the service itself returns. The negative codes below are made here for
     * failures around the remote call, so they stay apart from the service's own codes.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    static final int IABHELPER_BAD_RESPONSE = -1002;

    /**
     * Item type used for the support check and the owned-items query; launchPurchaseFlow takes its
     * type from the caller instead.
     */
    static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;
    private static final String TAG = "IabHelper";

    /**
     * The application context, not the caller's. bindService and unbindService must go through the
     * same context, and this field is the one both use.
     */
    private final Context mContext;
    private boolean mDebugLog = false;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect or dispose. The
     * billing calls use it directly, so callers must wait for a successful setup result first.
     */
    private IInAppBillingService mService;
    /**
     * Kept so dispose can unbind the same connection that startSetup bound.
     */
    private ServiceConnection mServiceConn;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener
    {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public IabHelper(Context ctx, String base64PublicKey)
    {
        // Only the application context is kept from the constructor's arguments.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable)
    {
        mDebugLog = enable;
    }

    private void logDebug(String msg)
    {
        // Messages are dropped unless enableDebugLogging(true) was called; failures are reported
        // through IabResult rather than the log.
        if (mDebugLog) Log.d(TAG, msg);
    }

    /**
     * Binds to the billing service; the listener learns whether in-app billing is supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener)
    {
        // The system runs these callbacks on the main thread after bindService. The setup listener
        // is called either from onServiceConnected or synchronously below when no service matches.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                logDebug("Billing service disconnected.");
                // Clearing mService makes later billing calls find it null. When the system
                // reconnects, onServiceConnected runs again, which calls the setup listener a
                // second time.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                logDebug("Billing service connected.");
                // asInterface wraps the binder in the AIDL proxy, or returns the local object when
                // the service lives in the same process.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Any non-zero response counts as unsupported, but the code is passed on
                    // unchanged so the listener can tell cases apart; 3, for example, means
                    // billing is unavailable.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }
        };

        // The explicit package on the next line makes this an explicit service intent, which
        // bindService requires on newer Android versions, and limits the bind to the Play Store's
        // service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When no installed service answers the intent, setup ends at once with response 3 and
        // nothing is bound.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // Setup finishes asynchronously: the listener only hears back once the system connects and
        // onServiceConnected runs.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose()
    {
        logDebug("Disposing.");
        // Unbinds only while mService is set; when startSetup found no service, nothing was bound
        // and mService stayed null.
        if (mService != null) {
            mContext.unbindService(mServiceConn);
        }
        mService = null;
        // With both fields cleared, the helper cannot make billing calls until startSetup runs
        // again.
        mServiceConn = null;
    }

    public IInAppBillingService getService()
    {
        return mService;
    }

    /**
     * Starts the Play Store's buy screen; its result comes back to the activity's onActivityResult
     * with requestCode. Only a failure to start it reaches the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData)
    {
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            // extraData travels with the purchase as its developer payload, which Purchase later
            // reads back from the purchase JSON as developerPayload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            // A non-zero code ends the flow here through the listener, with a null Purchase.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The buy screen is started with the caller's requestCode. This helper never reads the
            // result, so the caller's onActivityResult must handle that code itself.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Consumes the purchase off the calling thread; the listener is called back on the caller's
     * thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
    {
        // The Handler binds to the calling thread's Looper, so that thread must have one; the
        // worker posts its result back through it.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run()
            {
                IabResult result;
                try {
                    // consumePurchase blocks on the service, which is why it runs on a fresh
                    // thread rather than the caller's.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku()
                            : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    // On a remote failure, the full purchase JSON goes into the message to help
                    // trace which purchase failed.
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while consuming. PurchaseInfo: " + purchase.getOriginalJson());
                }
                // result is assigned in two branches, so it is not effectively final; this copy
                // lets the posted Runnable capture it.
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    public void run()
                    {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * The in-app items that the user owns, page by page as the service hands them out.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException
    {
        Inventory inv = new Inventory();
        // A null token asks for the first page. Each later call passes the token that the previous
        // page returned.
        String continueToken = null;
        try {
            do {
                // Each page is a blocking binder call.
                Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = ownedItems.getInt("RESPONSE_CODE");
                // The first failing page aborts the whole query, and purchases read from earlier
                // pages are discarded along with inv.
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                // The two lists are parallel: entry i of the data list is signed by entry i of the
                // signature list.
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    // Inventory keys by SKU, so a purchase for a SKU already seen replaces the
                    // earlier entry.
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
                }
                // A missing or empty continuation token ends the loop after this page.
                continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && continueToken.length() > 0);
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            // The Purchase constructor throws JSONException when a record is not valid JSON or has
            // no productId.
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return inv;
    }
}
