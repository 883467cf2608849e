/*
 * Obtains a Google Cloud Messaging registration token off the main thread and hands it to a
 * TokenCallback on the main thread. doInBackground checks Google Play services, creates the
 * GoogleCloudMessaging instance cached on the application if absent, and registers with the sender
 * id from AppConfig. Unavailable services or an IOException yield an empty string, which
 * onPostExecute treats as no token, so the callback is not called.
 */
package com.zalterel.android;

import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public final class GcmRegistrationTask extends AsyncTask
{

    final ZalterelApplication application;
    final TokenCallback callback;

    public GcmRegistrationTask(ZalterelApplication application, TokenCallback callback)
    {
        this.application = application;
        this.callback = callback;
    }

    private String registerGcm()
    {
        boolean playServicesAvailable;
        // Registration is attempted only when this check returns SUCCESS; otherwise the result is "".
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS)
        {
            playServicesAvailable = true;
        } else
        {
            playServicesAvailable = false;
        }
        if(playServicesAvailable)
        {
            // The instance is stored on the application and reused by later tasks.
            if(application.gcmInstance == null)
            {
                application.gcmInstance = GoogleCloudMessaging.getInstance(application.getApplicationContext());
            }
            try
            {
                String senderId = AppConfig.getInstance().config.getProperty("sender.id");
                return application.gcmInstance.register(senderId);
            }
            catch(IOException e)
            {
                Log.e(getClass().getName(), "Error trying to register device: ", e);
            }
        }
        return "";
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return registerGcm();
    }

    @Override
    protected final void onPostExecute(Object token)
    {
        // The raw AsyncTask passes Object, so a real token is cast back to String here.
        if(!"".equals(token))
            callback.onTokenReceived((String) token);
    }
}
