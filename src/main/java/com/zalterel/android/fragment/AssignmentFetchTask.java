package com.zalterel.android.fragment;

import android.os.AsyncTask;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.vo.assignment.Assignment;

/**
 * Fetches one assignment by id and institution for AssignmentLoadCallback.
 */
final class AssignmentFetchTask extends AsyncTask
{
  private Exception error;
  final NotificationListFragment fragment;
  final String assignmentId;
  final String institutionUuid;
  final LoadCallback2 callback;

  AssignmentFetchTask(NotificationListFragment paramNotificationListFragment, String paramString1, String paramString2, LoadCallback2 paramResultCallback)
  {
    this.fragment = paramNotificationListFragment;
    this.assignmentId = paramString1;
    this.institutionUuid = paramString2;
    this.callback = paramResultCallback;
  }

  private Assignment loadAssignment()
  {
    Assignment localAssignment;
    try
    {
      // Every exception is caught here, not only ApiException, and is handed to onError.
      localAssignment = AppConfig.getInstance().getAssignment(assignmentId, institutionUuid);
    }
    catch (Exception localException)
    {
      this.error = localException;
      localAssignment = null;
    }
    return localAssignment;
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return loadAssignment();
  }

  @Override
  protected final void onCancelled()
  {
    // A cancelled fetch never reaches onPostExecute, so onCancelled is the only way the spinner is
    // stopped.
    this.callback.onCancelled();
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Assignment localAssignment = (Assignment)paramObject;
    if (this.error != null)
    {
      this.callback.onError(this.error);
      return;
    }
    this.callback.onSuccess(localAssignment);
  }
}
