package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (not served by any registry here): events are written to
 * the log, when logging is enabled, instead of being sent; with nothing sent, the session length and
 * location settings have nothing to change.
 */
public final class FlurryAgent {
    private static boolean sessionActive;
    private static boolean logEnabled = true;

    private FlurryAgent() {
    }

    public static synchronized void init(Context context, String apiKey) {
        sessionActive = true;
        if (logEnabled) {
            Log.i("FlurryAgent", "Initialized with key " + apiKey);
        }
    }

    /**
     * Never false again after init in this stub; real Flurry ends a session once the app leaves
     * the foreground.
     */
    public static synchronized boolean isSessionActive() {
        return sessionActive;
    }

    public static void setContinueSessionMillis(long millis) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setReportLocation(boolean report) {
    }

    public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
        if (logEnabled) {
            Log.i("FlurryAgent", "Event: " + eventName + " " + parameters);
        }
    }
}
