/*
 * Send-button handler: it takes focus off both inputs, hides the keyboard and makes the toolbar
 * visible, then runs validation and sending through FeedbackFragment.submitFeedback.
 */
package com.zalterel.android.fragment;

import android.view.View;

import com.zalterel.android.R;

final class FeedbackSendClickListener implements View.OnClickListener {
    
	final FeedbackFragment feedbackFragment;
	
	FeedbackSendClickListener(final FeedbackFragment feedbackFragment) {
		
		this.feedbackFragment = feedbackFragment;
	}
			
	@Override
    public final void onClick(final View v) {
    
		feedbackFragment.emailInput.clearFocus();
		feedbackFragment.messageInput.clearFocus();
		feedbackFragment.hideKeyboard();
        // Set here as well as in the focus listener, so the toolbar returns even when neither
        // input had focus.
        feedbackFragment.activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
		
        feedbackFragment.submitFeedback();
    }

}
