/*
 * Wraps Google Play in-app billing for the game. init creates an IabHelper and, once its
 * asynchronous setup succeeds, marks billing usable, registers a purchases-updated receiver and
 * reports IAP_INITED through QSDKObserver.onGoogleNotify. Purchases arrive through purchase and
 * onActivityResult in mPurchaseFinishedListener, which adds each successful Purchase to the shared
 * purchaseList and passes its JSON and signature to native code. consume then clears entries one
 * at a time, each success re-sending the next pending purchase, while queryInventory refills the
 * list from owned purchases and getDetails fetches prices on a worker thread. Results go to the GL
 * thread through runOnGLThread, and dialogs and helper calls go through runOnUiThread.
 */
package com.privolin.game.utils.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.billing.util.IabBroadcastReceiver;
import com.android.billing.util.IabException;
import com.android.billing.util.IabHelper;
import com.android.billing.util.IabResult;
import com.android.billing.util.Inventory;
import com.android.billing.util.Purchase;
import com.sixwaves.sangoku.Q2;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleStore {
	static final String TAG = "cocos2d";
	/**
	 * Code sent with onGoogleNotify once setup succeeds. It is kept apart from the 0 to 5 result
	 * codes below.
	 */
	static final int IAP_INITED = 100;

	/**
	 * Result codes that getDetails passes as the first argument of returnProductPrice. RESPONSE_OK
	 * is also the onGoogleNotify code for a delivered purchase.
	 */
	static final int RESPONSE_OK = 0;
	static final int REMOTE_ERR = 1;
	static final int RESPONSE_ERR = 2;
	static final int RESPONSE_PARAM_ERR = 3;
	static final int SEND_INTENT_ERR = 4;
	static final int INTENT_RESULT_ERR = 5;

	/**
	 * onGoogleNotify code for a finished consume. The SKU is sent as data and the signature is
	 * empty.
	 */
	static final int CONSUME_OK = 101;
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	/**
	 * Set through setHasRedemption. onResume clears it before querying, so one call with true
	 * leads to at most one inventory query.
	 */
	static boolean hasRedemption = false;
	// Google public key from the app properties
	static String base64EncodedPublicKey = Cocos2dxHelper
			.getProperty("GOOGLE_PUBLIC_KEY");
	// The helper object
	private static IabHelper mHelper;

	// is iap avalaible
	private static boolean iap_is_ok = false;

	/**
	 * Non-null only from a successful setup until destroy, which checks it before unregistering.
	 */
	private static BroadcastReceiver mBroadcastReceiver = null;
	/**
	 * Purchases sent to native code but not yet consumed, kept in arrival order. The head is what
	 * dealPurchaseList re-sends. queryInventory replaces the whole list when the inventory is
	 * non-empty.
	 */
	private static List<Purchase> purchaseList = new ArrayList<Purchase>();
	// failed consumes retried since the last one that succeeded
	private static int consumeRetries = 0;

	/**
	 * On success the purchase is added to purchaseList and its original JSON and signature are
	 * sent with RESPONSE_OK on the GL thread. consume later finds it by payload or SKU. A failure
	 * only shows an error dialog and sends nothing to native code.
	 */
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
			} else {
				Log.d(TAG, "Purchase successful.");
				purchaseList.add(purchase);
				final Purchase fpurchase = purchase;
				Q2.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						QSDKObserver
								.sharedQSDKObserver()
								.onGoogleNotify(RESPONSE_OK, fpurchase.getOriginalJson(),
										fpurchase.getSignature());
					}
				});
			}
		}
	};

	/**
	 * On success this resets the retry counter and removes the first list entry with the same SKU,
	 * only one even if several share it. It then reports CONSUME_OK with that SKU and re-sends the
	 * new head of the list, so queued purchases go out one at a time.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isSuccess()) {
				consumeRetries = 0;
				// successfully consumed, drop it from the pending list
				for (int i = 0; i < purchaseList.size(); ++i){
					Purchase tPurchase = purchaseList.get(i);
					if (tPurchase.getSku().equals(purchase.getSku())){
						purchaseList.remove(i);
						break;
					}
				}
				final Purchase fpurchase = purchase;
				Log.i(TAG, "consume finish, send to lua");
				Q2.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						QSDKObserver
								.sharedQSDKObserver()
								.onGoogleNotify(CONSUME_OK, fpurchase.getSku(),
										"");
					}
				});
				dealPurchaseList();
			} else if (consumeRetries++ < 3) {
				Log.i(TAG, "consume fail, try again");
				consume(purchase.getDeveloperPayload(), purchase.getSku());
			}
		}
	};
	/**
	 * Hands each batch result to the single-consume listener by index, so purchases and results
	 * must have the same order and length.
	 */
	static IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			Log.i(TAG, "ccc ok");
			Log.i(TAG, String.valueOf(purchases.size()));
			for (int i = 0; i < purchases.size(); i++) {
				IabResult result = results.get(i);
				Purchase purchase = purchases.get(i);
				mConsumeFinishedListener.onConsumeFinished(purchase, result);
			}
		}
	};

	/**
	 * Logs the message and shows it in a dialog. The setup-failure path routes this through
	 * runOnUiThread before calling it.
	 */
	private static void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	private static void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(Q2.getContext());
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	/**
	 * Titled dialog with one button whose listener is null, so pressing it only closes the dialog.
	 */
	private static void showMessage(String title, String message) {
		new AlertDialog.Builder(Q2.instance)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(
						"決定",
						null).show();
	}

	/**
	 * Listens for the Play Store purchases-updated broadcast. It is called only after setup
	 * succeeds, and destroy unregisters it.
	 */
	private static void registerReceiver() {
		mBroadcastReceiver = new IabBroadcastReceiver();
		IntentFilter broadcastFilter = new IntentFilter(
				"com.android.vending.billing.PURCHASES_UPDATED");
		Q2.instance.registerReceiver(mBroadcastReceiver, broadcastFilter);
	}

	/**
	 * True only after startSetup reported success. purchase and getDetails check it before using
	 * mHelper.
	 */
	public static boolean isIapOK() {
		return iap_is_ok;

	}
	
	public static void setHasRedemption(boolean enabled){
		hasRedemption = enabled;
	}

	/**
	 * Must run before any other billing call, because mHelper stays null until then. Setup
	 * finishes asynchronously, so iap_is_ok, the receiver and the IAP_INITED notification appear
	 * only in the callback. On failure the flag stays false and the user sees a dialog.
	 */
	public static void init() {
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		// The key comes from the GOOGLE_PUBLIC_KEY app property, read when the class loads.
		mHelper = new IabHelper(Q2.getContext(), base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					final IabResult f_result = result;
					Q2.instance.runOnUiThread(new Runnable() {
						public void run() {
							 complain("Problem setting up in-app billing: "
							 + f_result); 
						}
					});
					return;
				}
				iap_is_ok = true;
				registerReceiver();
				Q2.instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						QSDKObserver.sharedQSDKObserver().onGoogleNotify(
								IAP_INITED, "", "");
					}

				});
			}
		});
	}

	/**
	 * Each part is null-checked, so this can run even if init never ran or setup failed. iap_is_ok
	 * is not changed here.
	 */
	public static void destroy() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
		if (mBroadcastReceiver != null) {
			Q2.instance.unregisterReceiver(mBroadcastReceiver);
		}
		mBroadcastReceiver = null;
	}

	/**
	 * With an empty orderId this matches on SKU; otherwise it matches the developer payload given
	 * to purchase. Every match, not just the first, is queued for consumeAsync on the UI thread.
	 * The list itself changes only later, in mConsumeFinishedListener.
	 */
	public static void consume(String orderId, String productId) {
		Log.i(TAG, "call consume. orderId: " + orderId);
		for (int i = 0; i < purchaseList.size(); i++) {
			Purchase purchase = purchaseList.get(i);
			Log.i(TAG, purchase.getDeveloperPayload());
			if (orderId.equals("") ? purchase.getSku().equals(productId) : purchase.getDeveloperPayload().equals(orderId)) {
				Log.i(TAG, "start consume");
				final Purchase fpurchase = purchase;
				Q2.instance.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						mHelper.consumeAsync(fpurchase,
								mConsumeFinishedListener);						
					}
				});
			}
		}
	}

	/**
	 * Re-sends only the head of purchaseList, with RESPONSE_OK. The next entry goes out after this
	 * one is consumed, because mConsumeFinishedListener calls this again. An empty list does
	 * nothing.
	 */
	public static void dealPurchaseList() {
		if (purchaseList.size() != 0) {
			final Purchase purchase = purchaseList.get(0);
			Log.i(TAG, "dealing purchase: " + purchase.getSku());
			Q2.instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					QSDKObserver
							.sharedQSDKObserver()
							.onGoogleNotify(RESPONSE_OK, purchase.getOriginalJson(),
									purchase.getSignature());
				}
			});
		}
	}

	/**
	 * Runs on the calling thread and queries owned purchases without SKU details. A non-empty
	 * result replaces purchaseList, and its head is re-sent only while Q2.isActivityVisible() is
	 * true. An empty result leaves the list untouched. A failure shows the IabResult message in a
	 * dialog on the UI thread.
	 */
	public static void queryInventory() {
		try {
			Inventory inventory = mHelper.queryInventory(false, null, null);
			// This local shadows the static field, so the assignment below needs the
			// class-qualified name.
			List<Purchase> purchaseList = inventory.getAllPurchases();
			if (purchaseList.size() != 0) {
				GoogleStore.purchaseList = purchaseList;
				if (Q2.isActivityVisible()) {
					dealPurchaseList();
				}
			}
		} catch (IabException e) {
			e.printStackTrace();
			final IabException e_f = e;
			Q2.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMessage("Error", e_f.getResult().getMessage());
				}
			});
		}
	}

	/**
	 * Fetches prices for comma-separated SKUs on a new thread. The answer goes to
	 * returnProductPrice on the GL thread as three semicolon-joined strings in the same order:
	 * details for a and b give ids "a;b", and prices and currency codes follow the same pattern.
	 * Each error sends its code with empty strings.
	 */
	public static void getDetails(final String strItems) {// ret 0成功，1远程服务不可用
															// 2返回错误，3解析错误
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Without a completed setup the user sees a dialog, and no returnProductPrice
				// callback is sent at all.
				if (!iap_is_ok) {
					// iap not inited
					// iap not avalible

					Q2.instance.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showMessage(
									"ヒント",
									"Google Play初期化失敗！アイテムを購入できません。お使いの端末がGoogle Playに対応しているかどうかご確認ください。");
						}
					});
					return;
				}
				String[] arrItem = strItems.split(",");
				ArrayList<String> skuList = new ArrayList<String>();

				for (int i = 0; i < arrItem.length; i++) {
					skuList.add(arrItem[i]);
				}
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

				try {
					Log.i(TAG, "start load");
					Log.i(TAG, strItems);
					// Calls the billing service directly with API version 3 and item type inapp. A
					// RESPONSE_CODE of 0 means success.
					Bundle skuDetails = mHelper
							.getService()
							.getSkuDetails(3, Q2.instance.getPackageName(),
									"inapp", querySkus);
					int response = skuDetails.getInt("RESPONSE_CODE");

					if (response == 0) {
						ArrayList<String> responseList = skuDetails
								.getStringArrayList("DETAILS_LIST");
						int size = responseList.size();
						Log.e(TAG, String.format("%d", size));
						// ret ids;prices;currencys;
						String ids = "";
						String prices = "";
						String currencys = "";
						for (int i = 0; i < size; ++i) {
							String thisResponse = responseList.get(i);
							Log.i(TAG, thisResponse);
							JSONObject object = new JSONObject(thisResponse);
							// A separator goes before every item except the first, so no string
							// has a leading or trailing semicolon. An empty DETAILS_LIST yields
							// three empty strings with RESPONSE_OK.
							if (!ids.equals(""))
								ids += ";";
							if (!prices.equals(""))
								prices += ";";
							if (!currencys.equals(""))
								currencys += ";";
							ids += object.getString("productId");
							prices += object.getString("price");
							currencys += object.getString("price_currency_code");
						}
						final String fids = ids;
						final String fprices = prices;
						final String fcurrencys = currencys;
						Log.e(TAG, fids);
						Log.e(TAG, fprices);
						
						Q2.instance.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Log.e(TAG, "shit ok?");
								QSDKObserver.sharedQSDKObserver()
										.returnProductPrice(RESPONSE_OK, fids, fprices, fcurrencys);
							}

						});
					} else {
						Log.d(TAG, String.valueOf(response));
						Q2.instance.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								QSDKObserver.sharedQSDKObserver()
										.returnProductPrice(RESPONSE_ERR, "", "", "");
							}

						});
					}

				} catch (RemoteException e) {
					// A failed service call is reported as REMOTE_ERR.
					Q2.instance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							QSDKObserver.sharedQSDKObserver()
									.returnProductPrice(REMOTE_ERR, "", "", "");
						}

					});
				} catch (JSONException e) {
					// An entry that is not valid JSON, or lacks productId, price or
					// price_currency_code, is reported as RESPONSE_PARAM_ERR, and items already
					// parsed are discarded.
					Q2.instance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							QSDKObserver.sharedQSDKObserver()
									.returnProductPrice(RESPONSE_PARAM_ERR, "", "", "");
						}

					});
				}
			}
		});

		thread.start();
	}

	/**
	 * Handles only RC_REQUEST results that carry data; any result other than RESULT_OK is dropped
	 * without notice. The Purchase is built from the intent extras and passed to
	 * mPurchaseFinishedListener, so a non-zero RESPONSE_CODE shows up there as a failure dialog. A
	 * missing RESPONSE_CODE extra defaults to 0 and counts as success.
	 */
	public static void onActivityResult(Activity currentActivity,
			int requestCode, int resultCode, Intent data) {
		// handle the purchase flow result ourselves
		if (requestCode == RC_REQUEST && data != null) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Malformed purchase JSON ends in a "JSON error" dialog and sends no
					// notification.
					Purchase purchase = new Purchase("inapp", purchaseData,
							dataSignature);
					String sku = purchase.getSku();

					String outText = "Purchase fail.";
					if (responseCode == 0) {
						outText = "Successful purchase of sku " + sku;

					}
					IabResult result = new IabResult(responseCode, outText);

					mPurchaseFinishedListener.onIabPurchaseFinished(result,
							purchase);
				} catch (JSONException e) {
					alert("JSON error");
				}
			}
		}
	}

	/**
	 * Starts the purchase flow on the UI thread with request code RC_REQUEST. devPayload is stored
	 * with the purchase, and consume later matches against it. If setup has not succeeded, a
	 * dialog is shown instead.
	 */
	public static void purchase(final String productId, final String devPayload) {
		Q2.instance.runOnUiThread(new Runnable() {
			public void run() {
				if (iap_is_ok) {
					Log.d(TAG, "start purchase");
					mHelper.launchPurchaseFlow(Q2.instance,
							productId, "inapp", RC_REQUEST,
							mPurchaseFinishedListener, devPayload);
				} else {
					showMessage("提示", "GooglePlay初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
				}
			}
		});
	}
	
    /**
     * Clears the flag before querying, so a later resume does not query again unless
     * setHasRedemption(true) is called again. queryInventory runs on this thread.
     */
    public static void onResume(){
    	Log.i(TAG, "has redemption: " + String.valueOf(hasRedemption));
    	if (hasRedemption){
    		Log.i(TAG, "exec google on resume");
    		setHasRedemption(false);
    		queryInventory();
    	}
    }

}
