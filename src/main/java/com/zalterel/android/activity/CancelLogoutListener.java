/*
 * Negative-button handler for the logout confirmation dialog. Clicking it does nothing, so the
 * dialog closes and the user stays logged in.
 */
package com.zalterel.android.activity;

import android.content.DialogInterface;

final class CancelLogoutListener implements DialogInterface.OnClickListener {
    final LogoutClickListener listener;

    CancelLogoutListener(LogoutClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {}
}
