/*
 * Click handler that closes the one Dialog passed in at construction; each click calls dismiss on
 * that same dialog.
 */
package com.zalterel.android.activity;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the developer information dialog.
 */
final class DeveloperInfoDismissListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;

    DeveloperInfoDismissListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
