package com.zalterel.android.activity;

import android.view.View;

import com.zalterel.android.R;

/**
 * A tap on the user name opens the institution spinner.
 */
final class MainActivityInstitutionClickListener implements View.OnClickListener {

    final MainActivity activity;

    MainActivityInstitutionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A simulated tap, so the selector opens exactly as it would from a direct touch.
        activity.leftDrawer.findViewById(R.id.institution_selector).performClick();
    }
}
