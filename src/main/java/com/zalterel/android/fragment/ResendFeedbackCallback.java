/*
 * Snackbar action for a failed feedback send. Clicking it runs FeedbackFragment.submitFeedback
 * again with the current inputs.
 */
package com.zalterel.android.fragment;

final class ResendFeedbackCallback implements com.ui.snackbar.listeners.ActionClickListener {
	
	final FeedbackFragment fragment;
	
	ResendFeedbackCallback(final FeedbackFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onActionClicked() {
		this.fragment.submitFeedback();
	}
}
