package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK 3.x app event logger (an ad service, not rebuilt): it keeps the names logged, in order. */
public class AppEventsLogger {

    public static final List<String> loggedEvents = new ArrayList<String>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        loggedEvents.add(eventName);
    }
}
