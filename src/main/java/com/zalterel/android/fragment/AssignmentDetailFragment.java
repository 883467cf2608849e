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
    com.google.a.k localk = GsonFactory.getGsonObject();
    Bundle localBundle = new Bundle();
    localBundle.putString("assignment_json", localk.a(assignment));
    AssignmentDetailFragment localFragment = new AssignmentDetailFragment();
    localFragment.a(localBundle);
    return localFragment;
  }

  @Override
  public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup)
  {
    View localView = paramLayoutInflater.inflate(R.layout.assignment_detail_main_page, paramViewGroup, false);
    ((TextView)localView.findViewById(R.id.assignment_title)).setText(assignment.getTitle());
    ((TextView)localView.findViewById(R.id.assignment_description)).setText(assignment.getDescription());
    ((TextView)localView.findViewById(R.id.assignment_room_title)).setText((u == null ? null : u.c).getString(R.string.room_colon, assignment.getRoomTitle()));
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
        TextView localTextView = (TextView)i().inflate(R.layout.assignment_detail_attachment, null);
        localTextView.setText(localAttachment.getName());
        localTextView.setOnClickListener(new AttachmentClickListener(this, localAttachment));
        localViewGroup.addView(localTextView);
      }
    }
    // A null openUntil means there is no due date.
    if (assignment.getOpenUntil() == null)
    {
      ((TextView)localView.findViewById(R.id.assignment_due_date)).setText(a(R.string.no_due));
    }
    else
    {
      // Only the time of day is shown for the due date.
      String str = DateFormatter.formatTimeOnly(a().getApplicationContext(), assignment.getOpenUntil());
      TextView localTextView = (TextView)localView.findViewById(R.id.assignment_due_date);
      Object[] arrayOfObject = new Object[] { str };
      localTextView.setText(b().getString(R.string.due_colon, arrayOfObject));
    }
    // Each pair of badges is set from one flag, so exactly one badge of each pair is visible.
    localView.findViewById(R.id.assignment_badge_group).setVisibility(assignment.isGroupAssignment() ? 0 : 8);
    localView.findViewById(R.id.assignment_badge_individual).setVisibility(assignment.isGroupAssignment() ? 8 : 0);
    localView.findViewById(R.id.assignment_badge_one_try).setVisibility(assignment.isOneTryOnly() ? 0 : 8);
    localView.findViewById(R.id.assignment_badge_multiple_tries).setVisibility(!assignment.isOneTryOnly() ? 0 : 8);
    return localView;
  }

  @Override
  public final void a(Activity paramActivity)
  {
    super.a(paramActivity);
    this.activity = ((ZalterelActivity)paramActivity);
  }

  @Override
  public final void b(Bundle paramBundle)
  {
    super.b(paramBundle);
    // The assignment is read back from "assignment_json", which newInstance put there.
    this.assignment = GsonFactory.getGsonObject().a(i.getString("assignment_json"), Assignment.class);
    this.screenName = "Assignment details main fragment";
  }
}
