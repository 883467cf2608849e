/*
 * Application class for process-wide startup and user session helpers. onCreate sets the
 * Calligraphy default font, loads AppConfig and PreferencesStore, then either clears stored data
 * or records a version change and restores the saved user and institutions into the ApiClient, and
 * finally starts Flurry analytics if no session is active. The static helpers read and write user
 * state through PreferencesStore and AppConfig's ApiClient, both of which onCreate initializes
 * first. onUserLoggedIn starts GCM registration, whose token PnsRegistrationCallback saves and
 * sends to the server.
 */
package com.zalterel.android;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.BasicData;
import com.zalterel.android.activity.core.EventLogger;
import com.zalterel.android.activity.core.InstitutionListType;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.http.HttpUtils;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.Institution;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ZalterelApplication extends Application
{

    /**
     * Set by GcmRegistrationTask on first use and reused by later registrations in the same
     * process.
     */
    GoogleCloudMessaging gcmInstance;

    public ZalterelApplication()
    {
    }

    public static void logout()
    {
        // Clears stored preferences first, then asks the server to revoke the token through the
        // login URL and HTTP client, then logs out the in-memory institution store.
        PreferencesStore.getInstance().clear();
        ApiClient apiClient = AppConfig.getInstance();
        ApiClient.LOGGER.info("User is logging out, requesting to revoke the access token");
        HttpUtils.revokeAccessTokenAsync(apiClient.config.getLoginUrl(), apiClient.httpClient);
        apiClient.institutionStore.logout();
    }

    public static ApplicationUser getCurrentUser()
    {
        // Reads the user from preferences, not from the ApiClient's in-memory store.
        return PreferencesStore.getInstance().getApplicationUser();
    }

    public static void saveUserState()
    {
        // Persists the in-memory user and institutions, the state onCreate later restores.
        PreferencesStore.getInstance().saveUser(AppConfig.getInstance().institutionStore.user);
        PreferencesStore.getInstance().saveInstitutions(AppConfig.getInstance().institutionStore.institutions);
    }

    /**
     * Starts the push registration for the user who just logged in; the received token is saved and
     * registered with the server by PnsRegistrationCallback.
     */
    public final void onUserLoggedIn()
    {
        new GcmRegistrationTask(this, new PnsRegistrationCallback(this, PreferencesStore.getInstance().getBasicData())).execute();
    }

    public final boolean isNetworkConnected()
    {
        NetworkInfo networkInfo = ((ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, treated as disconnected; connecting also counts as
        // connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        CalligraphyConfig.Builder builder = new CalligraphyConfig.Builder().setDefaultFontPath("opensans_light.ttf");
        builder.setFontAttrId(R.attr.fontPath);
        CalligraphyConfig.initDefault(builder.build());
        builder = new CalligraphyConfig.Builder().setDefaultFontPath("opensans_semibold.ttf");
        builder.setFontAttrId(R.attr.fontPath);
        CalligraphyConfig.initDefault(builder.build());
        // Both must be loaded before anything below reads AppConfig or PreferencesStore.
        AppConfig.load(getApplicationContext());
        PreferencesStore.getInstance().init(getApplicationContext());
        // When the config asks for it, stored data is wiped and no user is restored on this
        // launch.
        if(AppConfig.getInstance().shouldClearData())
        {
            PreferencesStore.getInstance().clear();
        } else
        {
            try
            {
                // BasicData.count holds the last seen version code: stored 41 and installed 42 set
                // count to 42, flag to true and timestamp to now, then save; a missing count does
                // the same.
                int versionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                BasicData basicData = PreferencesStore.getInstance().getBasicData();
                if(basicData.count == null || versionCode != basicData.count.intValue())
                {
                    basicData.count = Integer.valueOf(versionCode);
                    basicData.flag = true;
                    basicData.timestamp = System.currentTimeMillis();
                    PreferencesStore.getInstance().saveBasicData(basicData);
                }
            }
            catch(android.content.pm.PackageManager.NameNotFoundException e)
            {
                // If the package can't be found the version check is skipped and startup
                // continues.
                Log.w("Campusly", "Can't determine version change. Could not find package: " + e.getMessage());
            }
            ApplicationUser applicationUser = PreferencesStore.getInstance().getApplicationUser();
            PreferencesStore store = PreferencesStore.getInstance();
            // Institutions are parsed straight from the stored JSON; an empty string gives an
            // empty list without parsing.
            String jsonInstitutions = store.preferences.getString("applicationUserInstitutions", "");
            ArrayList<Institution> institutions;
            if(jsonInstitutions.isEmpty())
                institutions = new ArrayList<Institution>();
            else
                institutions = GsonFactory.getGsonObject().fromJson(jsonInstitutions, new InstitutionListType(store).getType());
            // State is restored only when a user is stored; saved institutions replace the store's
            // list only when non-empty.
            if(applicationUser != null)
            {
                if(institutions != null && !institutions.isEmpty())
                    AppConfig.getInstance().institutionStore.institutions = institutions;
                ApiClient apiClient = AppConfig.getInstance();
                // The user is set both on the institution store and through setUser.
                apiClient.institutionStore.user = applicationUser;
                apiClient.setUser(applicationUser);
            }
        }
        // Flurry is set up only when no session is active; otherwise startup just logs.
        if(!FlurryAgent.isSessionActive())
        {
            // A return within 60 seconds continues the same analytics session.
            FlurryAgent.setContinueSessionMillis(60000L);
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.setReportLocation(true);
            FlurryAgent.init(this, AppConfig.getInstance().getFlurryApiKey());
            EventLogger.getInstance();
            FlurryAgent.logEvent("User loaded app", EventLogger.getUserInfo());
            Log.i("Campusly", "Initialized flurry analytics");
        } else
        {
            Log.i("Campusly", "Flurry analytics already started, was tried again from: " + getClass().getSimpleName());
        }
    }
}
