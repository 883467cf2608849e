package com.zalterel.android.fragment;

import com.zalterel.android.activity.core.EventLogger;

/**
 * Every screen logs its screenTitle as an event when onResume() runs, so subclasses set it before that.
 */
public class BaseFragment extends androidx.fragment.app.Fragment {

    String screenTitle;

    @Override
    public void onResume() {
    	super.onResume();
        // A subclass that never sets screenTitle logs null.
        EventLogger.getInstance().logEvent(screenTitle);
    }

}
