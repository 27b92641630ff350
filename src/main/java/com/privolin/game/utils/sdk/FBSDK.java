/*
 * Implements QJavaSDK's per-platform interface with the Facebook session API. login and binduser
 * both open a session and fetch the user's "me" record to learn the id and the login time.
 * notifySignIn then passes the outcome to QSDKObserver through Q2's GL-thread queue. openId and
 * loginTime are the state kept between calls: getUid and getTime read them, and logout resets
 * them. Payments are handed to GoogleStore.
 */
package com.privolin.game.utils.sdk;

import android.app.Activity;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.privolin.game.utils.Q2Utils;
import com.privolin.game.utils.fbapi.FBShareAPI;
import com.sixwaves.sangoku.Q2;

import java.util.Currency;
import java.util.Locale;

/**
 * Facebook sign-in for QJavaSDK (platform 10). Results reach QSDKObserver on the GL thread.
 */
public class FBSDK implements QJavaSDK.JavaSDKInterface {
	private static final String TAG = "FBSDK";

	/**
	 * Stays "" until a "me" request succeeds; getUid treats "" as no user.
	 */
	private String openId = "";
	/**
	 * Set in seconds, not milliseconds, by requestMe.
	 */
	private long loginTime = 0;

	@Override
	public void login() {
		signIn(false);
	}

	@Override
	public void binduser() {
		signIn(true);
	}

	/**
	 * Opens the session (at once if it is open), then asks "me" for the user's id.
	 */
	private void signIn(final boolean bind) {
		Session session = Session.getActiveSession();
		// An already open session skips the login dialog.
		if (session != null && session.isOpened()) {
			requestMe(session, bind);
			return;
		}
		// The cast requires QJavaSDK's context to be an Activity; true lets the session show its
		// login screen.
		Session.openActiveSession((Activity) QJavaSDK.getContext(), true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Only an error or an opened session leads to a report; any other state change
				// reports nothing.
				if (exception != null) {
					Log.e(TAG, "facebook login error. " + exception.getMessage());
					notifySignIn(bind, false);
				} else if (session != null && session.isOpened()) {
					requestMe(session, bind);
				}
			}
		});
	}

	private void requestMe(Session session, final boolean bind) {
		Request.executeBatchAsync(new Request(session, "me", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				// On failure, openId and loginTime keep their previous values.
				boolean success = response.getError() == null;
				if (success) {
					openId = response.getGraphObject().getInnerJSONObject().optString("id");
					loginTime = System.currentTimeMillis() / 1000;
				}
				notifySignIn(bind, success);
			}
		}));
	}

	private void notifySignIn(final boolean bind, final boolean success) {
		// The token is read now, on the calling thread, rather than later on the GL thread; a
		// failed login reports "" in its place.
		final String token = getAccessToken();
		Q2.instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (bind) {
					// For both notifications, 0 means success and 1 means failure.
					QSDKObserver.sharedQSDKObserver().onBindUserNotify(success ? 0 : 1);
				} else {
					QSDKObserver.sharedQSDKObserver().onLoginNotify(success ? 0 : 1, success ? token : "");
				}
			}
		});
	}

	@Override
	public void logout() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
		openId = "";
		loginTime = 0;
		Q2.instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				QSDKObserver.sharedQSDKObserver().onLogoutNotify(0);
			}
		});
	}

	@Override
	public String getOpenId() {
		return openId;
	}

	@Override
	public String getAccessToken() {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			return "";
		}
		return session.getAccessToken();
	}

	@Override
	public long getUid() {
		// An openId of "" gives 0; otherwise the id must be all digits for parseLong.
		return openId.equals("") ? 0 : Long.parseLong(openId);
	}

	@Override
	public long getTime() {
		return loginTime;
	}

	@Override
	public String getUdid() {
		return Q2Utils.getAndroidID();
	}

	/**
	 * Facebook takes no payment here: the item is bought through Google Play.
	 */
	@Override
	public void pay(int uid, String orderId, String productId,
			String productName, float cash, String desc) {
		GoogleStore.purchase(productId, orderId);
	}

	@Override
	public void createRole(String serverId, String roleId, String roleName) {
		FBShareAPI.logEvent("createRole");
	}

	@Override
	public void usercenter() {
		Log.i(TAG, "facebook has no user center");
	}

	@Override
	public String getCurrency() {
		return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
	}
}
