/*
 * Robolectric tests of the notification list in MainActivity's right drawer, run against server().
 * They cover loading and caching, marking notifications seen when the drawer opens, marking one
 * read when its screen opens, routing each event type to a screen or a message, paging, the drag
 * lock, retry and a lost session. start() resets alice's notifications on the server to unread and
 * unseen before opening the activity, so the tests that use it begin from the same state. Helpers
 * find a row by its description, scroll it into place through the fragment's layout manager, tap
 * it and return the started intent. openAndAwaitRead then builds that screen and waits for the
 * server's read flag.
 */
package com.zalterel.android.fragment;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ui.snackbar.SnackbarLayout;
import com.zalterel.android.R;
import com.zalterel.android.TestSupport;
import com.zalterel.android.activity.*;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.vo.notification.Notification;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Runs after every test, pass or fail, passing its outstanding requests to
     * TestSupport.finishRequests.
     */
    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /** Alice signed in, her notifications unread and unseen at the stand-in, her list loaded. */
    private static MainActivity start() throws Exception {
        signIn("alice");
        // Holds the server object's monitor while editing, so the edits cannot interleave with any
        // thread that locks the same object.
        synchronized (server()) {
            // Walks ids upward from 1001 and stops at the first missing one, so a gap in the ids
            // ends the reset early.
            for (int id = 1001; server().notification("" + id) != null; id++) {
                server().notification("" + id).addProperty("isRead", false);
                server().notification("" + id).addProperty("isSeen", false);
            }
        }
        MainActivity main = TestSupport.openMain().get();
        // Returns only after the first load has filled the list and the drawer's refresh spinner
        // has stopped.
        await(() -> list(main).adapter.notifications.length > 0 && !main.rightDrawer.isRefreshing());
        return main;
    }

    /** The user taps the bell; the drawer slides as frames would draw it. */
    private static void openDrawer(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        TestSupport.awaitDrawer(main.drawerLayout, () -> main.drawerLayout.isDrawerOpen(main.rightDrawer));
    }

    private static NotificationListFragment list(MainActivity main) {
        return (NotificationListFragment) main.getSupportFragmentManager().findFragmentById(R.id.notification_frame);
    }

    /**
     * Returns the first shown notification with this description, and fails with the description
     * when none is shown.
     */
    private static int at(MainActivity main, String description) {
        Notification[] shown = list(main).adapter.notifications;
        for (int i = 0; i < shown.length; i++) if (description.equals(shown[i].getDescription())) return i;
        throw new AssertionError("not shown: " + description);
    }

    private static View row(MainActivity main, int position) {
        ((RecyclerView) list(main).getView()).scrollToPosition(position);
        await(() -> list(main).layoutManager.findViewByPosition(position) != null);
        return list(main).layoutManager.findViewByPosition(position);
    }

    /**
     * Takes either an Activity or a View, whichever holds the TextView.
     */
    private static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** Taps the row, waits for what it fetches, answers the screen it started (or null). */
    private static Intent tap(MainActivity main, String description) {
        // Cleared first, so a toast check after the tap sees only what this tap produced.
        ShadowToast.reset();
        row(main, at(main, description)).performClick();
        await(() -> !main.rightDrawer.isRefreshing());
        // Returns null when the tap started no activity, as for the rows that only show a toast or
        // a snackbar.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the started screen as the system would; waits until the stand-in has the notification read. */
    @SuppressWarnings("unchecked")
    private static Activity openAndAwaitRead(Intent intent, Class<?> expected) throws Exception {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        String id = intent.getStringExtra("NOTIFICATION_ID");
        // Checked as unread first, so the wait below shows that opening the screen is what marked
        // it read.
        assertFalse(server().notification(id).get("isRead").getAsBoolean());
        Activity screen = Robolectric.buildActivity((Class<Activity>) expected, intent).setup().get();
        await(() -> server().notification(id).get("isRead").getAsBoolean());
        return screen;
    }

    private static String snackbarText(MainActivity main) {
        SnackbarLayout bar = TestSupport.snackbar(main);
        StringBuilder text = new StringBuilder();
        // Collects each TextView child followed by '|', for example "Could not update the
        // notifications|Retry|". It returns an empty string when there is no snackbar.
        for (int k = 0; bar != null && k < bar.getChildCount(); k++) {
            if (bar.getChildAt(k) instanceof TextView) text.append(((TextView) bar.getChildAt(k)).getText()).append('|');
        }
        return text.toString();
    }

    private static boolean bold(View row) {
        CharSequence text = ((TextView) row.findViewById(R.id.list_item_notification_event_header)).getText();
        // Any span on the header counts as bold; an unstyled header has none.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), Object.class).length > 0;
    }

    private static int background(View row) {
        // The row's background must be a ColorDrawable for this cast to hold.
        return ((ColorDrawable) row.findViewById(R.id.notification).getBackground()).getColor();
    }

    @Test
    public void openTheDrawerTapANewsNotificationAndReadItOnItsScreen() throws Exception {
        MainActivity main = start();
        openDrawer(main);
        View first = row(main, 0);
        assertEquals("Welcome back", text(first, R.id.list_item_notification_title));
        assertTrue(bold(first));

        Intent news = tap(main, "Welcome back");
        assertFalse(bold(first));
        // The same row view, captured before the tap, now has the read background.
        assertEquals(main.getResources().getColor(R.color.notificationReadBackground), background(first));
        Activity screen = openAndAwaitRead(news, DetailNewsActivity.class);
        assertEquals("Welcome back", text(screen, R.id.detailHeader));
    }

    @Test
    public void eachEventTypeOpensItsOwnScreenOrSaysWhyNot() throws Exception {
        MainActivity main = start();
        openDrawer(main);

        assertEquals("Staff meeting", text(openAndAwaitRead(tap(main, "Staff meeting"), DetailNewsActivity.class), R.id.detailHeader));
        // News from inst-west is fetched through alice's staff role there.
        assertTrue(server().requests.contains("GET /api/institutions/inst-west/persons/person-alice/roles/staff/news/news-west-only"));

        Intent assignment = tap(main, "Essay on rivers");
        // The tapped assignment travels as JSON in the ASSIGNMENT_OBJECT extra.
        assertTrue(assignment.getStringExtra("ASSIGNMENT_OBJECT").contains("Essay on rivers"));
        openAndAwaitRead(assignment, DetailAssignmentActivity.class);

        assertEquals("Geography 10", text(openAndAwaitRead(tap(main, "Map drawing"), DetailAssignmentNotificationActivity.class), R.id.roomName));
        openAndAwaitRead(tap(main, "Your files are ready"), DetailDownloadActivity.class);
        assertTrue(text(openAndAwaitRead(tap(main, "Algebra quiz"), DetailTestActivity.class), R.id.detailLine).startsWith("Due "));
        assertTrue(text(openAndAwaitRead(tap(main, "Spelling test"), DetailTestActivity.class), R.id.detailLine).startsWith("Evaluated "));

        // These two start no screen; each tap instead leaves a toast naming the reason.
        assertNull(tap(main, "Old news"));
        assertEquals("This notification is too old to be opened", ShadowToast.getTextOfLatestToast());
        assertNull(tap(main, "Unknown kind"));
        assertEquals("Cannot open notifications of type calendar.changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeletedAssignmentSaysItNoLongerExists() throws Exception {
        MainActivity main = start();
        openDrawer(main);
        assertNull(tap(main, "Deleted work"));
        assertTrue(server().requests.contains("GET /api/institutions/inst-north/persons/person-alice/assignments/999"));
        assertEquals("This assignment no longer exists|", snackbarText(main));
    }

    @Test
    public void newsOfAnInstitutionWithoutRoleOrNotTheUsersUsesTheGenericLookup() throws Exception {
        MainActivity main = start();
        openDrawer(main);
        String generic = "GET /api/institutions/inst-west/persons/person-alice/news/news-west-only";
        AppConfig.getInstance().findInstitution("inst-west").setRole(null);
        assertEquals(DetailNewsActivity.class.getName(), tap(main, "Staff meeting").getComponent().getClassName());
        assertTrue(server().requests.contains(generic));

        server().requests.clear();
        AppConfig.getInstance().institutionStore.institutions.remove(AppConfig.getInstance().findInstitution("inst-west"));
        tap(main, "Staff meeting");
        // Cleared beforehand, so the first request recorded after the removal must be the generic
        // lookup.
        assertEquals(generic, server().requests.get(0));
    }

    @Test
    public void openingTheDrawerMarksEveryShownNotificationSeen() throws Exception {
        MainActivity main = start();
        assertEquals(42, server().unseenCount("person-alice"));
        int before = server().requests.size();
        openDrawer(main);
        await(() -> server().unseenCount("person-alice") == 0);
        Notification[] shown = list(main).adapter.notifications;
        for (Notification n : shown) assertTrue(n.isSeen());
        // A single PUT follows the opening, addressed to the newest shown notification, rather
        // than one PUT per row.
        assertEquals(1, server().requests.subList(before, server().requests.size()).stream().filter(r -> r.startsWith("PUT")).count());
        assertTrue(server().requests.contains("PUT /api/persons/person-alice/notifications/" + shown[0].getId()));
    }

    @Test
    public void draggingLocksTheDrawerOpenAndTheEndOfTheListLoadsTheOlderPage() throws Exception {
        MainActivity main = start();
        openDrawer(main);
        RecyclerView view = (RecyclerView) list(main).getView();
        Notification[] first = list(main).adapter.notifications;
        assertEquals(30, first.length);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // Moves up from y 380 to 220 in steps of 20, enough travel to start a drag on the list.
        for (int y = 380; y > 200; y -= 20) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, main.drawerLayout.getDrawerLockMode(GravityCompat.END));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 100, 200, 0));
        await(() -> view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(GravityCompat.END));

        view.smoothScrollToPosition(29);
        // 42 is the 30 first-page rows plus the 12 fetched with the id of the last first-page row.
        await(() -> list(main).adapter.notifications.length == 42 && !main.rightDrawer.isRefreshing());
        assertTrue(server().requests.contains("GET /api/persons/person-alice/notifications?limit=30&olderThanId=" + first[29].getId()));
    }

    @Test
    public void theCacheShowsAtOnceThenRowsBySectionAndTypeAndAPressedRowIsHighlighted() throws Exception {
        signIn("alice");
        PreferencesStore.getInstance().preferences.edit().putString("notifications", "[{\"id\":\"1\",\"eventType\":\"news.created\",\"title\":\"News\","
                + "\"description\":\"Cached one\",\"deliveryAt\":\"2020-01-01T10:00:00.000Z\",\"event\":{}}]").commit();
        // Created and started but not resumed, so only the cached row can be showing at this
        // point.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity main = controller.get();
        assertEquals("Cached one", list(main).adapter.notifications[0].getDescription());
        // Resuming starts the network load that replaces the cached single row with a full page.
        TestSupport.resume(controller);
        await(() -> list(main).adapter.notifications.length == 30 && !main.rightDrawer.isRefreshing());
        String newest = list(main).adapter.notifications[0].getId();
        assertTrue(PreferencesStore.getInstance().preferences.getString("notifications", "").contains("\"id\":\"" + newest + "\""));

        StringBuilder headers = new StringBuilder();
        // Whole days back, so the clock's hour can't move them: the seed's own rows, hours old, may share "Yesterday".
        for (int k : new int[] {2, 3, 7}) {
            TextView header = row(main, at(main, "Notice " + k)).findViewById(R.id.list_item_notification_section_header);
            headers.append(header.getVisibility() == View.VISIBLE ? header.getText() : "-").append('|');
        }
        // 2 days back opens "This week", 3 days shares that bucket so its header is hidden, and 7
        // days opens "Last week".
        assertEquals("This week|-|Last week|", headers.toString());

        View essay = row(main, at(main, "Essay on rivers"));
        assertEquals("Assignment", essay.findViewById(R.id.list_item_notification_icon).getContentDescription().toString());
        assertTrue(text(essay, R.id.list_item_notification_event_header).startsWith("New assignment (due "));
        assertEquals("Room: Geography 10", text(essay, R.id.list_item_notification_room));
        long t = SystemClock.uptimeMillis();
        essay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // ACTION_DOWN paints the highlight, and ACTION_CANCEL puts back the unread background.
        assertEquals(NotificationViewHolder.highlightColor, background(essay));
        essay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals(main.getResources().getColor(R.color.notificationUnreadBackground), background(essay));
    }

    @Test
    public void aFailedLoadLeavesTheEmptyRowAndOffersRetry() throws Exception {
        signIn("alice");
        // Requests whose path contains this text fail until the set is cleared.
        server().failing.add("/persons/person-alice/notifications");
        MainActivity main;
        try {
            main = TestSupport.openMain().get();
            await(() -> snackbarText(main).equals("Could not update the notifications|Retry|"));
            View empty = row(main, 0);
            assertTrue(((RecyclerView) list(main).getView()).getChildViewHolder(empty) instanceof EmptyNotificationViewHolder);
        } finally {
            // Cleared in finally, so later tests are not left with failing requests even when an
            // assertion above throws.
            server().failing.clear();
        }
        SnackbarLayout bar = TestSupport.snackbar(main);
        // The last child of the snackbar is the Retry action, as the "message|Retry|" order shows.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        await(() -> list(main).adapter.notifications.length == 30 && !main.rightDrawer.isRefreshing());
    }

    @Test
    public void pullToRefreshReloadsAndALostSessionSendsToSignIn() throws Exception {
        MainActivity main = start();
        openDrawer(main);
        await(() -> server().unseenCount("person-alice") == 0);
        server().revokeAllTokens();
        int before = server().requests.size();
        // The pull gesture's end: the spinner settles and calls the drawer's refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.rightDrawer)).onRefresh();
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // The refresh asks for the list from the top, with no limit or olderThanId.
        assertEquals("GET /api/persons/person-alice/notifications", server().requests.get(before));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
