/*
 * Neutral-button handler for NotConnectedDialogFragment: it only dismisses the dialog it was built
 * with and ignores which button was pressed.
 */
package com.zalterel.android.fragment;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final NotConnectedDialogFragment dialog;

	DismissClickListener(final NotConnectedDialogFragment theDialog) {
		this.dialog = theDialog;
	}

	@Override	
	public final void onClick(final DialogInterface dialog, final int which) {
		this.dialog.dismiss();
	}
}
