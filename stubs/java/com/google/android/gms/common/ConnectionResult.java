package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (not served by any registry here): the status
 * codes GooglePlayServicesUtil answers with.
 */
public class ConnectionResult {
    /**
     * Only SUCCESS and SERVICE_MISSING exist here; Play services defines more codes.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
