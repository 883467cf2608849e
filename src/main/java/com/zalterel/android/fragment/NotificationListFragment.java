/*
 * Shows the user's notifications in a RecyclerView, starting from the copy cached in
 * PreferencesStore and reloading on refresh. The adapter, layout manager and scroll listener are
 * made in onAttach, before the view exists, and onCreateView attaches them to the inflated list.
 * The single loadTask field tracks the current background load, whether that is a list refresh or
 * an assignment fetch for a tapped notification. Each new load cancels the previous one, and
 * onPause cancels it too.
 */
package com.zalterel.android.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalterel.android.R;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.vo.notification.Notification;

public final class NotificationListFragment extends BaseFragment {
    LinearLayoutManager layoutManager;
    NotificationAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;

    AsyncTask loadTask;

    private boolean markSeenOnResume = false;

    public NotificationListFragment() {
    }

    static void loadNotificationContent(NotificationListFragment fragment, View view, String assignmentId, String institutionUuid,
                                        Notification notification) {
        ((MainActivity) fragment.getActivity()).rightDrawer.setRefreshing(true);
        // Each load cancels and replaces the tracked task, and the spinner is turned on before it starts.
        AssignmentLoadCallback callback = new AssignmentLoadCallback(fragment, view, notification, assignmentId);
        fragment.cancelLoad();
        // The returned AsyncTask is stored so that cancelLoad and the next load can stop it.
        fragment.loadTask = new AssignmentFetchTask(fragment, assignmentId, institutionUuid, callback).execute();
    }

    private void markSeen() {
        Notification lastNotification = null;
        // Every notification is flagged seen locally, but only the one with the latest delivery
        // time goes to MarkNotificationSeenTask; for delivery times 10, 30 and 20, the 30 entry is
        // sent, and the strict comparison keeps the earlier of two equal times.
        for (Notification n : adapter.notifications) {
            n.setIsSeen(true);

            if (lastNotification == null) {
                lastNotification = n;
            } else if (lastNotification.getDeliveryAt().getTime() < n.getDeliveryAt().getTime()) {
                lastNotification = n;
            }
        }
        // An empty list starts no task.
        if (lastNotification != null) {
            new MarkNotificationSeenTask(this, lastNotification).execute();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, container, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(scrollListener);
        // adapter is created in onAttach, which the fragment lifecycle runs before onCreateView.
        if (adapter != null) {
            adapter.recyclerView = recyclerView;
        }
        recyclerView.setOnTouchListener(new NotificationListTouchListener(this));
        return recyclerView;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        layoutManager = new LinearLayoutManager(activity.getApplicationContext());
        scrollListener = new NotificationScrollListener(this);
        adapter = new NotificationAdapter(getActivity().getApplicationContext(),
                new NotificationClickHandler(this));

        Notification[] notifications = PreferencesStore.getInstance().getNotifications();
        // An empty cache leaves the adapter's list untouched.
        if (notifications.length > 0) {
            setNotifications(notifications);
        }
    }

    public final void setNotifications(Notification[] notifications) {
        adapter.notifications = notifications;
        adapter.notifyDataSetChanged();
        // While the flag is on, each new list is marked seen as soon as it is shown.
        if (markSeenOnResume) {
            markSeen();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenTitle = "Notification list fragment";
    }

    public final void setMarkSeenOnResume(boolean markSeenOnResume) {
        // Turning the flag on marks the current list at once; turning it off marks nothing.
        if (markSeenOnResume) {
            markSeen();
        }
        this.markSeenOnResume = markSeenOnResume;
    }

    @Override
    public final void onResume() {
        super.onResume();
        adapter.refreshHolders();
    }

    @Override
    public final void onPause() {
        super.onPause();
        cancelLoad();
    }

    public final void refresh() {
        MainActivity activity = (MainActivity) getActivity();
        // A detached fragment has no activity, and in that case no refresh starts.
        if (activity != null) {
            // Show the loading animation.
            activity.rightDrawer.setRefreshing(true);
            NotificationListCallback callback = new NotificationListCallback(this);
            cancelLoad();
            loadTask = new LoadLatestNotificationsTask(this, callback).execute();
        }
    }

    public final void cancelLoad(){
        if (loadTask != null) {
            // cancel(true) also interrupts the worker thread if the task is already running.
            loadTask.cancel(true);
        }
    }

}
