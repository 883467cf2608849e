package com.zalterel.android.fragment;

/**
 * Retry action for a failed send; submits the current form again.
 */
final class ResendFeedbackCallback implements com.a.a.c.a_2 {
	
	final FeedbackFragment fragment;
	
	ResendFeedbackCallback(final FeedbackFragment f) {
		this.fragment = f;
	}
	
	@Override
	public final void a() {
		this.fragment.submitFeedback();
	}
}
