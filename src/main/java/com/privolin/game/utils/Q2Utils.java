/*
 * Static helpers for the game. getAndroidID reads the device's ANDROID_ID through the Context
 * stored by init, so init must run first. exitGame calls destroy on the running Q2 instance.
 */
package com.privolin.game.utils;

import android.content.Context;
import android.provider.Settings;

import com.sixwaves.sangoku.Q2;

public class Q2Utils
{
    private static Context pContext = null;

    public static void init(Context context)
    {
        pContext = context;
    }

    public static String getAndroidID()
    {
        return Settings.Secure.getString(
                pContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    
    public static void exitGame()
    {
        Q2.instance.destroy();
    }
}
