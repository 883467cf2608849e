package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (not served by any registry here): events are recorded
 * in {@link #events} and logged instead of being sent.
 */
public final class FlurryAgent {
    public static final List<String> events = new ArrayList<String>();
    private static boolean sessionActive;
    private static long continueSessionMillis;
    private static boolean logEnabled;
    private static boolean reportLocation;

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String apiKey) {
        sessionActive = true;
        Log.i("FlurryAgent", "Initialized with key " + apiKey);
    }

    public static synchronized boolean isSessionActive() {
        return sessionActive;
    }

    public static void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setReportLocation(boolean report) {
        reportLocation = report;
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
        events.add(eventName);
        Log.i("FlurryAgent", "Event: " + eventName + " " + parameters);
    }
}
