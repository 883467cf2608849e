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
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ui.snackbar.SnackbarLayout;
import com.zalterel.android.R;
import com.zalterel.android.activity.DetailAssignmentActivity;
import com.zalterel.android.activity.DetailAssignmentNotificationActivity;
import com.zalterel.android.activity.DetailDownloadActivity;
import com.zalterel.android.activity.DetailNewsActivity;
import com.zalterel.android.activity.DetailTestActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.vo.notification.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static final String ALICE = "person-alice";

    /** Alice signed in, every one of her notifications unread and unseen at the stand-in, the main screen up. */
    private static MainActivity start() throws Exception {
        signIn("alice");
        synchronized (server()) {
            for (int id = 1001; server().notification(String.valueOf(id)) != null; id++) {
                JsonObject n = server().notification(String.valueOf(id));
                n.addProperty("isRead", false);
                n.addProperty("isSeen", false);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> list(main).adapter.notifications.length > 0 && !main.rightDrawer.isRefreshing());
        return main;
    }

    /** The user taps the bell; drawers slide as frames are drawn. */
    private static void openDrawer(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_notifications);
        await(() -> {
            main.drawerLayout.computeScroll();
            return main.drawerLayout.isDrawerOpen(main.rightDrawer);
        });
    }

    private static NotificationListFragment list(MainActivity main) {
        return (NotificationListFragment) main.getSupportFragmentManager().findFragmentById(R.id.notification_frame);
    }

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

    /** Taps the row and waits for what it fetches; answers the screen it started, if any. */
    private static Intent tap(MainActivity main, String description) {
        ShadowToast.reset();
        row(main, at(main, description)).performClick();
        await(() -> !main.rightDrawer.isRefreshing());
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the started screen as the system would and waits until the stand-in has the notification read. */
    @SuppressWarnings("unchecked")
    private static Activity openAndAwaitRead(Intent intent) throws Exception {
        String id = intent.getStringExtra("NOTIFICATION_ID");
        assertFalse(server().notification(id).get("isRead").getAsBoolean());
        Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        await(() -> server().notification(id).get("isRead").getAsBoolean());
        return activity;
    }

    private static String snackbar(MainActivity main) {
        ViewGroup root = main.findViewById(android.R.id.content);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (!(root.getChildAt(i) instanceof SnackbarLayout)) continue;
            SnackbarLayout bar = (SnackbarLayout) root.getChildAt(i);
            for (int k = 0; k < bar.getChildCount(); k++) {
                if (bar.getChildAt(k) instanceof TextView) text.append(((TextView) bar.getChildAt(k)).getText()).append('|');
            }
        }
        return text.toString();
    }

    private static boolean bold(TextView view) {
        CharSequence text = view.getText();
        if (!(text instanceof Spanned)) return false;
        for (StyleSpan span : ((Spanned) text).getSpans(0, text.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD) return true;
        }
        return false;
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.notification).getBackground()).getColor();
    }

    @Test
    public void openTheDrawerTapANewsNotificationAndReadItOnItsScreen() throws Exception {
        MainActivity main = start();
        openDrawer(main);
        View first = row(main, 0);
        assertEquals("Welcome back", ((TextView) first.findViewById(R.id.list_item_notification_title)).getText().toString());
        assertEquals("Room: Year 10", ((TextView) first.findViewById(R.id.list_item_notification_room)).getText().toString());
        assertEquals("Today", ((TextView) first.findViewById(R.id.list_item_notification_section_header)).getText().toString());
        assertTrue(bold(first.findViewById(R.id.list_item_notification_event_header)));
        int unread = main.getResources().getColor(R.color.notificationUnreadBackground);
        assertEquals(unread, background(first));

        Intent news = tap(main, "Welcome back");
        assertFalse(bold(first.findViewById(R.id.list_item_notification_event_header)));
        assertEquals(main.getResources().getColor(R.color.notificationReadBackground), background(first));
        assertEquals(unread, background(row(main, 1)));
        assertEquals(DetailNewsActivity.class.getName(), news.getComponent().getClassName());
        Activity screen = openAndAwaitRead(news);
        assertEquals("Welcome back", ((TextView) screen.findViewById(R.id.detailHeader)).getText().toString());
    }

    @Test
    public void eachEventTypeOpensItsOwnScreenOrSaysWhyNot() throws Exception {
        MainActivity main = start();
        openDrawer(main);

        Intent staffNews = tap(main, "Staff meeting");
        assertTrue(server().requests.contains("GET /api/institutions/inst-west/persons/person-alice/roles/staff/news/news-west-only"));
        assertEquals("Staff meeting", ((TextView) openAndAwaitRead(staffNews).findViewById(R.id.detailHeader)).getText().toString());

        Intent assignment = tap(main, "Essay on rivers");
        assertEquals(DetailAssignmentActivity.class.getName(), assignment.getComponent().getClassName());
        assertTrue(assignment.getStringExtra("ASSIGNMENT_OBJECT").contains("Essay on rivers"));
        openAndAwaitRead(assignment);

        Intent withoutInstitution = tap(main, "Map drawing");
        assertEquals(DetailAssignmentNotificationActivity.class.getName(), withoutInstitution.getComponent().getClassName());
        assertEquals("Geography 10", ((TextView) openAndAwaitRead(withoutInstitution).findViewById(R.id.roomName)).getText().toString());

        Intent download = tap(main, "Your files are ready");
        assertEquals(DetailDownloadActivity.class.getName(), download.getComponent().getClassName());
        openAndAwaitRead(download);

        for (String test : new String[] {"Algebra quiz", "Spelling test"}) {
            Intent screen = tap(main, test);
            assertEquals(DetailTestActivity.class.getName(), screen.getComponent().getClassName());
            assertEquals(test, ((TextView) openAndAwaitRead(screen).findViewById(R.id.detailText)).getText().toString());
        }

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
        assertEquals("This assignment no longer exists|", snackbar(main));
    }

    @Test
    public void newsOfAnInstitutionWithoutRoleOrNotTheUsersUsesTheGenericLookup() throws Exception {
        MainActivity main = start();
        openDrawer(main);
        String generic = "GET /api/institutions/inst-west/persons/person-alice/news/news-west-only";
        AppConfig.getInstance().findInstitution("inst-west").setRole(null);
        Intent news = tap(main, "Staff meeting");
        assertTrue(server().requests.contains(generic));
        assertEquals(DetailNewsActivity.class.getName(), news.getComponent().getClassName());

        server().requests.clear();
        AppConfig.getInstance().institutionStore.institutions.remove(AppConfig.getInstance().findInstitution("inst-west"));
        tap(main, "Staff meeting");
        assertEquals(generic, server().requests.get(0));
    }

    @Test
    public void openingTheDrawerMarksEveryShownNotificationSeen() throws Exception {
        MainActivity main = start();
        assertEquals(42, server().unseenCount(ALICE));
        int before = server().requests.size();
        openDrawer(main);
        await(() -> server().unseenCount(ALICE) == 0);
        Notification[] shown = list(main).adapter.notifications;
        for (Notification n : shown) assertTrue(n.isSeen());
        long puts = server().requests.subList(before, server().requests.size()).stream().filter(r -> r.startsWith("PUT")).count();
        assertEquals(1, puts);
        assertTrue(server().requests.contains("PUT /api/persons/person-alice/notifications/" + shown[0].getId()));
    }

    @Test
    public void draggingLocksTheDrawerOpenAndTheEndOfTheListLoadsTheOlderPage() throws Exception {
        MainActivity main = start();
        openDrawer(main);
        RecyclerView view = (RecyclerView) list(main).getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y > 200; y -= 20) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, main.drawerLayout.getDrawerLockMode(GravityCompat.END));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, 100, 200, 0));
        await(() -> view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.drawerLayout.getDrawerLockMode(GravityCompat.END));

        Notification[] first = list(main).adapter.notifications;
        assertEquals(30, first.length);
        view.smoothScrollToPosition(29);
        await(() -> list(main).adapter.notifications.length == 42 && !main.rightDrawer.isRefreshing());
        assertTrue(server().requests.contains("GET /api/persons/person-alice/notifications?limit=30&olderThanId=" + first[29].getId()));
        Notification[] all = list(main).adapter.notifications;
        for (int i = 1; i < all.length; i++) assertTrue(Integer.parseInt(all[i].getId()) < Integer.parseInt(all[i - 1].getId()));
    }
}
