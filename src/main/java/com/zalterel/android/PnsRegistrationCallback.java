package com.zalterel.android;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.BasicData;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.http.ApiConfig;
import com.zalterel.android.model.http.HttpUtils;

/**
 * Saves a received push token, then registers it with the server for the current user.
 */
public final class PnsRegistrationCallback
    implements TokenCallback
{

    final ZalterelApplication application;
    final BasicData settings;

    public PnsRegistrationCallback(ZalterelApplication application1, BasicData basicdata)
    {
        application = application1;
        settings = basicdata;
    }

    @Override
    public final void onTokenReceived(String s)
    {
        // Saved before the network call, so the token persists even if registration fails.
        settings.text = s;
        PreferencesStore.getInstance().saveBasicData(settings);
        ApiClient apiclient = AppConfig.getInstance();
        ApiConfig properties = apiclient.config;
        // Requires institutionStore.user to be set; this lookup is outside the try.
        String uuid = apiclient.institutionStore.user.getUuid();
        String url = properties.formatProperty("url.registration", new String[] {properties.getProperty("url.api.base"), uuid});
        try
        {
            HttpUtils.registerDeviceAsync(apiclient.httpClient.openAuthorizedConnection(url), s);
        }
        catch(Exception exception)
        {
            // Failures are only logged and not retried here.
            ApiClient.LOGGER.warning("Could not register the device in PNS: " + exception.getMessage());
        }
    }
}
