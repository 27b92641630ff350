/*
 * Sends analytics events. track forwards game events to the Partytrack Track API, and trackPayment
 * reports purchases as an AppsFlyer af_purchase event.
 */
package com.privolin.game.utils.sdk;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.sixwaves.sangoku.Q2;

import it.partytrack.sdk.Track;

import java.util.HashMap;
import java.util.Map;

public class Statistics {
	public static void track(String category, String event, int value){
		Log.i("cocos2d", String.format("track: %s, %s, %d", category, event, value));
		// Level-ups are sent only for levels 10, 15, 20 and 25, each mapped to a numeric event id,
		// with the level as a custom parameter keyed by category; value 15, for example, sends id
		// 46889. Any other level is dropped, while all other events are sent by name.
		if (event.equals("levelup")) {
			int id = 0;
			switch (value){
			case 10:
				id = 46888;
				break;
			case 15:
				id = 46889;
				break;
			case 20:
				id = 45724;
				break;
			case 25:
				id = 46890;
				break;
			}
			if (id != 0){
				Track.setCustomEventParameter(category, String.valueOf(value));
				Track.event(id);
			}
		} else {
			Track.event(event);
		}
	}
	/**
	 * num is only logged. The price goes in unchanged as af_revenue, with the currency code beside
	 * it.
	 */
	public static void trackPayment(String name, float price, String currency, int num){
	    Map<String, Object> eventValue = new HashMap<String, Object>();
	    eventValue.put("af_revenue", price);
	    eventValue.put("af_content_type", "IAP");
	    eventValue.put("af_content_id", name);
	    eventValue.put("af_currency", currency);
	    AppsFlyerLib.getInstance().trackEvent(
	            Q2.instance, "af_purchase", eventValue);
		Log.i("cocos2d", String.format("track payment: %s, %f, %s, %d",
				name, price, currency, num));
		
	}
}
