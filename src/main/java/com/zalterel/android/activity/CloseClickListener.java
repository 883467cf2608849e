package com.zalterel.android.activity;

import android.view.View;

/**
 * Cancel and close buttons of the share screen: the screen closes without uploading.
 */
final class CloseClickListener implements View.OnClickListener {
    final ReceiveShareAndUploadActivity activity;

    CloseClickListener(ReceiveShareAndUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // Only finishes the screen; no upload is started here.
        activity.finish();
    }
}
