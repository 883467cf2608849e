package com.zalterel.android.activity;

import android.content.DialogInterface;

/**
 * Negative button of the share screen's dialogs; the dialog simply closes and nothing is uploaded.
 */
final class ReceiveShareNoOpListener implements DialogInterface.OnClickListener {
    final ReceiveShareAndUploadActivity activity;

    ReceiveShareNoOpListener(ReceiveShareAndUploadActivity activity) {
        this.activity = activity;
    }

    /**
     * Empty because an AlertDialog button dismisses the dialog by itself.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {}
}
