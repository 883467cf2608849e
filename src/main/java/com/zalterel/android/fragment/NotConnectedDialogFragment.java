/*
 * A single-button "not connected" alert. newInstance stores the string resource ids for the title,
 * message and button in the arguments Bundle. onCreateDialog reads them back by the same keys, so
 * the dialog can be rebuilt from its arguments. The neutral button dismisses it through
 * DismissClickListener.
 */
package com.zalterel.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.zalterel.android.R;

public final class NotConnectedDialogFragment extends DialogFragment {

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {

		final int title = this.getArguments().getInt("title");
		final int msg = this.getArguments().getInt("msg");
		final int ok = this.getArguments().getInt("ok");

		final Dialog d = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
				.setIcon(R.drawable.frontericon).setTitle(title).setMessage(msg)
				.setNeutralButton(ok, new DismissClickListener(this)).create();
		
		return d;
	}

	public static NotConnectedDialogFragment newInstance() {
		final NotConnectedDialogFragment f = new NotConnectedDialogFragment();
		final Bundle args = new Bundle();
		args.putInt("title", R.string.error_not_connected);
		args.putInt("msg", R.string.error_not_connected_msg);
		args.putInt("ok", R.string.ok);
		f.setArguments(args);		
		return f;
	}
}
