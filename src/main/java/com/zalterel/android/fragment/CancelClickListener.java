/*
 * Negative-button handler for RetryCancelDialogFragment: it dismisses the dialog, then calls
 * onCancel on the listener held in that class's static callback field.
 */
package com.zalterel.android.fragment;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final RetryCancelDialogFragment dialog;
	
	CancelClickListener(final RetryCancelDialogFragment theDialog) {
		this.dialog = theDialog;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.dialog.dismiss();
		// The static field holds the listener from the most recent newInstance call.
		RetryCancelDialogFragment.callback.onCancel();
	}
}
