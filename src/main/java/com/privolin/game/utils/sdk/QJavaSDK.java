/*
 * Routes account and payment calls from the game to one JavaSDKInterface implementation, chosen by
 * the platform id passed to login or binduser. Only ePlatform_Facebook creates an implementation
 * (FBSDK). An unsupported id leaves hasInit false, so a later call can try again. When no
 * implementation exists, each forwarding method returns an empty string or zero, skips the call,
 * or sends error code 1 through QSDKObserver.
 */
package com.privolin.game.utils.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 
 * 对接第三方平台
 */
public class QJavaSDK {
	// platform sdk api
	public interface JavaSDKInterface {
		public void login();

		public void logout();

		public String getOpenId();

		public String getAccessToken();

		public long getUid();

		public long getTime();

		public String getUdid();

		public void pay(int uid, String orderId, String productId,
				String productName, float cash, String desc);

		public void createRole(String serverId, String roleId, String roleName);

		public void binduser();

		public void usercenter();

		public String getCurrency();
	}

	public static final String TAG = "QJAVASDK";
	public static JavaSDKInterface pJavaSDKInterface;
	private static boolean hasInit = false;
	/**
	 * Created lazily by defaultQJavaSDK, with no locking.
	 */
	private static QJavaSDK sharedQJavaSDK = null;

	public static final String CNY = "CNY";

	public static int pPlatform = 0;
	public static Context pContext = null;

	public static QJavaSDK defaultQJavaSDK() {
		if (sharedQJavaSDK == null) {
			sharedQJavaSDK = new QJavaSDK();
		}
		return sharedQJavaSDK;
	}

	/**
	 * Stores the context in the static pContext, so every caller shares it whatever instance was
	 * used.
	 */
	public void initialized(Context context) {
		pContext = context;
	}

	public static Context getContext() {
		return pContext;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (pPlatform == QSDKPlatform.ePlatform_Facebook
				|| pPlatform == QSDKPlatform.ePlatform_CM51) {
		}

	}

	/**
	 * Once an implementation exists this returns at once, so the first successful platform id
	 * stays in pPlatform even if a different id is passed later.
	 */
	private static void init(int platform) {
		if (hasInit)
			return;

		pPlatform = platform;
		switch (platform) {
		case QSDKPlatform.ePlatform_Facebook:
			pJavaSDKInterface = new FBSDK();
			break;
		default:
			Log.e(TAG, platform + "platform was not supported");
			break;
		}
		hasInit = pJavaSDKInterface != null;
	}

	/**
	 * If no implementation can be created, this reports onLoginNotify with error 1 and an empty
	 * token.
	 */
	public static void login(int platform) {
		init(platform);
		if (pJavaSDKInterface == null) {
			QSDKObserver.sharedQSDKObserver().onLoginNotify(1, "");
		} else {
			pJavaSDKInterface.login();
		}
	}

	/**
	 * Does not call init, so before a successful login or binduser this only reports error 1.
	 */
	public static void logout() {
		Log.e(TAG, "start to logout");
		if (pJavaSDKInterface == null) {
			QSDKObserver.sharedQSDKObserver().onLogoutNotify(1);
		} else {
			Log.e(TAG, "finish logouting");
			pJavaSDKInterface.logout();
		}
	}

	public static String getOpenId() {
		if (pJavaSDKInterface == null) {
			return "";
		}
		return pJavaSDKInterface.getOpenId();
	}

	public static String getAccessToken() {
		if (pJavaSDKInterface == null) {
			return "";
		}

		return pJavaSDKInterface.getAccessToken();
	}

	public static long getUid() {
		if (pJavaSDKInterface == null) {
			return 0;
		}

		return pJavaSDKInterface.getUid();
	}

	public static long getTime() {
		if (pJavaSDKInterface == null) {
			return 0;
		}

		return pJavaSDKInterface.getTime();
	}

	public static String getUdid() {
		if (pJavaSDKInterface == null) {
			return "";
		}

		return pJavaSDKInterface.getUdid();
	}

	public static void pay(int uid, String orderId, String productId,
			String productName, float cash, String desc) {
		if (pJavaSDKInterface != null) {
			pJavaSDKInterface.pay(uid, orderId, productId, productName,
					cash, desc);
		}
	}

	/**
	 * The server id is always "0", and the numeric role id is passed as a decimal string.
	 */
	public static void createRole(int roleId, String roleName) {
		if (pJavaSDKInterface != null) {
			pJavaSDKInterface.createRole("0", Integer.toString(roleId), roleName);
		}
	}

	public static void binduser(int platform) {
		init(platform);
		if (pJavaSDKInterface == null) {
			QSDKObserver.sharedQSDKObserver().onBindUserNotify(1);
		} else {
			pJavaSDKInterface.binduser();
		}
	}

	public static void usercenter() {
		if (pJavaSDKInterface != null) {
			pJavaSDKInterface.usercenter();
		}
	}

	public static String getCurrency() {
		if (pJavaSDKInterface == null) {
			return "";
		}

		return pJavaSDKInterface.getCurrency();
	}

	/**
	 * Reports exit with code 0 directly, without asking the platform implementation.
	 */
	public static void exitGame() {
		QSDKObserver.sharedQSDKObserver().onExitGame(0);
	}
}
