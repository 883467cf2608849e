package com.zalterel.android.fragment;

/**
 * Retry action for a failed send; submits the current form again.
 */
final class ResendFeedbackCallback implements com.ui.snackbar.listeners.ActionClickListener {
	
	final FeedbackFragment fragment;
	
	ResendFeedbackCallback(final FeedbackFragment f) {
		this.fragment = f;
	}
	
	@Override
	public final void onActionClicked() {
		this.fragment.submitFeedback();
	}
}
