/*
 * Reacts to the result of an assignment fetch started from a notification row. Every outcome first
 * stops the refresh spinner on the host, which must be a MainActivity. A loaded assignment then
 * opens the assignment detail screen, while errors are routed by type to the login handler or to a
 * message.
 */
package com.zalterel.android.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.zalterel.android.R;
import com.zalterel.android.activity.DetailAssignmentActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.model.exception.NotFoundException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.notification.Notification;

final class AssignmentLoadCallback implements ResultCallback
{
  final NotificationListFragment fragment;
  final View itemView;
  final Notification notification;
  final String assignmentId;

  AssignmentLoadCallback(NotificationListFragment fragment, View itemView, Notification notification, String assignmentId)
  {
    this.fragment = fragment;
    this.itemView = itemView;
    this.notification = notification;
    this.assignmentId = assignmentId;
  }

  @Override
  public final void onCancelled()
  {
    ((MainActivity) this.fragment.getActivity()).rightDrawer.setRefreshing(false);
  }

  @Override
  public final void onError(Exception e)
  {
    ((MainActivity) fragment.getActivity()).rightDrawer.setRefreshing(false);
    // Checked first, so a logged-out user is sent to login handling and sees no error message.
    if ((e instanceof NotLoggedInException))
    {
      ((MainActivity) fragment.getActivity()).handleNotLoggedIn((NotLoggedInException) e);
      return;
    }
    // A missing assignment is reported as deleted, with its own message rather than the
    // failed-fetch one.
    if ((e instanceof NotFoundException))
    {
      Log.e("Zalterel", "Assignment with ID " + assignmentId + " not found, treating as deleted. " + "Exception: " + e.getMessage());
      ((MainActivity) fragment.getActivity()).showMessage(this.fragment.getString(R.string.assignment_not_longer_exists));
      return;
    }
    // Any other error is logged with the assignment ID and shown as a generic failure message.
    Log.e("Zalterel", "Failed to retrieve assignment with ID " + assignmentId + " . Exception: " + e.getMessage());
    ((MainActivity) fragment.getActivity()).showMessage(this.fragment.getString(R.string.failed_to_retrieve_news_item));
  }

  @Override
  public final void onSuccess(Object result)
  {
    Assignment assignment = (Assignment)result;
    ((MainActivity) fragment.getActivity()).rightDrawer.setRefreshing(false);
    Intent intent = new Intent(itemView.getContext(), DetailAssignmentActivity.class);
    // Passed as JSON together with the notification ID, so the detail screen can rebuild the
    // assignment and refer back to the notification.
    intent.putExtra("ASSIGNMENT_OBJECT", GsonFactory.getGsonObject().toJson(assignment));
    intent.putExtra("NOTIFICATION_ID", notification.getId());
    fragment.startActivity(intent);
  }
}
