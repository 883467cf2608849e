/*
 * An AsyncTask that sends one feedback message and email. onPreExecute replaces any open progress
 * dialog with a new one stored on the fragment. doInBackground calls AppConfig's sendFeedback and,
 * on a false result or an exception, asks the fragment to show the retry message. onPostExecute or
 * onCancelled then dismisses and clears the dialog. A true result switches the form to SENT and
 * logs a "Feedback Sent" event.
 */
package com.zalterel.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.EventLogger;

final class SendFeedbackTask extends AsyncTask<Object, Void, Boolean> {

	final FeedbackFragment fragment;
	final String message;
	final String email;
	
	SendFeedbackTask(final FeedbackFragment theFragment, final String theMessage, final String theEmail) {
		this.fragment = theFragment;
		this.message = theMessage;
		this.email = theEmail;
	}
	
	private Boolean sendFeedback() {

		// Stays false if sendFeedback throws, so the task reports failure.
		Boolean success = false;
		try {
            success = AppConfig.getInstance().sendFeedback(message, email);
            if (!success) {
                this.fragment.showSendError();
            }
            
        } catch (Exception e) {
        	// Logs only the exception message; a null message is logged as the text null.
        	Log.e("Error sending feedback", String.valueOf(e.getMessage()));
            this.fragment.showSendError();
        }
		
		return success;
	}
	
	@Override
    protected final Boolean doInBackground(final Object... params) {
        return sendFeedback();
    }

    @Override
    protected final void onCancelled() {
    	super.onCancelled();
    	
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the dialog must
        // be dismissed here as well.
        if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
            this.fragment.progressDialog = null;
        }
    }
    
    @Override
    protected final void onPostExecute(final Boolean success) {
    	super.onPostExecute(success);
    
    	if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
            this.fragment.progressDialog = null;
        }
    	    	
    	// A false result already showed the retry message in doInBackground, so nothing more is
    	// done here.
    	if (success) {
    		this.fragment.showState(FeedbackState.SENT);
    		EventLogger.getInstance().logEvent("Feedback Sent");
    	}     
    }
    
    
    @Override
    protected final void onPreExecute() {
    	super.onPreExecute();
    	
    	// Dismisses a dialog left by an earlier task before replacing it.
    	if (this.fragment.progressDialog != null) {
            this.fragment.progressDialog.dismiss();
            this.fragment.progressDialog = null;
        }
    
        this.fragment.progressDialog = new ProgressDialog(this.fragment.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        this.fragment.progressDialog.setTitle(this.fragment.getActivity().getString(R.string.feedback_sending));
        this.fragment.progressDialog.setMessage(this.fragment.getActivity().getString(R.string.feedback_sending_please_wait));
        this.fragment.progressDialog.setIndeterminate(true);
        this.fragment.progressDialog.show();   
    }
}
