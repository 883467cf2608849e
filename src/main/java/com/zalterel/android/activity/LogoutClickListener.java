/*
 * Closes the main activity's left drawer, then asks for confirmation in a Holo light dialog.
 * Continue logs out through ConfirmLogoutListener and Cancel does nothing. The dialog is built on
 * dialogActivity, which may differ from the MainActivity whose drawer and logout are used.
 */
package com.zalterel.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.zalterel.android.R;

/**
 * Display a small dialog asking the user to confirm the log out action.
 */
final class LogoutClickListener implements View.OnClickListener {

    final MainActivity activity;
    final Activity dialogActivity;

    LogoutClickListener(MainActivity activity, Activity dialogActivity) {
        this.activity = activity;
        this.dialogActivity = dialogActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.drawerLayout.closeDrawer(activity.leftDrawer);
        new AlertDialog.Builder(dialogActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setIcon(R.drawable.frontericon)
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_dialog_message)
                .setPositiveButton(R.string.btn_continue, new ConfirmLogoutListener(LogoutClickListener.this))
                .setNegativeButton(R.string.cancel, new CancelLogoutListener(LogoutClickListener.this))
                .create()
                .show();
    }
}
