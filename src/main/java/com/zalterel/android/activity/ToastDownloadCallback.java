package com.zalterel.android.activity;

import android.widget.Toast;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.PermissionCallback;

/**
 * Display an error message toast when downloading fails.
 */
final class ToastDownloadCallback implements PermissionCallback {
    /**
     * Activity supplying the context and strings for the toast.
     */
    final DetailFullScreenImageActivity activity;

    ToastDownloadCallback(DetailFullScreenImageActivity activity) {
        this.activity = activity;
    }

    /**
     * Noop, does not do anything in particular.
     */
    @Override
    public final void onGranted() {}

    @Override
    public final void onDenied() {
        // Shown for every denial, both a refused permission and a failed download setup.
        Toast.makeText(
                activity.getBaseContext(),
                activity.getApplication().getString(R.string.unable_downloading_image),
                Toast.LENGTH_LONG).show();
    }
}
