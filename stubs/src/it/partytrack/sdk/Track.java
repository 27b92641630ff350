package it.partytrack.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Partytrack SDK (an ad service, not rebuilt): it keeps, in order, what it is
 * sent, as "parameter name=value" and "event id-or-name".
 */
public class Track {

	public static final List<String> sent = new ArrayList<String>();

	public static void setCustomEventParameter(String name, String value) {
		sent.add("parameter " + name + "=" + value);
	}

	public static void event(int eventId) {
		sent.add("event " + eventId);
	}

	public static void event(String eventName) {
		sent.add("event " + eventName);
	}
}
