package com.zalterel.android.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zalterel.android.R;
import com.zalterel.android.activity.DetailAssignmentNotificationActivity;
import com.zalterel.android.activity.DetailDownloadActivity;
import com.zalterel.android.activity.DetailTestActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.notification.Notification;
import com.zalterel.android.model.vo.user.Institution;

final class NotificationClickHandler implements NotificationClickListener
{
  final NotificationListFragment fragment;

  NotificationClickHandler(NotificationListFragment paramNotificationListFragment)
  {
    this.fragment = paramNotificationListFragment;
  }

  /**
   * Opens the screen that fits the notification's event type and marks it read locally.
   */
  @Override
  public final void onNotificationClick(View paramView, Notification paramNotification)
  {
    // The item turns read on the screen at once; the server is not told here.
    if (!paramNotification.getIsRead())
    {
      paramNotification.setIsRead(true);
      paramView.setBackgroundColor(this.fragment.getResources().getColor(R.color.notificationReadBackground));
    }
    String str = paramNotification.getEventType();
    String notificationId = paramNotification.getId();
    // "assignment.zipready" must be checked before the wider "assignment" prefix, or it would open
    // the assignment screen.
    if (str.equals("assignment.zipready"))
    {
      Intent localIntent = new Intent(paramView.getContext(), DetailDownloadActivity.class);
      localIntent.putExtra("COMPLETE_ITEM", GsonFactory.getGsonObject().toJson(paramNotification));
      localIntent.putExtra("NOTIFICATION_ID", notificationId);
      this.fragment.startActivity(localIntent);
      return;
    }
    if (str.startsWith("assignment"))
    {
      String institutionUuid = paramNotification.getEvent().getInstitutionUuid();
      // An assignment with an institution is fetched in full first; without one, only the
      // notification itself is shown.
      if ((institutionUuid != null) && (!institutionUuid.isEmpty()))
      {
        NotificationListFragment.loadNotificationContent(this.fragment, paramView, paramNotification.getEvent().getHandinId(), institutionUuid, paramNotification);
        return;
      }
      Intent localIntent = new Intent(paramView.getContext(), DetailAssignmentNotificationActivity.class);
      localIntent.putExtra("COMPLETE_ITEM", GsonFactory.getGsonObject().toJson(paramNotification));
      localIntent.putExtra("NOTIFICATION_ID", notificationId);
      this.fragment.startActivity(localIntent);
      return;
    }
    if (str.startsWith("assessment-test"))
    {
      Intent localIntent = new Intent(paramView.getContext(), DetailTestActivity.class);
      localIntent.putExtra("COMPLETE_ITEM", GsonFactory.getGsonObject().toJson(paramNotification));
      localIntent.putExtra("NOTIFICATION_ID", notificationId);
      this.fragment.startActivity(localIntent);
      return;
    }
    if (str.startsWith("news"))
    {
      // Old notifications carry no institution and cannot be opened
      if ((paramNotification.getEvent().getInstitutionUuid() == null) || (paramNotification.getEvent().getInstitutionUuid().isEmpty()))
      {
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.fragment.getActivity().getApplicationContext(), this.fragment.getString(R.string.error_open_old_notification), 0).show();
        return;
      }
      Institution localInstitution = AppConfig.getInstance().findInstitution(paramNotification.getEvent().getInstitutionUuid());
      // An institution the user doesn't have is made with only its UUID, so it has no role and
      // NewsItemFetchTask uses the generic lookup.
      if (localInstitution == null)
      {
        localInstitution = new Institution();
        localInstitution.setUuid(paramNotification.getEvent().getInstitutionUuid());
      }
      String str1 = paramNotification.getEvent().getNewsId();
      NotificationListFragment localNotificationListFragment = this.fragment;
      ((MainActivity) localNotificationListFragment.getActivity()).rightDrawer.setRefreshing(true);
      NewsItemLoadCallback localCallback = new NewsItemLoadCallback(localNotificationListFragment, paramView, notificationId, str1);
      // The task is kept in loadTask so the fragment can cancel it.
      localNotificationListFragment.loadTask = new NewsItemFetchTask(localNotificationListFragment, localInstitution, str1, localCallback).execute(new Void[0]);
      return;
    }
    // Any other event type only gets a toast and a warning log.
    String message = String.format(this.fragment.getString(R.string.error_open_unknown_notification_type), str);
    Toast.makeText(this.fragment.getActivity().getApplicationContext(), message, 0).show();
    Log.w("Zalterel", message);
  }
}
