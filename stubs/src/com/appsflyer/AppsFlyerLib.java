package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (an ad service, not rebuilt): it keeps, in order, the events it
 * is sent, each as its name and a copy of its values.
 */
public class AppsFlyerLib {

	public static class Event {
		public final String name;
		public final Map<String, Object> values;

		Event(String name, Map<String, Object> values) {
			this.name = name;
			this.values = values;
		}
	}

	private static final AppsFlyerLib instance = new AppsFlyerLib();
	public final List<Event> events = new ArrayList<Event>();

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		events.add(new Event(eventName, new LinkedHashMap<String, Object>(eventValues)));
	}
}
