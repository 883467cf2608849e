/*
 * Receives the outcome of a PermissionManager request: granted or denied.
 */
package com.zalterel.android.activity.core;

public interface PermissionCallback {
    void onGranted();
    void onDenied();
}
