/*
 * A Runnable run on a worker thread that fetches the list of submitted files for one assignment
 * reply and hands it to the UI thread. It makes a GET request to the reply's attachments URL
 * through the ApiClient from AppConfig and parses the body with AssignmentParser. It then posts an
 * AttachmentsRenderer, which reaches the fragment, the root view and the container through this
 * loader's fields. On any exception it posts a "no submitted files" label instead.
 */
package com.zalterel.android.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.assignment.AssignmentParser;
import com.zalterel.android.model.vo.assignment.AssignmentReply;
import com.zalterel.android.model.vo.assignment.AttachmentsResponse;

final class AttachmentsLoader implements Runnable {
	
	/**
	 * These fields are package-private so that AttachmentsRenderer can reach them through its
	 * loader reference.
	 */
	final AssignmentSubmissionFragment submissionFragment;
	final AssignmentReply reply;
	final View rootView;
	final ViewGroup attachmentsContainer;
	
	AttachmentsLoader(final AssignmentSubmissionFragment submissionFragment, final AssignmentReply reply,
			final View rootView, final ViewGroup attachmentsContainer) {
	
		this.submissionFragment = submissionFragment;
		this.reply = reply;
		this.rootView = rootView;
		this.attachmentsContainer = attachmentsContainer;			
	}
	
	// If something goes wrong here, just log it
	@Override
	public final void run() {
	
		try {
			final String url = reply.getLinks().getAttachmentsUrl();
			Log.i("LearningApp", "Getting submitted files from " + url);			
			
			final ApiClient client = AppConfig.getInstance();
			ApiClient.LOGGER.info("Retrieving submitted file names for assignment url: " + url);
			// The GET blocks, which is why the fragment starts this on its own Thread rather than
			// the UI thread.
			final AttachmentsResponse response = AssignmentParser.parseAttachments(client.httpClient.get(url));
			// A response without an _embedded part throws here and lands in the catch, the same as
			// a network or parse failure.
			final AttachmentsResponse.Attachment[] files = response.get_embedded().getAttachments();
			
			Log.i("LearningApp", "Got submitted files of size " + files.length);
			
       		final AttachmentsRenderer renderer = new AttachmentsRenderer(this, files);
       		// getActivity() is null once the fragment is detached, and the exception that results
       		// is caught below.
       		submissionFragment.getActivity().runOnUiThread(renderer);
											
		} catch(final Exception e) {
			
			Log.d("LearningApp", "Error getting attachment files: " + e.getMessage());
			
			// If the fragment has no activity or inflater left, the fallback label cannot be shown
			// either, so that second failure is only logged.
			try {
				final TextView fileName = (TextView) submissionFragment.getLayoutInflater().inflate(R.layout.assignment_detail_attachment_text, null);
				fileName.setText(submissionFragment.getActivity().getString(R.string.assignment_no_submitted_files));
				// Shown on the UI thread, as AttachmentsRenderer shows the names.
				submissionFragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rootView.findViewById(R.id.getting_submitted_files_progressbar).setVisibility(View.GONE);
						attachmentsContainer.removeAllViews();
						attachmentsContainer.addView(fileName);
					}
				});

			} catch(final Exception x) {
				Log.d("LearningApp", "Error displaying error message, fragment UI doesn't exist. " + x.getMessage());
			}
		}	
	}
}
