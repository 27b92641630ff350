/*
 * Reacts to a purchase-change broadcast. If the Q2 activity is visible, it queries the Google
 * store inventory right away; otherwise it only sets a pending-redemption flag in GoogleStore.
 */
package com.android.billing.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privolin.game.utils.sdk.GoogleStore;
import com.sixwaves.sangoku.Q2;

/**
 * 应用内计费广播接收器：接收到购买记录变更通知后处理补单。
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 处理google补单：游戏在前台时立即查询库存，否则先记下待处理
        Log.i("cocos2d", "on google redemption receive");
        if (Q2.isActivityVisible())
        {
            GoogleStore.queryInventory();
        }
        else
        {
            GoogleStore.setHasRedemption(true);
        }
    }
}
