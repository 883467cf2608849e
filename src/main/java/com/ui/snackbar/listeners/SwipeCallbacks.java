package com.ui.snackbar.listeners;

import android.view.View;

/**
 * The callback interface to detect when a view has been dismissed.
 */
public interface SwipeCallbacks {

    /**
     * Called when the view has been dismissed due to a swipe gesture.
     *
     * @param view The originating {@link View}.
     */
    void onDismissed(View view);

	/**
	 * Receives true on each touch down and false on touch up.
	 */
	void onSwipeStateChanged(boolean swiping);
}
