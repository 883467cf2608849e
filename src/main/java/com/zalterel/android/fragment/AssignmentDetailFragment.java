/*
 * Shows one assignment's details in a fragment. newInstance serializes the assignment to JSON in
 * the arguments bundle, and onCreate parses it back into the assignment field. onCreateView, which
 * Android runs after onCreate, then fills the title, description, room, attachment rows, due date
 * and badges from that field. The arguments are the only source of the assignment, so a fragment
 * recreated from its bundle shows the same data.
 */
package com.zalterel.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterel.android.R;
import com.zalterel.android.activity.ZalterelActivity;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.assignment.AssignmentAttachment;
import com.zalterel.android.util.DateFormatter;

public final class AssignmentDetailFragment extends BaseFragment
{
  /**
   * Parsed in onCreate from the "assignment_json" argument and null until then; onCreateView reads
   * it without a null check.
   */
  private Assignment assignment;
  /**
   * Host activity, set in onAttach.
   */
  ZalterelActivity activity;

  public static AssignmentDetailFragment newInstance(Assignment assignment)
  {
    com.google.gson.Gson gson = GsonFactory.getGsonObject();
    Bundle args = new Bundle();
    // The key must match the one read in onCreate; the bundle carries the JSON string, not the
    // object.
    args.putString("assignment_json", gson.toJson(assignment));
    AssignmentDetailFragment fragment = new AssignmentDetailFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.assignment_detail_main_page, container, false);
    ((TextView)rootView.findViewById(R.id.assignment_title)).setText(assignment.getTitle());
    ((TextView)rootView.findViewById(R.id.assignment_description)).setText(assignment.getDescription());
    ((TextView)rootView.findViewById(R.id.assignment_room_title)).setText(getActivity().getString(R.string.room_colon, assignment.getRoomTitle()));
    ViewGroup attachmentsList = (ViewGroup)rootView.findViewById(R.id.assignment_detail_attachments_list);
    // Either hides the whole attachments section or rebuilds its rows; with two attachments the
    // section is shown and holds exactly two rows.
    if (assignment.getAttachments().length == 0)
    {
      rootView.findViewById(R.id.assignment_detail_attachments_wrapper).setVisibility(View.GONE);
    }
    else
    {
      rootView.findViewById(R.id.assignment_detail_attachments_wrapper).setVisibility(View.VISIBLE);
      // Clears rows left in the list before adding, so each attachment appears once.
      attachmentsList.removeAllViews();
      for (AssignmentAttachment attachment : assignment.getAttachments())
      {
        TextView attachmentView = (TextView)getLayoutInflater().inflate(R.layout.assignment_detail_attachment, null);
        attachmentView.setText(attachment.getName());
        // Each row gets its own listener bound to its own attachment.
        attachmentView.setOnClickListener(new AttachmentClickListener(this, attachment));
        attachmentsList.addView(attachmentView);
      }
    }
    // A null open-until date shows the no-due text instead of a formatted date.
    if (assignment.getOpenUntil() == null)
    {
      ((TextView)rootView.findViewById(R.id.assignment_due_date)).setText(getString(R.string.no_due));
    }
    else
    {
      // The due date is shown as its day and year.
      String dueDate = DateFormatter.formatDateWithYear(getActivity().getApplicationContext(), assignment.getOpenUntil());
      TextView dueDateView = (TextView)rootView.findViewById(R.id.assignment_due_date);
      dueDateView.setText(getResources().getString(R.string.due_colon, dueDate));
    }
    // The group and individual badges read the same flag, so exactly one of them is visible; the
    // one-try and multiple-tries pair below works the same way.
    rootView.findViewById(R.id.assignment_badge_group).setVisibility(assignment.isGroupAssignment() ? View.VISIBLE : View.GONE);
    rootView.findViewById(R.id.assignment_badge_individual).setVisibility(assignment.isGroupAssignment() ? View.GONE : View.VISIBLE);
    rootView.findViewById(R.id.assignment_badge_one_try).setVisibility(assignment.isOneTryOnly() ? View.VISIBLE : View.GONE);
    rootView.findViewById(R.id.assignment_badge_multiple_tries).setVisibility(!assignment.isOneTryOnly() ? View.VISIBLE : View.GONE);
    return rootView;
  }

  @Override
  public final void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // The cast requires the host to be a ZalterelActivity; any other activity makes it throw
    // ClassCastException.
    this.activity = (ZalterelActivity)activity;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Runs before onCreateView, which depends on this field being set.
    this.assignment = GsonFactory.getGsonObject().fromJson(getArguments().getString("assignment_json"), Assignment.class);
    this.screenTitle = "Assignment details main fragment";
  }
}
