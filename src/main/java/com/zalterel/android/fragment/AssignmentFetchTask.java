/*
 * Loads one assignment by ID and institution UUID off the UI thread, then hands the outcome to a
 * ResultCallback on the UI thread: onError when loading threw, otherwise onSuccess with the
 * assignment.
 */
package com.zalterel.android.fragment;

import android.os.AsyncTask;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.vo.assignment.Assignment;

final class AssignmentFetchTask extends AsyncTask
{
  /**
   * Written on the background thread when loading fails and read later in onPostExecute.
   */
  private Exception error;
  final NotificationListFragment fragment;
  final String assignmentId;
  final String institutionUuid;
  final ResultCallback callback;

  AssignmentFetchTask(NotificationListFragment fragment, String assignmentId, String institutionUuid, ResultCallback callback)
  {
    this.fragment = fragment;
    this.assignmentId = assignmentId;
    this.institutionUuid = institutionUuid;
    this.callback = callback;
  }

  private Assignment loadAssignment()
  {
    Assignment assignment;
    try
    {
      // Any Exception, not only API errors, is caught and recorded, leaving a null result.
      assignment = AppConfig.getInstance().getAssignment(assignmentId, institutionUuid);
    }
    catch (Exception e)
    {
      this.error = e;
      assignment = null;
    }
    return assignment;
  }

  @Override
  protected final Object doInBackground(Object[] params)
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
  protected final void onPostExecute(Object result)
  {
    Assignment assignment = (Assignment)result;
    // The recorded error decides the outcome; a null assignment on its own still goes to
    // onSuccess.
    if (this.error != null)
    {
      this.callback.onError(this.error);
      return;
    }
    this.callback.onSuccess(assignment);
  }
}
