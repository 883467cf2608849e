/*
 * Receives a push registration token, such as from GcmRegistrationTask.
 */
package com.zalterel.android;

public interface TokenCallback
{

    public abstract void onTokenReceived(String token);
}
