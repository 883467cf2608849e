package com.ui.snackbar;

import android.app.Activity;

import com.ui.snackbar.enums.LineMode;
import com.ui.snackbar.listeners.ActionClickListener;

/**
 * Builds and shows a snackbar on the UI thread. A bar with an action gets two lines of text.
 */
final class ShowRunnable implements Runnable {

	final Activity activity;
	final CharSequence text;
	final CharSequence actionLabel;
	final ActionClickListener listener;
	final SnackbarDuration duration;

	ShowRunnable(Activity activity, CharSequence text, CharSequence actionLabel, ActionClickListener listener, SnackbarDuration duration) {
		this.activity = activity;
		this.text = text;
		this.actionLabel = actionLabel;
		this.listener = listener;
		this.duration = duration;
	}

	@Override
	public final void run() {
		// A closing screen gets no message.
		if (activity.isFinishing()) {
			return;
		}
		// LineMode sets the text's maximum line count and the gravity of the text and the action.
		SnackbarLayout snackbar = new SnackbarLayout(activity, text, actionLabel == null ? LineMode.SINGLE_LINE : LineMode.MULTI_LINE);
		if (actionLabel != null) {
			// listener may be null; a tap on the action then only hides the bar.
			snackbar.setAction(actionLabel, listener);
		}
		// Always at the bottom; show first dismisses any bar already in the content view.
		snackbar.show(SnackbarPosition.BOTTOM, duration);
	}

}
