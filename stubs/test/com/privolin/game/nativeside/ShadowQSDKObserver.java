package com.privolin.game.nativeside;

import com.privolin.game.utils.sdk.QSDKObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native side (its C++/Lua, not rebuilt), as a Robolectric shadow of
 * QSDKObserver's natives: each call is kept in calls, as its name and then its arguments, in the
 * order the game would have received them. QShareSDK.callback is kept there too.
 */
@Implements(QSDKObserver.class)
public class ShadowQSDKObserver {

    public static final List<List<Object>> calls = new ArrayList<List<Object>>();

    static void record(Object... call) {
        calls.add(Arrays.asList(call));
    }

    @Implementation
    protected void onLoginNotify(int errorcode, String token) {
        record("onLoginNotify", errorcode, token);
    }

    @Implementation
    protected void onLogoutNotify(int errorcode) {
        record("onLogoutNotify", errorcode);
    }

    @Implementation
    protected void onLoginBackNotify() {
        record("onLoginBackNotify");
    }

    @Implementation
    protected void onExitGame(int errorcode) {
        record("onExitGame", errorcode);
    }

    @Implementation
    protected void onPayNotify(int errorcode, String toast) {
        record("onPayNotify", errorcode, toast);
    }

    @Implementation
    protected void onBindUserNotify(int errorcode) {
        record("onBindUserNotify", errorcode);
    }

    @Implementation
    protected void onGoogleNotify(int code, String data, String signdata) {
        record("onGoogleNotify", code, data, signdata);
    }

    @Implementation
    protected void returnProductPrice(int iResult, String ids, String prices, String currencys) {
        record("returnProductPrice", iResult, ids, prices, currencys);
    }
}
