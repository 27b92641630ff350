package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Store's in-app billing service (not rebuilt). It answers unpaid: a buy
 * intent is only remembered, and only a test's own completePurchase() or redeem() makes an item
 * owned. Prices come from the catalogue that a test fills with addProduct().
 */
public class StandInBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String[]> catalogue = new LinkedHashMap<String, String[]>();
    private final Map<String, String[]> ownedByToken = new LinkedHashMap<String, String[]>();
    private String pendingSku;
    private String pendingPayload;
    private int orders = 0;
    public int consumeAttempts = 0;

    public StandInBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String sku, String price, String currencyCode) {
        catalogue.put(sku, new String[] {price, currencyCode});
    }

    public boolean owns(String sku) {
        for (String[] owned : ownedByToken.values()) {
            if (owned[0].equals(sku)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only type inapp is supported, whereas the Play Store's version 3 also answers OK for
        // subs where subscriptions are available.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * The type is ignored here, so a subs query would list in-app catalogue items. Unknown skus
     * are left out and the code stays RESULT_OK.
     */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = catalogue.get(sku);
            if (product != null) {
                Map<String, Object> detail = new HashMap<String, Object>();
                detail.put("productId", sku);
                detail.put("price", product[0]);
                detail.put("price_currency_code", product[1]);
                details.add(new JSONObject(detail).toString());
            }
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        pendingSku = sku;
        pendingPayload = developerPayload;
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        Bundle answer = response(RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** The user pays for the pending buy intent: the result Intent the Play Store returns. */
    public Intent completePurchase() {
        String data = own(pendingSku, pendingPayload);
        pendingSku = null;
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", sign(data));
    }

    /** The user redeems a code for sku outside the game. */
    public void redeem(String sku) {
        own(sku, "");
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
    }

    private String own(String sku, String payload) {
        ++orders;
        Map<String, Object> purchase = new HashMap<String, Object>();
        purchase.put("orderId", "GPA.0000-" + orders);
        purchase.put("packageName", context.getPackageName());
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", payload);
        purchase.put("purchaseToken", "token-" + orders);
        String data = new JSONObject(purchase).toString();
        ownedByToken.put("token-" + orders, new String[] {sku, data});
        return data;
    }

    /**
     * Gives a Base64 SHA-256 digest of the data rather than the RSA signature made with the app's
     * key that the Play Store returns, so verifying it with a public key fails.
     */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes());
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns every owned item in one answer, ignoring type and continuationToken. It also leaves
     * out INAPP_PURCHASE_ITEM_LIST, which the Play Store sends alongside the data and signature
     * lists.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> dataList = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] owned : ownedByToken.values()) {
            dataList.add(owned[1]);
            signatures.add(sign(owned[1]));
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        ++consumeAttempts;
        return ownedByToken.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }
}
