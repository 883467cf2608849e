/*
 * Runs on the UI thread and replaces the loading state of the submission page with one text row
 * per submitted file name. It reaches the fragment and the views through the AttachmentsLoader
 * that created it.
 */
package com.zalterel.android.fragment;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalterel.android.R;
import com.zalterel.android.model.vo.assignment.AttachmentsResponse.Attachment;

final class AttachmentsRenderer implements Runnable {
	
	final AttachmentsLoader loader;
	/**
	 * Taken from the parsed response. An empty array leaves the container empty, with no label.
	 */
	final Attachment[] attachments;
	
	AttachmentsRenderer(final AttachmentsLoader theLoader, final Attachment[] someAttachments) {
		loader = theLoader;
		attachments = someAttachments;
	}
			
	// Called from UI thread	
	@Override
	public final void run() {
	
		try {
			final View progressBar = loader.rootView.findViewById(R.id.getting_submitted_files_progressbar);
			progressBar.setVisibility(View.GONE);
			
			// Clears any earlier rows, so a second render does not show the names twice.
			loader.attachmentsContainer.removeAllViews();						
		    for (final Attachment attachment : attachments) {
				final TextView fileName = (TextView) loader.submissionFragment.getLayoutInflater().inflate(R.layout.assignment_detail_attachment_text, null);
				fileName.setText(attachment.getName());
				loader.attachmentsContainer.addView(fileName);
		    }
					
		} catch(final Exception e) {
			// Fragment UI doesn't exist
			Log.d("LearningApp", "Error displaying files, fragment UI doesn't exist. " + e.getMessage());
		}	
	}
}
