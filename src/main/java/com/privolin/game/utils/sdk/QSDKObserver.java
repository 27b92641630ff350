/*
 * Lazily creates the shared instance whose native methods carry login, payment and billing results
 * into native game code. Every method except the accessor is implemented natively, and the public
 * static field can also be set directly.
 */
package com.privolin.game.utils.sdk;

/**
 * 
 * sdk回调处理
 */

public class QSDKObserver {

    public static QSDKObserver sharedQSDKObserver;
    
	public static QSDKObserver sharedQSDKObserver() {
		if (sharedQSDKObserver == null) {
			sharedQSDKObserver = new QSDKObserver();

		}
		return sharedQSDKObserver;
	}

	public native void onLoginNotify(int errorcode, String token);

	public native void onLogoutNotify(int errorcode);

	public native void onLoginBackNotify();

	public native void onExitGame(int errorcode);

	public native void onPayNotify(int errorcode, String toast);

	public native void onBindUserNotify(int errorcode);
	
    public native void onGoogleNotify(int code, String data, String signdata);

    public native void returnProductPrice(int iResult, String ids, String prices, String currencys);
}
