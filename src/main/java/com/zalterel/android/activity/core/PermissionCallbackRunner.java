/*
 * Runnable posted to the UI thread when every requested permission is already held; running it
 * only calls onGranted on the stored callback.
 */
package com.zalterel.android.activity.core;

final class PermissionCallbackRunner implements Runnable {
    final PermissionManager manager;
    final PermissionCallback callback;

    PermissionCallbackRunner(PermissionManager manager, PermissionCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.onGranted();
    }
}
