/*
 * Keeps app state in one private SharedPreferences file and converts objects to and from JSON with
 * the shared Gson from GsonFactory. init must be called with a context before any other method,
 * because every method reads the preferences field it sets. Readers treat a missing key as an
 * empty string and then return an empty array or a default object rather than null. Some writes
 * use commit and others use apply.
 */
package com.zalterel.android.activity.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.model.vo.notification.Notification;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.Institution;
import com.zalterel.android.model.vo.user.UnauthenticatedUser;

import java.util.ArrayList;

public final class PreferencesStore {

    /**
     * Created when the class loads, so getInstance normally returns this object without building a
     * new one.
     */
    private static PreferencesStore instance = new PreferencesStore();

    /**
     * Null until init runs.
     */
    public SharedPreferences preferences;

    public static synchronized PreferencesStore getInstance() {
        if (instance == null) {
            instance = new PreferencesStore();
        }
        return instance;
    }

    /**
     * Binds the store to the shared preferences of the given context.
     *
     * @param context an instance of a context
     */
    public final void init(Context context) {
        // The file name is this class's fully qualified name, so every instance shares the same
        // file.
        preferences = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
        // When AppConfig has not been loaded, only a log line is written; the store is still
        // bound.
        if (!AppConfig.isLoaded()) {
            Log.e("Zalterel", "Storage controller needs to be initialized after ModelController");
        }
    }

    @SuppressLint("CommitPrefEdits")
    public final void saveBasicData(BasicData basicData) {
        SharedPreferences.Editor editor = preferences.edit();
        com.google.gson.Gson serializer = GsonFactory.getGsonObject();
        String jsonBasicData = serializer.toJson(basicData);
        editor.putString("basicData", jsonBasicData);
        // commit blocks the calling thread until the write reaches disk and returns whether it
        // succeeded; that result is ignored here.
        editor.commit();

    }

    @SuppressLint("CommitPrefEdits")
    public final void saveUser(ApplicationUser applicationUser) {
        SharedPreferences.Editor editor = preferences.edit();
        com.google.gson.Gson gson = GsonFactory.getGsonObject();
        String jsonApplicationUser = gson.toJson(applicationUser);
        editor.putString("applicationUser", jsonApplicationUser);
        editor.commit();
    }

    @SuppressLint("CommitPrefEdits")
    public final void saveInstitutions(ArrayList<Institution> institutions) {
        SharedPreferences.Editor editor = preferences.edit();
        com.google.gson.Gson gson = GsonFactory.getGsonObject();
        String jsonInstitutions = gson.toJson(institutions);
        editor.putString("applicationUserInstitutions", jsonInstitutions);
        editor.commit();
    }

    /**
     * Save the news to shared preferences.
     *
     * @param newsList news item array to save
     */
    public final void saveNews(NewsItem[] newsList) {
        com.google.gson.Gson gson = GsonFactory.getGsonObject();
        String serializedNews = gson.toJson(newsList);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("news", serializedNews);
        // apply updates the in-memory value at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Mark the first time the user logged in
     */
    public final void markFirstTimeLogin() {
        SharedPreferences.Editor editor = preferences.edit();
        // Only the key's presence matters; clear tests it with contains, not its value.
        editor.putString("first_time_login_key", "---");
        editor.apply();
    }

    /**
     * Clear all preferences, keeping the first time login mark.
     */
    @SuppressLint("CommitPrefEdits")
    public final void clear() {
        // Presence is read before clearing, because editor.clear removes this key along with
        // everything else.
        boolean firstTime = false;
        if (preferences.contains("first_time_login_key")) {
            firstTime = true;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        if (firstTime) {
            // The mark is rewritten after the commit, so when it was set before, the cleared file
            // ends with only this key.
            markFirstTimeLogin();
        }
    }

    public final Notification[] getNotifications() {
        // With no stored value, the default leads to a zero-length array rather than null.
        String jsonNotifications = preferences.getString("notifications", "");
        Notification[] notifications = new Notification[0];
        if (!"".equals(jsonNotifications)) {
            com.google.gson.Gson gson = GsonFactory.getGsonObject();
            notifications = gson.fromJson(jsonNotifications, Notification[].class);
        }
        return notifications;
    }

    public final Assignment[] getUnsubmittedAssignments() {
        String jsonAssignments = preferences.getString("worklistAssignments_notsubmitted", "");
        return parseAssignments(jsonAssignments);
    }

    public final ApplicationUser getApplicationUser() {
        // This fresh UnauthenticatedUser supplies the uuid that marks a stored user as not logged
        // in, and it is the object returned in that case.
        UnauthenticatedUser user = new UnauthenticatedUser();
        String jsonApplicationUser = preferences.getString("applicationUser", "");

        ApplicationUser applicationUser;

        if (jsonApplicationUser.isEmpty()) {
            applicationUser = new UnauthenticatedUser();
        } else {
            com.google.gson.Gson gson = GsonFactory.getGsonObject();
            applicationUser = gson.fromJson(jsonApplicationUser, ApplicationUser.class);

            // A stored user with the unauthenticated uuid is returned as an unauthenticated user
            if (applicationUser.getUuid().equals(user.getUuid())) {
                applicationUser = user;
            }
        }
        return applicationUser;
    }

    public final BasicData getBasicData() {
        String jsonBasicData = preferences.getString("basicData", "");
        BasicData data;

        // An absent value gives a BasicData with every field null.
        if (jsonBasicData.isEmpty()) {
            data = new BasicData();
        } else {
            com.google.gson.Gson gson = GsonFactory.getGsonObject();
            data = gson.fromJson(jsonBasicData, BasicData.class);
        }

        return data;
    }

    /**
     * Returns a zero-length array for both null and empty input; being static, it needs no bound
     * store.
     */
    public static Assignment[] parseAssignments(String jsonAssignments) {
        Assignment[] assignments = new Assignment[0];
        if (jsonAssignments != null && !jsonAssignments.isEmpty()) {
            com.google.gson.Gson gson = GsonFactory.getGsonObject();
            assignments = gson.fromJson(jsonAssignments, Assignment[].class);
        }
        return assignments;
    }
}
