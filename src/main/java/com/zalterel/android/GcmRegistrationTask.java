package com.zalterel.android;

import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Gets a push registration token in the background and passes non-empty results to the callback.
 */
public final class GcmRegistrationTask extends AsyncTask
{

    final ZalterelApplication application;
    final TokenCallback callback;

    public GcmRegistrationTask(ZalterelApplication application1, TokenCallback tokencallback)
    {
        application = application1;
        callback = tokencallback;
    }

    private String registerGcm()
    {
        boolean flag;
        // Registration is attempted only when this check returns 0; otherwise the result is "".
        if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        if(flag)
        {
            // Created once and cached on the application so later tasks reuse it.
            if(application.gcmInstance == null)
            {
                application.gcmInstance = GoogleCloudMessaging.getInstance(application.getApplicationContext());
            }
            try
            {
                String s = AppConfig.getInstance().config.getProperty("sender.id");
                s = application.gcmInstance.register(s);
                return s;
            }
            catch(IOException ioexception)
            {
                Log.e(getClass().getName(), "Error trying to register device: ", ioexception);
            }
        }
        // "" signals unavailability or an IOException; onPostExecute then skips the callback.
        return "";
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return registerGcm();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // Runs on the UI thread, so the callback does too.
        obj = (String)obj;
        if(!"".equals(obj))
            callback.onTokenReceived(((String) (obj)));
    }
}
