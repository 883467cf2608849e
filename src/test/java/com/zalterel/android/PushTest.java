/*
 * Robolectric tests that follow a push message from device registration to the screen its
 * notification opens. Sign-in sends the device token to the shared test server. Then deliver
 * builds a push-style broadcast, runs the service intent that the receiver started, and returns
 * the notification that was posted. The tests inspect the notification's title, its text and the
 * intent behind its content PendingIntent. Two @After methods reset the static push-service
 * availability and finish outstanding requests, so no test leaves that state to the next one.
 */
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Matches recorded request lines for the notification list, with an optional query string, so
     * loads that carry parameters are counted too.
     */
    private static final String LIST = "GET /api/persons/person-alice/notifications(\\?.*)?";

    @After
    public void pushServiceAvailableAgain() {
        // availability is static and outlives a test, so a test that sets SERVICE_MISSING would
        // otherwise leave registration disabled for the tests after it.
        GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
    }

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /**
     * Looks up alice's server-side notification by its description, because the tap intent must
     * carry that id. It scans ids 1001 to 1499 and returns the first match.
     */
    private static String idOf(String description) {
        for (int id = 1001; id < 1500; id++) {
            JsonObject n = server().notification(String.valueOf(id));
            if (n != null && n.get("person").getAsString().equals("person-alice")
                    && n.get("description").getAsString().equals(description)) return String.valueOf(id);
        }
        // A missing fixture fails with the description as the message instead of passing a bad id
        // on to later checks.
        throw new AssertionError(description);
    }

    /** Delivers a message as the push service does and runs the service intent the receiver starts. */
    private static Notification deliver(String person, String id, String type, String institution, String resource) {
        // Keys and values pair up by index. Gson stores a null argument as JSON null, so a null
        // institution or resource stays in the payload as an explicit null.
        JsonObject p = new JsonObject();
        String[] keys = {"personUuid", "id", "type", "institutionUuid", "resourceId"};
        String[] values = {person, id, type, institution, resource};
        for (int i = 0; i < keys.length; i++) p.addProperty(keys[i], values[i]);
        return deliver(p.toString());
    }

    private static Notification deliver(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears earlier notifications so that the first posted notification read below belongs to
        // this message.
        nm.cancelAll();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.zalterel.android");
        // The title and description extras carry HTML tags. They are what a message that cannot be
        // built falls back to, and the fallback test expects the tags removed.
        push.putExtra("payload", payload).putExtra("title", "Plain <i>title</i>").putExtra("description", "Plain <b>text</b>");
        app.sendOrderedBroadcast(push, null);
        // Idling runs the ordered broadcast through the app's receiver. Robolectric records the
        // service that the receiver starts but does not run it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The service is created and its intent handled on this thread, so its work is done before
        // the notifications are read.
        Robolectric.buildIntentService(CloudMessageIntentService.class, started).create().handleIntent();
        // Idles a second time so that main-thread work queued by the service, such as the shown
        // broadcast, has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Returns null when nothing was posted, which is how a dropped message shows up.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Asserts that the tap intent names the expected screen and carries the id as an extra. It
     * also asserts that the request code equals the numeric id, which keeps the PendingIntents of
     * different notifications apart. It returns the intent so callers can check more extras.
     */
    private static Intent opens(Notification n, Class<?> screen, String id) {
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("NOTIFICATION_ID"));
        assertEquals(Integer.parseInt(id), shadowOf(n.contentIntent).getRequestCode());
        return intent;
    }

    /**
     * Counts the broadcasts sent for each displayed notification. Each test counts only its own,
     * because the recorded broadcasts are reset between tests.
     */
    private static long shownBroadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.zalterel.notification_shown_zalterel".equals(i.getAction())).count();
    }

    /**
     * Counts request lines that match the regex. The lock on the server object guards its request
     * list while the stream reads it.
     */
    private static long requests(String regex) {
        synchronized (server()) {
            return server().requests.stream().filter(r -> r.matches(regex)).count();
        }
    }

    private static int devices(String person) {
        synchronized (server()) {
            // A person with no entry counts as zero devices.
            return server().devices.getOrDefault(person, List.of()).size();
        }
    }

    @Test
    public void signInRegistersTheDeviceAndANewsMessageOpensTheNewsScreen() throws Exception {
        // Counting before and after makes the test independent of registrations left by earlier
        // sign-ins.
        int before = devices("person-alice");
        signIn("alice");
        await(() -> devices("person-alice") > before);
        String token = PreferencesStore.getInstance().getBasicData().text;
        assertTrue(token.startsWith("123456789012:"));
        // The new device is appended, so it sits at index before, and its token must be the one
        // the app stored.
        assertEquals(token, server().devices.get("person-alice").get(before).get("deviceToken").getAsString());

        TestSupport.openMain();
        settle();
        // Snapshot of the list-load count. The await at the end passes only if this message makes
        // the open main screen fetch the list again.
        long loads = requests(LIST);
        String id = idOf("Welcome back");
        Notification n = deliver("person-alice", id, "news.created", "inst-north", "news-welcome");
        assertEquals("Welcome back", title(n));
        assertTrue(text(n).startsWith("Term starts Monday. See the plan or the room."));
        assertTrue(opens(n, DetailNewsActivity.class, id).getStringExtra("COMPLETE_ITEM").contains("news-welcome"));
        assertEquals(1, shownBroadcasts());
        await(() -> requests(LIST) > loads);
    }

    @Test
    public void withoutThePushServiceNothingIsRegistered() throws Exception {
        // With the push service reported missing, sign-in must register no device and store no
        // token.
        GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
        int before = devices("person-bob");
        signIn("bob");
        settle();
        assertEquals(before, devices("person-bob"));
        assertNull(PreferencesStore.getInstance().getBasicData().text);
    }

    @Test
    public void aMessageForAnotherPersonIsDropped() throws Exception {
        signIn("alice");
        // The payload is for bob while alice is signed in. It is dropped, so nothing is posted and
        // nothing is broadcast.
        assertNull(deliver("person-bob", "1", "news.created", "inst-west", "news-west-only"));
        assertEquals(0, shownBroadcasts());
    }

    @Test
    public void aMessageThatCannotBeBuiltFallsBackToThePlainNotification() throws Exception {
        signIn("alice");
        // Three failures: a type with no handler, resource 999, which the test server does not
        // hold, and a payload that is not JSON.
        Notification unknownType = deliver("person-alice", idOf("Unknown kind"), "calendar.changed", null, null);
        Notification deletedItem = deliver("person-alice", idOf("Deleted work"), "assignment.reminder", "inst-north", "999");
        Notification notJson = deliver("not a message");
        for (Notification n : new Notification[] {unknownType, deletedItem, notJson}) {
            assertEquals("Plain title", title(n));
            assertEquals("Plain text", text(n));
            // The fallback tap intent names no component, so it opens no particular screen.
            assertNull(shadowOf(n.contentIntent).getSavedIntent().getComponent());
        }
        // Every fallback still counts as shown, which gives one broadcast per message.
        assertEquals(3, shownBroadcasts());
    }

    @Test
    public void eachTypeOpensItsScreen() throws Exception {
        signIn("alice");
        String id = idOf("Your files are ready");
        // Download-ready messages carry no institution or resource. The screen's item still holds
        // the zip link, so its data comes from elsewhere.
        Notification n = deliver("person-alice", id, "assignment.zipready", null, null);
        assertEquals("Your download is ready", title(n));
        assertEquals("Your files are ready", text(n));
        assertTrue(opens(n, DetailDownloadActivity.class, id).getStringExtra("COMPLETE_ITEM").contains("school.example/zip/1"));

        id = idOf("Essay on rivers");
        n = deliver("person-alice", id, "assignment.created", "inst-north", "101");
        assertTrue(title(n).startsWith("New assignment (due "));
        // The text is the server notification's own title field, while the title line shows a
        // due-date label.
        assertEquals(server().notification(id).get("title").getAsString(), text(n));
        assertTrue(opens(n, DetailAssignmentActivity.class, id).getStringExtra("ASSIGNMENT_OBJECT").contains("Essay on rivers"));

        id = idOf("Map drawing");
        n = deliver("person-alice", id, "assignment.evaluated", null, null);
        assertEquals("Your assignment has been evaluated", title(n));
        assertTrue(opens(n, DetailAssignmentNotificationActivity.class, id).getStringExtra("COMPLETE_ITEM").contains("Map drawing"));

        id = idOf("Algebra quiz");
        n = deliver("person-alice", id, "assessment-test.created", null, null);
        assertTrue(title(n).startsWith("New test (due "));
        assertTrue(opens(n, DetailTestActivity.class, id).getStringExtra("COMPLETE_ITEM").contains("Algebra quiz"));

        // News of an institution that the session lacks is looked up generically.
        AppConfig.getInstance().institutionStore.institutions.removeIf(i -> i.getUuid().equals("inst-west"));
        // The lookup must still find the news item after the institution has been removed from the
        // session above.
        id = idOf("Staff meeting");
        n = deliver("person-alice", id, "news.created", "inst-west", "news-west-only");
        assertEquals("Staff meeting", title(n));
        assertTrue(opens(n, DetailNewsActivity.class, id).getStringExtra("COMPLETE_ITEM").contains("news-west-only"));
    }
}
