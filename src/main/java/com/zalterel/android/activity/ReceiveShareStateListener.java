package com.zalterel.android.activity;

import com.zalterel.android.activity.core.PermissionCallback;

/**
 * Storage permission result for the share screen: once granted, the shared files are shown.
 */
final class ReceiveShareStateListener implements PermissionCallback {
    final ReceiveShareAndUploadActivity activity;

    ReceiveShareStateListener(ReceiveShareAndUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGranted() {
        // The URIs are read from the launching intent, so a repeated grant shows the same files.
        activity.showSharedFiles(ReceiveShareAndUploadActivity.getSharedUris(activity.getIntent()));
    }

    @Override
    public final void onDenied() {
        // Without access to storage the shared files cannot be read, so the screen closes.
        activity.finish();
    }
}
