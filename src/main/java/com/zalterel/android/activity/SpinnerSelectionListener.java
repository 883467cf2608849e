/*
 * Share screen institution spinner handler that ignores the position and id and calls
 * loadAssignments on every selection, including the spinner's first automatic one.
 */
package com.zalterel.android.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Reloads the assignments whenever another institution is chosen on the share screen.
 */
final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final ReceiveShareAndUploadActivity activity;

    SpinnerSelectionListener(ReceiveShareAndUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.loadAssignments();
    }

    /**
     * Clearing the selection leaves the loaded assignments as they are.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}
}
