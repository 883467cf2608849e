/*
 * Positive-button handler for the logout confirmation dialog. It logs out through the main
 * activity held by the LogoutClickListener that built the dialog.
 */
package com.zalterel.android.activity;

import android.content.DialogInterface;

final class ConfirmLogoutListener implements DialogInterface.OnClickListener {
    final LogoutClickListener listener;

    ConfirmLogoutListener(LogoutClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        listener.activity.logout();
    }
}
