/*
 * Focus handler shared by both feedback inputs. When an input gains focus, the activity's toolbar
 * is hidden. When it loses focus, the soft keyboard is closed for that input's window and the
 * toolbar is shown again.
 */
package com.zalterel.android.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalterel.android.R;

final class FeedbackFocusListener implements View.OnFocusChangeListener {
    
	final FeedbackFragment feedbackFragment;
	
	FeedbackFocusListener(final FeedbackFragment feedbackFragment) {
		
		this.feedbackFragment = feedbackFragment;
	}
	
    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus) {
            // Reads the fragment's activity field, which is set in onAttach, so this only works
            // while the fragment is attached.
            final InputMethodManager mgr = (InputMethodManager) feedbackFragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
            
            feedbackFragment.activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            
        } else {
        	feedbackFragment.activity.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
    }

}
