/*
 * Holds the outcome of one upload job. complete records the first result message and marks the job
 * completed, then cancelled through onCancelled. onFilesUploaded also sets cancelled. After any of
 * these, further complete calls have no effect.
 */
package com.zalterel.android.cloud;

import com.zalterel.android.model.vo.assignment.AssignmentFileUploadResponseItem;

import java.util.ArrayList;

public abstract class UploadCallback
{
	final BaseUploadService service;
	boolean cancelled;
	boolean completed;
	String resultMessage;

	public UploadCallback(final BaseUploadService service) {
		this.service = service;
		resultMessage = "";
		completed = false;
		cancelled = false;
	}

	public void onCancelled() {
		cancelled = true;
	}

	public final void complete(final String resultMessage) {
		if (!completed && !cancelled) {
			this.resultMessage = resultMessage;
			completed = true;
			onCancelled();
		}
	}

	public void onFilesUploaded(final ArrayList<AssignmentFileUploadResponseItem> attached) {
		cancelled = true;
	}
}
