package com.zalterel.android;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.settle;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonObject;
import com.zalterel.android.activity.DetailAssignmentActivity;
import com.zalterel.android.activity.DetailAssignmentNotificationActivity;
import com.zalterel.android.activity.DetailDownloadActivity;
import com.zalterel.android.activity.DetailNewsActivity;
import com.zalterel.android.activity.DetailTestActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.cloud.CloudMessageIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String SHOWN = "com.zalterel.notification_shown_zalterel";

    @After
    public void pushServiceAvailableAgain() {
        GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
    }

    /** The seeded notification of alice's with this description. */
    private static String idOf(String description) {
        for (int id = 1001; id < 1500; id++) {
            JsonObject n = server().notification(String.valueOf(id));
            if (n != null && n.get("person").getAsString().equals("person-alice")
                    && n.get("description").getAsString().equals(description)) return String.valueOf(id);
        }
        throw new AssertionError("no notification " + description);
    }

    private static String payload(String id, String type, String institution, String person, String resource) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("type", type);
        p.addProperty("institutionUuid", institution);
        p.addProperty("personUuid", person);
        p.addProperty("resourceId", resource);
        return p.toString();
    }

    /**
     * Delivers a message as the push service does: an ordered broadcast to the receiver, which starts the
     * service; the service then runs the intent as Android would. Returns the one notification posted, or null.
     */
    private static Notification deliver(String payload, String title, String description) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zalterel.android");
        push.putExtra("from", AppConfig.getInstance().config.getProperty("sender.id"));
        push.putExtra("payload", payload);
        push.putExtra("title", title);
        push.putExtra("description", description);
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CloudMessageIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(CloudMessageIntentService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertTrue(posted.size() <= 1);
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Checks the content intent opens {@code screen} for notification {@code id} and returns it. */
    private static Intent opens(Notification n, Class<?> screen, String id) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("NOTIFICATION_ID"));
        assertEquals(Integer.parseInt(id), shadowOf(n.contentIntent).getRequestCode());
        return intent;
    }

    private static int shownBroadcasts() {
        int count = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SHOWN.equals(i.getAction())) count++;
        }
        return count;
    }

    private static int notificationListLoads(String person) {
        synchronized (server()) {
            int count = 0;
            for (String r : new ArrayList<>(server().requests)) {
                if (r.matches("GET /api/persons/" + person + "/notifications(\\?.*)?")) count++;
            }
            return count;
        }
    }

    @Test
    public void signInRegistersTheDeviceAndANewsMessageOpensTheNewsScreen() throws Exception {
        signIn("alice");
        await(() -> PreferencesStore.getInstance().getBasicData().text != null && server().devices.containsKey("person-alice"));
        String token = PreferencesStore.getInstance().getBasicData().text;
        assertTrue(token.startsWith("123456789012:"));
        await(() -> {
            List<JsonObject> mine = server().devices.get("person-alice");
            return mine.get(mine.size() - 1).get("deviceToken").getAsString().equals(token);
        });

        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        int loads = notificationListLoads("person-alice");
        String id = idOf("Welcome back");
        Notification n = deliver(payload(id, "news.created", "inst-north", "person-alice", "news-welcome"), "News", "Welcome back");
        assertEquals("Welcome back", title(n));
        assertTrue(text(n).startsWith("Term starts Monday. See the plan or the room."));
        Intent open = opens(n, DetailNewsActivity.class, id);
        assertEquals(1, shownBroadcasts());
        await(() -> notificationListLoads("person-alice") > loads);

        DetailNewsActivity news = Robolectric.buildActivity(DetailNewsActivity.class, open).setup().get();
        assertEquals("Welcome back", ((TextView) news.findViewById(R.id.detailHeader)).getText().toString());
        await(() -> server().notification(id).get("isRead").getAsBoolean());
    }

    @Test
    public void withoutThePushServiceNothingIsRegistered() throws Exception {
        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        List<JsonObject> before = server().devices.get("person-bob");
        int count = before == null ? 0 : before.size();
        signIn("bob");
        settle();
        List<JsonObject> after = server().devices.get("person-bob");
        assertEquals(count, after == null ? 0 : after.size());
        assertNull(PreferencesStore.getInstance().getBasicData().text);
    }

    @Test
    public void aMessageForAnotherPersonIsDropped() throws Exception {
        signIn("alice");
        assertNull(deliver(payload("1", "news.created", "inst-west", "person-bob", "news-west-only"), "News", "Staff meeting"));
        assertEquals(0, shownBroadcasts());
    }

    @Test
    public void aMessageThatCannotBeBuiltFallsBackToThePlainNotification() throws Exception {
        signIn("alice");
        Notification unknown = deliver(payload(idOf("Unknown kind"), "calendar.changed", null, "person-alice", null),
                "Calendar", "Unknown <b>kind</b>");
        assertEquals("Calendar", title(unknown));
        assertEquals("Unknown kind", text(unknown));
        assertNull(shadowOf(unknown.contentIntent).getSavedIntent().getComponent());

        Notification deleted = deliver(payload(idOf("Deleted work"), "assignment.reminder", "inst-north", "person-alice", "999"),
                "Assignment", "Deleted work");
        assertEquals("Assignment", title(deleted));
        assertEquals("Deleted work", text(deleted));
        assertNull(shadowOf(deleted.contentIntent).getSavedIntent().getComponent());
        assertEquals(2, shownBroadcasts());
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        signIn("alice");
        String id = idOf("Your files are ready");
        Notification n = deliver(payload(id, "assignment.zipready", null, "person-alice", null), "t", "d");
        assertEquals("Your download is ready", title(n));
        assertEquals("Your files are ready", text(n));
        assertTrue(opens(n, DetailDownloadActivity.class, id).getStringExtra("COMPLETE_ITEM").contains("school.example/zip/1"));

        id = idOf("Essay on rivers");
        n = deliver(payload(id, "assignment.created", "inst-north", "person-alice", "101"), "t", "d");
        assertTrue(title(n).startsWith("New assignment (due "));
        assertEquals(server().notification(id).get("title").getAsString(), text(n));
        Intent open = opens(n, DetailAssignmentActivity.class, id);
        assertTrue(open.getStringExtra("ASSIGNMENT_OBJECT").contains("Essay on rivers"));
        assertTrue(open.getStringExtra("COMPLETE_ITEM").contains("\"" + id + "\""));

        id = idOf("Map drawing");
        n = deliver(payload(id, "assignment.evaluated", null, "person-alice", null), "t", "d");
        assertEquals("Your assignment has been evaluated", title(n));
        assertTrue(opens(n, DetailAssignmentNotificationActivity.class, id).getStringExtra("COMPLETE_ITEM").contains("Map drawing"));

        id = idOf("Algebra quiz");
        n = deliver(payload(id, "assessment-test.created", null, "person-alice", null), "t", "d");
        assertTrue(title(n).startsWith("New test (due "));
        assertTrue(opens(n, DetailTestActivity.class, id).getStringExtra("COMPLETE_ITEM").contains("Algebra quiz"));
    }

    @Test
    public void newsOfAnInstitutionMissingFromTheSessionIsLookedUpGenerically() throws Exception {
        signIn("alice");
        AppConfig.getInstance().institutionStore.institutions.removeIf(i -> i.getUuid().equals("inst-west"));
        String id = idOf("Staff meeting");
        Notification n = deliver(payload(id, "news.created", "inst-west", "person-alice", "news-west-only"), "News", "Staff meeting");
        assertEquals("Staff meeting", title(n));
        assertTrue(opens(n, DetailNewsActivity.class, id).getStringExtra("COMPLETE_ITEM").contains("news-west-only"));
        synchronized (server()) {
            assertTrue(server().requests.contains("GET /api/institutions/inst-west/persons/person-alice/news/news-west-only"));
        }
    }
}
