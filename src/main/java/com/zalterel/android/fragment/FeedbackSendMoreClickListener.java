/*
 * Handler for the send-more button on the SENT view. Returning to INPUT clears the previous
 * message and email.
 */
package com.zalterel.android.fragment;

import android.view.View;

final class FeedbackSendMoreClickListener implements View.OnClickListener {
    
	final FeedbackFragment feedbackFragment;
	
	FeedbackSendMoreClickListener(final FeedbackFragment feedbackFragment) {
		
		this.feedbackFragment = feedbackFragment;
	}
			
	@Override
    public final void onClick(final View v) {    
    
		feedbackFragment.showState(FeedbackState.INPUT);
    }

}
