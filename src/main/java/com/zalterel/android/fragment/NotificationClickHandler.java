/*
 * Decides what happens when a notification row is tapped. It marks the row read locally, then
 * dispatches on the event type string. Some types open a detail activity straight from the
 * notification's JSON, while assignments with an institution and news items first fetch content
 * and open their screen from a callback. Unknown types only show a toast and a warning log.
 */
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

  NotificationClickHandler(NotificationListFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onNotificationClick(View view, Notification notification)
  {
    // Only the local flag and the row colour change here; this method sends nothing to the server.
    if (!notification.getIsRead())
    {
      notification.setIsRead(true);
      view.setBackgroundColor(this.fragment.getResources().getColor(R.color.notificationReadBackground));
    }
    // Must be non-null, since equals and startsWith are called on it.
    String eventType = notification.getEventType();
    String notificationId = notification.getId();
    // Tested before the "assignment" prefix, which "assignment.zipready" also matches; moving it
    // below would send download notifications down the assignment path.
    if (eventType.equals("assignment.zipready"))
    {
      Intent intent = new Intent(view.getContext(), DetailDownloadActivity.class);
      intent.putExtra("COMPLETE_ITEM", GsonFactory.getGsonObject().toJson(notification));
      intent.putExtra("NOTIFICATION_ID", notificationId);
      this.fragment.startActivity(intent);
      return;
    }
    if (eventType.startsWith("assignment"))
    {
      String institutionUuid = notification.getEvent().getInstitutionUuid();
      // With an institution UUID the hand-in is fetched through the fragment; a null or empty UUID
      // falls back to a screen built from the notification alone.
      if ((institutionUuid != null) && (!institutionUuid.isEmpty()))
      {
        NotificationListFragment.loadNotificationContent(this.fragment, view, notification.getEvent().getHandinId(), institutionUuid, notification);
        return;
      }
      Intent intent = new Intent(view.getContext(), DetailAssignmentNotificationActivity.class);
      intent.putExtra("COMPLETE_ITEM", GsonFactory.getGsonObject().toJson(notification));
      intent.putExtra("NOTIFICATION_ID", notificationId);
      this.fragment.startActivity(intent);
      return;
    }
    if (eventType.startsWith("assessment-test"))
    {
      Intent intent = new Intent(view.getContext(), DetailTestActivity.class);
      intent.putExtra("COMPLETE_ITEM", GsonFactory.getGsonObject().toJson(notification));
      intent.putExtra("NOTIFICATION_ID", notificationId);
      this.fragment.startActivity(intent);
      return;
    }
    if (eventType.startsWith("news"))
    {
      // Old notifications carry no institution and cannot be opened
      if ((notification.getEvent().getInstitutionUuid() == null) || (notification.getEvent().getInstitutionUuid().isEmpty()))
      {
        Toast.makeText(this.fragment.getActivity().getApplicationContext(), this.fragment.getString(R.string.error_open_old_notification), Toast.LENGTH_SHORT).show();
        return;
      }
      // An institution not known locally is replaced by a bare one carrying only the UUID, so the
      // fetch can still run.
      Institution institution = AppConfig.getInstance().findInstitution(notification.getEvent().getInstitutionUuid());
      if (institution == null)
      {
        institution = new Institution();
        institution.setUuid(notification.getEvent().getInstitutionUuid());
      }
      String newsId = notification.getEvent().getNewsId();
      ((MainActivity) this.fragment.getActivity()).rightDrawer.setRefreshing(true);
      NewsItemLoadCallback callback = new NewsItemLoadCallback(this.fragment, view, notificationId, newsId);
      // Kept in loadTask so the fragment can cancel it, which then reports through onCancelled.
      this.fragment.loadTask = new NewsItemFetchTask(this.fragment, institution, newsId, callback).execute();
      return;
    }
    // For example, an event type "poll.created" yields the unknown-type message with that text
    // inserted.
    String message = String.format(this.fragment.getString(R.string.error_open_unknown_notification_type), eventType);
    Toast.makeText(this.fragment.getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    Log.w("Zalterel", message);
  }
}
