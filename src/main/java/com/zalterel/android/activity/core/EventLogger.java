/*
 * Sends named analytics events to Flurry and tags each with details of the primary institution
 * taken from AppConfig. Both static methods read AppConfig.getInstance() directly, so
 * AppConfig.load must have run first or they throw NullPointerException.
 */
package com.zalterel.android.activity.core;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class EventLogger {

    private static EventLogger instance;

    private EventLogger() { }

    /**
     * Lazily creates the instance without synchronization; logEvent and getUserInfo are static and
     * do not use it.
     */
    public static EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    public static void logEvent(String eventName) {
        // Events are dropped when the name is null or the configuration reports a debug
        // environment.
        if (eventName != null && !AppConfig.getInstance().isDebugEnvironment()) {
            FlurryAgent.logEvent(eventName, getUserInfo());
        }
    }

    public static Map<String, String> getUserInfo() {
        Map<String, String> userInfo = new HashMap<String, String>();

        if (AppConfig.getInstance().getPrimaryInstitution() != null) {
            userInfo.put("Institution", AppConfig.getInstance().getPrimaryInstitution().getName());
            userInfo.put("Institution uuid", AppConfig.getInstance().getPrimaryInstitution().getUuid());
            userInfo.put("Installation id", AppConfig.getInstance().getPrimaryInstitution().getInstallationId());
            userInfo.put("Role", AppConfig.getInstance().getPrimaryInstitution().getRole());
        } else {
            // With no primary institution, the map carries this single placeholder entry instead
            // of the four institution keys.
            userInfo.put("Unknown User Info", "User not logged in.");
        }
        return userInfo;
    }
}
