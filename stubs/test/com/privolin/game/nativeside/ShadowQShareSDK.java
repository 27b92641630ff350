package com.privolin.game.nativeside;

import com.privolin.game.utils.shareSDK.QShareSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native side answering QShareSDK.callback: each call is kept in
 * ShadowQSDKObserver.calls as "callback", code, msg.
 */
@Implements(QShareSDK.class)
public class ShadowQShareSDK {

    @Implementation
    protected static void callback(int code, String msg) {
        ShadowQSDKObserver.record("callback", code, msg);
    }
}
