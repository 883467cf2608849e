/*
 * Builds the app-wide configuration by merging two property files from the app's assets, adding
 * device and app-version values, and handing the result to the ApiClient superclass. load must be
 * called once with a context before getInstance returns anything but null. Once an instance
 * exists, later load calls return without rereading anything. load and getInstance are
 * synchronized on the class, so a caller cannot see a half-built instance.
 */
package com.zalterel.android.activity.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zalterel.android.model.ApiClient;

import java.io.InputStream;
import java.util.Properties;

public final class AppConfig extends ApiClient {

    /**
     * Null until load runs; nothing in this class clears it.
     */
    private static AppConfig instance;


    private AppConfig(Properties properties) {
        super(properties);
    }

    public synchronized static void load(Context context) {

        if (instance == null) {
            Properties configuration = new Properties();
            try {
                InputStream baseConfigStream = context.getAssets().open("config_base.properties");
                configuration.load(baseConfigStream);
                baseConfigStream.close();

                // Properties.load overwrites keys already present, so any key in config.properties
                // replaces the same key from config_base.properties.
                InputStream configStream = context.getAssets().open("config.properties");
                configuration.load(configStream);
                configStream.close();

                // Every value is stored as a string, so an SDK level becomes, for example, "29";
                // versionCode is converted the same way.
                configuration.put("device.sdk", Integer.toString(Build.VERSION.SDK_INT));
                configuration.put("device.version", Build.VERSION.RELEASE);
                configuration.put("device.brand", Build.BRAND);
                configuration.put("device.model", Build.MODEL);
                configuration.put("application.version", context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
                configuration.put("application.build", Integer.toString(context.getApplicationContext()
                    .getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));

                Log.d("Zalterel", "Done loading application configuration");
                Log.d("Zalterel", configuration.toString());

            } catch (Exception e) {
                Log.e("Zalterel", "Failed to load the configuration, application will fail!");
                Log.d("Zalterel", e.getMessage());
            }
            // This runs even after an exception, so the instance holds whatever keys were read
            // before the failure and isLoaded still reports true.
            instance = new AppConfig(configuration);
        }
    }


    public static boolean isLoaded() {
        return instance != null;
    }

    public synchronized static AppConfig getInstance() {
        return instance;
    }
}
