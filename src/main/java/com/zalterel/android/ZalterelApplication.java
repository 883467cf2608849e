package com.zalterel.android;

import android.app.Application;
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
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ZalterelApplication extends Application
{

    GoogleCloudMessaging gcmInstance;

    public ZalterelApplication()
    {
    }

    /**
     * Clears stored preferences, asks the server to revoke the access token held in memory, then
     * empties the institution store.
     */
    public static void logout()
    {
        PreferencesStore.getInstance().clear();
        ApiClient apiclient = AppConfig.getInstance();
        ApiClient.LOGGER.info("User is logging out, requesting to revoke the access token");
        HttpUtils.revokeAccessTokenAsync(apiclient.config.getLoginUrl(), apiclient.httpClient);
        apiclient.institutionStore.logout();
    }

    public static ApplicationUser getCurrentUser()
    {
        return PreferencesStore.getInstance().getApplicationUser();
    }

    /**
     * Copies the in-memory user and institution list back into preferences, the reverse of what
     * onCreate loads.
     */
    public static void restoreUserState()
    {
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
        // Returns false when there is no active network; "connecting" counts as connected.
        NetworkInfo networkinfo = ((ConnectivityManager)getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
        return networkinfo != null && networkinfo.isConnectedOrConnecting();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        CalligraphyConfig.Builder b1 = (new CalligraphyConfig.Builder()).setDefaultFontPath("opensans_light.ttf");
        b1.setFontAttrId(R.attr.fontPath);
        CalligraphyConfig.initDefault(b1.build());
        b1 = (new CalligraphyConfig.Builder()).setDefaultFontPath("opensans_semibold.ttf");
        b1.setFontAttrId(R.attr.fontPath);
        CalligraphyConfig.initDefault(b1.build());
        // Config must load before preferences and before shouldClearData is read.
        AppConfig.load(getApplicationContext());
        PreferencesStore.getInstance().init(getApplicationContext());
        // When the config demands clearing, stored data is wiped and no user is restored.
        if(AppConfig.getInstance().shouldClearData())
        {
            PreferencesStore.getInstance().clear();
        } else
        {
            try
            {
                int i = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                BasicData basicdata = PreferencesStore.getInstance().getBasicData();
                // count holds the last seen versionCode and is null on first run. A stored 41 with
                // 42 installed sets flag and refreshes timestamp.
                if(basicdata.count == null || i != basicdata.count.intValue())
                {
                    basicdata.count = Integer.valueOf(i);
                    basicdata.flag = true;
                    basicdata.timestamp = System.currentTimeMillis();
                    PreferencesStore.getInstance().saveBasicData(basicdata);
                }
            }
            catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
            {
                // A missing package is only logged; startup continues without the version check.
                Log.w("Campusly", (new StringBuilder("Can't determine version change. Could not find package: ")).append(namenotfoundexception.getMessage()).toString());
            }
            ApplicationUser applicationuser = PreferencesStore.getInstance().getApplicationUser();
            Object obj = PreferencesStore.getInstance();
            String s = ((PreferencesStore) (obj)).preferences.getString("applicationUserInstitutions", "");
            // An empty string means nothing was saved, which gives an empty list instead of a
            // parse.
            if(s.isEmpty())
                obj = new ArrayList();
            else
                obj = (ArrayList)GsonFactory.getGsonObject().fromJson(s, (new InstitutionListType(((PreferencesStore) (obj)))).getType());
            // The user is restored only if one was saved.
            if(applicationuser != null)
            {
                // An empty saved list leaves the store's existing institutions in place.
                if(obj != null && !((ArrayList) (obj)).isEmpty())
                    AppConfig.getInstance().institutionStore.institutions = ((ArrayList) (obj));
                ApiClient apiclient = AppConfig.getInstance();
                apiclient.institutionStore.user = applicationuser;
                apiclient.setUser(applicationuser);
            }
        }
        // Guards against starting analytics twice. Sessions continue across pauses of up to 60000
        // ms.
        if(!FlurryAgent.isSessionActive())
        {
            FlurryAgent.setContinueSessionMillis(60000L);
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.setReportLocation(true);
            FlurryAgent.init(this, AppConfig.getInstance().getFlurryApiKey());
            EventLogger.getInstance();
            FlurryAgent.logEvent("User loaded app", EventLogger.getUserInfo());
            Log.i("Campusly", "Initialized flurry analytics");
        } else
        {
            Log.i("Campusly", (new StringBuilder("Flurry analytics already started, was tried again from: ")).append(getClass().getSimpleName()).toString());
        }
    }
}
