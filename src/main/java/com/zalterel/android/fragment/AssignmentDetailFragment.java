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

/**
 * Shows an assignment's title, description, room, attachments, due date and badges.
 */
public final class AssignmentDetailFragment extends BaseFragment
{
  private Assignment assignment;
  ZalterelActivity activity;

  /**
   * The assignment is stored as JSON in the arguments so it can be rebuilt when the fragment is
   * recreated.
   */
  public static AssignmentDetailFragment newInstance(Assignment assignment)
  {
    com.google.gson.Gson localk = GsonFactory.getGsonObject();
    Bundle localBundle = new Bundle();
    localBundle.putString("assignment_json", localk.toJson(assignment));
    AssignmentDetailFragment localFragment = new AssignmentDetailFragment();
    localFragment.setArguments(localBundle);
    return localFragment;
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.assignment_detail_main_page, paramViewGroup, false);
    ((TextView)localView.findViewById(R.id.assignment_title)).setText(assignment.getTitle());
    ((TextView)localView.findViewById(R.id.assignment_description)).setText(assignment.getDescription());
    ((TextView)localView.findViewById(R.id.assignment_room_title)).setText(getActivity().getString(R.string.room_colon, assignment.getRoomTitle()));
    ViewGroup localViewGroup = (ViewGroup)localView.findViewById(R.id.assignment_detail_attachments_list);
    // getAttachments() must not be null; an empty array hides the attachments block.
    if (assignment.getAttachments().length == 0)
    {
      // 8 is View.GONE; 0 further down is View.VISIBLE.
      localView.findViewById(R.id.assignment_detail_attachments_wrapper).setVisibility(8);
    }
    else
    {
      localView.findViewById(R.id.assignment_detail_attachments_wrapper).setVisibility(0);
      // Old rows are removed first so a rebuilt view shows no duplicate attachments.
      localViewGroup.removeAllViews();
      for (AssignmentAttachment localAttachment : assignment.getAttachments())
      {
        TextView localTextView = (TextView)getLayoutInflater().inflate(R.layout.assignment_detail_attachment, null);
        localTextView.setText(localAttachment.getName());
        localTextView.setOnClickListener(new AttachmentClickListener(this, localAttachment));
        localViewGroup.addView(localTextView);
      }
    }
    // A null openUntil means there is no due date.
    if (assignment.getOpenUntil() == null)
    {
      ((TextView)localView.findViewById(R.id.assignment_due_date)).setText(getString(R.string.no_due));
    }
    else
    {
      // The due date is shown as its day and year.
      String str = DateFormatter.formatTimeOnly(getActivity().getApplicationContext(), assignment.getOpenUntil());
      TextView localTextView = (TextView)localView.findViewById(R.id.assignment_due_date);
      Object[] arrayOfObject = new Object[] { str };
      localTextView.setText(getResources().getString(R.string.due_colon, arrayOfObject));
    }
    // Each pair of badges is set from one flag, so exactly one badge of each pair is visible.
    localView.findViewById(R.id.assignment_badge_group).setVisibility(assignment.isGroupAssignment() ? 0 : 8);
    localView.findViewById(R.id.assignment_badge_individual).setVisibility(assignment.isGroupAssignment() ? 8 : 0);
    localView.findViewById(R.id.assignment_badge_one_try).setVisibility(assignment.isOneTryOnly() ? 0 : 8);
    localView.findViewById(R.id.assignment_badge_multiple_tries).setVisibility(!assignment.isOneTryOnly() ? 0 : 8);
    return localView;
  }

  @Override
  public final void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    this.activity = ((ZalterelActivity)paramActivity);
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // The assignment is read back from "assignment_json", which newInstance put there.
    this.assignment = GsonFactory.getGsonObject().fromJson(getArguments().getString("assignment_json"), Assignment.class);
    this.screenTitle = "Assignment details main fragment";
  }
}
