/*
 * Shows the submission status of one assignment: the submission time, the comment and the names of
 * the submitted files. newInstance serialises the Assignment to JSON in the fragment arguments,
 * and onCreate parses it back, so the object is rebuilt from the Bundle. onCreateView fills the
 * views only when the assignment has a reply, and it reads only the first reply. File names come
 * from an AttachmentsLoader on a new thread, which later posts an AttachmentsRenderer to the UI
 * thread. The progress bar stays visible until one of them, or the no-URL branch here, hides it.
 */
package com.zalterel.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterel.android.R;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.assignment.AssignmentReply;
import com.zalterel.android.util.DateFormatter;
import com.google.gson.Gson;

public final class AssignmentSubmissionFragment extends BaseFragment {

	/**
	 * Parsed from the arguments in onCreate, so it is set before onCreateView reads it.
	 */
	private Assignment assignment;
	
	public static AssignmentSubmissionFragment newInstance(final Assignment assignment) {
	
		// Built by the same GsonFactory that onCreate uses to parse, so field names match in both
		// directions.
		final Gson gson = GsonFactory.getGsonObject();
		final Bundle args = new Bundle();
		// Key must match the one read back in onCreate().
		args.putString("assignment_json", gson.toJson(assignment));
		
		final AssignmentSubmissionFragment fragment = new AssignmentSubmissionFragment();		
		fragment.setArguments(args);		
		return fragment;
	}	
	
	@Override
	public final void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		final Gson gson = GsonFactory.getGsonObject();
		final String assignmentJson = this.getArguments().getString("assignment_json");
		assignment = gson.fromJson(assignmentJson, Assignment.class);
		
		// Set here, before onResume, where BaseFragment logs it.
		super.screenTitle = "Assignment submission fragment";		
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		// Inflated with attachToRoot false, since the fragment manager adds the returned view to
		// the container.
		final View rootView = inflater.inflate(R.layout.assignment_detail_submission_page, container, false);
		
		// -------------------------------------------------------------------------------
		// Submission status
		// -------------------------------------------------------------------------------		
		if (assignment.isReplied()) {
			// Only the first reply is read.
			final AssignmentReply reply = assignment.getFirstReply();
			final String submittedAt = DateFormatter.formatDateTimeWithYear(getActivity().getApplicationContext(), reply.getSubmittedAt());
			// A null time, or one at epoch zero (getTime() == 0), shows the draft string instead
			// of a date. For example, a reply whose time is 0 shows set_back_to_draft. Any other
			// time shows the formatted value.
			final String subDateStr = reply.getSubmittedAt() == null ||
					reply.getSubmittedAt().getTime() == 0 ? getString(R.string.set_back_to_draft) : submittedAt;

			((TextView) rootView.findViewById(R.id.assignment_submission_date)).setText(subDateStr);
			// A null or empty comment falls back to the no_comment string.
			if (reply.getComment() != null && !reply.getComment().isEmpty()) {
				((TextView) rootView.findViewById(R.id.assignment_submission_comment)).setText(reply.getComment());
			} else {
				((TextView) rootView.findViewById(R.id.assignment_submission_comment)).setText(getResources().getString(R.string.no_comment));
			}
			
			final ViewGroup attachmentsContainer = (ViewGroup) rootView.findViewById(R.id.assignment_detail_attachments_list);
			// The checks run in order: links present, URL non-null, URL non-empty. Only then is
			// the network read started.
			if (reply.getLinks() != null && reply.getLinks().getAttachmentsUrl() != null && !reply.getLinks().getAttachmentsUrl().isEmpty()) {
				// Fetch the submitted file names from the server in the background
				final Thread t = new Thread(new AttachmentsLoader(this, reply, rootView, attachmentsContainer));
				// The thread is not kept, because its result reaches the UI through runOnUiThread
				// inside AttachmentsLoader.
				t.start();
			} else {
				// With no URL, the progress bar is hidden and the container's contents are
				// replaced by a single "no submitted files" label, the same label
				// AttachmentsLoader shows on error.
				rootView.findViewById(R.id.getting_submitted_files_progressbar).setVisibility(View.GONE);
				attachmentsContainer.removeAllViews();
				final TextView fileName = (TextView) getLayoutInflater().inflate(R.layout.assignment_detail_attachment_text, null);
				fileName.setText(getActivity().getString(R.string.assignment_no_submitted_files));
				attachmentsContainer.addView(fileName);
			}
		}		
		return rootView;
	}	
}
