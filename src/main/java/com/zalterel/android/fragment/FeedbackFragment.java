/*
 * A feedback form with two states from FeedbackState: INPUT shows the message and email fields,
 * and SENT shows a read-only copy of what was sent. The send button leads to submitFeedback, which
 * validates the input and starts a SendFeedbackTask. The task keeps its progress dialog in this
 * fragment and switches to SENT on success. On failure it calls showSendError, whose retry action
 * calls submitFeedback again. onStart always resets the form to INPUT.
 */
package com.zalterel.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterel.android.R;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.view.EditTextCustom;

public final class FeedbackFragment extends BaseFragment {

    private TextView sentMessageView;
    private TextView sentEmailView;
    /**
     * Package-private so that the listeners and the task in this package can read them.
     */
    EditTextCustom messageInput;
    EditTextCustom emailInput;
    /**
     * The host activity, cast in onAttach, which the listeners use to reach the toolbar.
     */
    MainActivity activity;
    /**
     * Shared with SendFeedbackTask, which dismisses, replaces and clears it.
     */
    volatile ProgressDialog progressDialog;
    /**
     * The last task started. A new valid submission cancels it first.
     */
    AsyncTask sendTask;
    
    /**
     * INPUT empties both fields and both sent copies. SENT copies the message and formats the
     * email into a string resource. In either case the keyboard is then hidden, and any other
     * value changes no views.
     */
    void showState(final int state) {

        if (state == FeedbackState.INPUT) {

            sentMessageView.setText("");
            sentEmailView.setText("");
            messageInput.setText("");
            emailInput.setText("");
            
            getActivity().findViewById(R.id.feedback_sent_views).setVisibility(View.GONE);
            getActivity().findViewById(R.id.feedback_input_views).setVisibility(View.VISIBLE);

        } else if (state == FeedbackState.SENT) {

            sentMessageView.setText(messageInput.getText());
            sentEmailView.setText(getActivity().getString(R.string.feedback_email_address, emailInput.getText()));

            getActivity().findViewById(R.id.feedback_sent_views).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.feedback_input_views).setVisibility(View.GONE);
        }
        
        this.hideKeyboard();
    }

    private static boolean isValidEmail(final CharSequence target) {
    
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The email is optional and the message is required. For example: email "x" with message ""
     * shows the both-invalid toast; email "x" with message "hi" shows the invalid-email toast;
     * email "" with message "" shows the invalid-message toast; email "" with message "hi" is sent
     * with an empty email.
     */
    void submitFeedback() {

        final Editable email = emailInput.getText();
        final String emailString = email.toString();
        final Editable messageEditable = messageInput.getText();
        final String messageString = messageEditable.toString();

        if (!emailString.isEmpty() && !isValidEmail(emailString) && 
                messageString.isEmpty()) {
        	
            Toast.makeText(getActivity(), getActivity().getString(R.string.feedback_validation_invalid_both),
                    Toast.LENGTH_LONG).show();
            
        } else if (!emailString.isEmpty() && !isValidEmail(emailString)) {
        	
            Toast.makeText(getActivity(), getActivity().getString(R.string.feedback_validation_invalid_email),
                    Toast.LENGTH_LONG).show();
            
        } else if (messageString.isEmpty()) {
        	
            Toast.makeText(getActivity(), getActivity().getString(R.string.feedback_validation_invalid_message),
                    Toast.LENGTH_LONG).show();
            
        } else {

            if (sendTask != null)
            	sendTask.cancel(true);
            
            sendTask = new SendFeedbackTask(this, messageString, emailString).execute();
        }
    }

    /**
     * The retry action re-reads the inputs, so any edits made meanwhile are what gets sent.
     */
    void showSendError() {
    	
		activity.showMessageWithRetry(activity.getString(R.string.feedback_validation_error_sending_feedback),
			new ResendFeedbackCallback(this));
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.feedback_fragment, container, false);

        // Set in onCreateView, before onResume, where BaseFragment logs it.
        super.screenTitle = "Feedback fragment";

        sentMessageView = (TextView) fragmentView.findViewById(R.id.feedback_text_sent);
        sentEmailView = (TextView) fragmentView.findViewById(R.id.feedback_email_sent);
        messageInput = (EditTextCustom) fragmentView.findViewById(R.id.feedback_text_input);
        emailInput = (EditTextCustom) fragmentView.findViewById(R.id.feedback_email_input);

        // Hides the keyboard and shows the toolbar again when an input loses focus
        final FeedbackFocusListener listener = new FeedbackFocusListener(this);
        messageInput.setOnFocusChangeListener(listener);
        emailInput.setOnFocusChangeListener(listener);

        final View b = fragmentView.findViewById(R.id.sendFeedbackButton);
        b.setOnClickListener(new FeedbackSendClickListener(this));

        final View v = fragmentView.findViewById(R.id.sendMoreFeedback);
        v.setOnClickListener(new FeedbackSendMoreClickListener(this));

        return fragmentView;
    }

    @Override
    public final void onAttach(final Activity context) {
        super.onAttach(context);
        // The host must be a MainActivity, or this cast throws ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public final void onStart() {

        super.onStart();
        // Every time onStart() runs the form is reset to empty input.
        showState(FeedbackState.INPUT);
    }

    @Override
    public final void onResume() {

    	super.onResume();
        activity.setToolbarTitle(getString(R.string.title_give_feedback));
        activity.highlightMenuButton(R.id.feedback_button);
    }

    public final void hideKeyboard() {
    
        // A null current focus means no view holds the keyboard, so nothing is hidden.
        if (getActivity().getCurrentFocus() != null) {
        
            final InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);        
        }
    }
}
