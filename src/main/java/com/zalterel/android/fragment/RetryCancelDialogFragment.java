/*
 * A modal retry/cancel alert. newInstance stores the title and message resource ids in the
 * arguments, together with fixed retry and cancel labels, and onCreateDialog builds the dialog
 * from them. The listener is kept in a static field, which both button handlers call after
 * dismissing the dialog.
 */
package com.zalterel.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.zalterel.android.R;

public final class RetryCancelDialogFragment extends DialogFragment {
	
	/**
	 * Static: each newInstance call overwrites it, so the buttons of any open dialog call the
	 * listener from the latest call.
	 */
	static RetryCancelListener callback;

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		
		final int title = this.getArguments().getInt("title");
		final int msg = this.getArguments().getInt("msg");
		final int retry = this.getArguments().getInt("retry");
		final int cancel = this.getArguments().getInt("cancel");
									
		final Dialog d = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
			.setIcon(R.drawable.frontericon)
		    .setTitle(title)
		    .setMessage(msg)
		    .setPositiveButton(retry, new RetryClickListener(this))
		    .setNegativeButton(cancel, new CancelClickListener(this)).create();		
		
		// Together with setCancelable(false) in newInstance, neither the back button nor a touch
		// outside closes the dialog. Only the two buttons end it.
		d.setCanceledOnTouchOutside(false);	    
		return d;
	}
	
	public static RetryCancelDialogFragment newInstance(final int title, final int msg, final RetryCancelListener l) {
	
		final RetryCancelDialogFragment f = new RetryCancelDialogFragment();	
		final Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("msg", msg);
		args.putInt("cancel", R.string.cancel);
		args.putInt("retry", R.string.retry);
		f.setCancelable(false);
		f.setArguments(args);
		RetryCancelDialogFragment.callback = l;
		return f;
	}
}
