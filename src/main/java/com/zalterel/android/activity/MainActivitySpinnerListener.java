/*
 * Institution spinner handler that passes the selected adapter position to changeInstitution and
 * then saves the user state.
 */
package com.zalterel.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalterel.android.ZalterelApplication;

/**
 * Switches to the selected institution and saves the user with it.
 */
final class MainActivitySpinnerListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    MainActivitySpinnerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.changeInstitution(position);
        // Runs after changeInstitution, so the saved state already includes the newly chosen
        // institution.
        ZalterelApplication.saveUserState();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}
}
