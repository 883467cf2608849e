package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (not served by any registry here):
 * answers with {@link #availability}, SUCCESS unless a test sets another ConnectionResult code.
 */
public final class GooglePlayServicesUtil {
    public static int availability = ConnectionResult.SUCCESS;

    private GooglePlayServicesUtil() {
    }

    /**
     * The context is ignored here; the real check inspects the device's installed Play services.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }
}
