/*
 * Receives a push token, stores it in the saved BasicData, and registers it with the server at the
 * registration URL built from the base API URL and the current user's uuid.
 */
package com.zalterel.android;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.BasicData;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.http.ApiConfig;
import com.zalterel.android.model.http.HttpUtils;

public final class PnsRegistrationCallback
    implements TokenCallback
{

    final ZalterelApplication application;
    final BasicData settings;

    public PnsRegistrationCallback(ZalterelApplication application, BasicData settings)
    {
        this.application = application;
        this.settings = settings;
    }

    @Override
    public final void onTokenReceived(String token)
    {
        settings.text = token;
        // Saved before the network call, so the token persists even if registration fails.
        PreferencesStore.getInstance().saveBasicData(settings);
        ApiClient apiClient = AppConfig.getInstance();
        ApiConfig config = apiClient.config;
        String uuid = apiClient.institutionStore.user.getUuid();
        String url = config.formatProperty("url.registration", config.getProperty("url.api.base"), uuid);
        try
        {
            HttpUtils.registerDeviceAsync(apiClient.httpClient.openAuthorizedConnection(url), token);
        }
        catch(Exception exception)
        {
            ApiClient.LOGGER.warning("Could not register the device in PNS: " + exception.getMessage());
        }
    }
}
