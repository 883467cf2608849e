/*
 * These tests drive the worklist section and the assignment detail screen after signing alice in.
 * The worklist opens from the menu drawer and has three tab pages. Each page is filled by a status
 * query to the server and cached in preferences under its own key. Further tests cover
 * pull-to-refresh, the retry snackbar, the detail screen's status, files, evaluation and
 * notification read state, and attachment downloads that depend on storage permission. Helpers
 * read what is on screen and the server's request log. Tests that change server data or failure
 * lists restore them in finally blocks.
 */
package com.zalterel.android;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.zalterel.android.activity.DetailAssignmentActivity;
import com.zalterel.android.activity.LoginActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.adapter.WorklistPagerAdapter;
import com.zalterel.android.fragment.AssignmentDetailFragment;
import com.zalterel.android.fragment.AssignmentEvaluationFragment;
import com.zalterel.android.fragment.AssignmentListFragment;
import com.zalterel.android.fragment.AssignmentSubmissionFragment;
import com.zalterel.android.model.vo.GsonFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorklistTest {
    /**
     * The status value follows the only '=' in this prefix, which is what queriesSince extracts.
     * QUERY + "evaluated" is also used as a path for the server to fail.
     */
    private static final String QUERY = "/institutions/inst-north/persons/person-alice/assignments?status=";

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /** Signs alice in and picks the worklist in the menu drawer. */
    private static MainActivity openWorklist() throws Exception {
        signIn("alice");
        MainActivity main = TestSupport.openMain().get();
        View drawer = main.findViewById(R.id.left_drawer);
        // The drawer opens without animation so the worklist button can be clicked at once.
        main.drawerLayout.openDrawer(drawer, false);
        main.findViewById(R.id.worklist_button).performClick();
        // The section opens when the drawer has closed; Robolectric draws no slide, so end it.
        main.drawerLayout.closeDrawer(drawer, false);
        // The worklist fragment and its view are created later on the looper, so the test waits
        // for both.
        await(() -> main.worklistFragment != null && main.worklistFragment.getView() != null);
        WorklistPagerAdapter pages = pages(main);
        // Only the first two pages are awaited. A ViewPager builds the adjacent page but not the
        // third until its tab is selected.
        await(() -> rows(pages.notSubmittedFragment).size() == 3 && rows(pages.submittedFragment).size() == 2);
        return main;
    }

    private static WorklistPagerAdapter pages(MainActivity main) {
        // The adapter exposes each page's fragment as a field, which the tests read directly.
        return (WorklistPagerAdapter) ((ViewPager) main.worklistFragment.getView().findViewById(R.id.pager)).getAdapter();
    }

    private static void tab(View root, int position) {
        ((TabLayout) root.findViewById(R.id.tab_layout)).getTabAt(position).select();
    }

    private static List<String> tabs(View root) {
        TabLayout tabs = root.findViewById(R.id.tab_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(tabs.getTabAt(i).getText().toString());
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) out.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static List<String> files(View page) {
        return texts(page.findViewById(R.id.assignment_detail_attachments_list));
    }

    /** Titles of the rows the page shows. */
    private static List<String> rows(AssignmentListFragment page) {
        List<String> out = new ArrayList<>();
        // Returning an empty list for a page without a view lets the await conditions poll pages
        // that have not been created yet.
        if (page.getView() == null) return out;
        RecyclerView list = page.getView().findViewById(R.id.worklist_recycler_view);
        // Only rows the RecyclerView has attached as children are counted, not the adapter's item
        // count.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.assignment_title));
        return out;
    }

    private static String cachedFirst(String state) {
        // This parses the JSON cached under "worklistAssignments_" plus the state and returns the
        // first title, which reflects the order the page received.
        return PreferencesStore.parseAssignments(PreferencesStore.getInstance().preferences.getString("worklistAssignments_" + state, ""))[0].getTitle();
    }

    /** The states of the worklist queries the stand-in got since the mark. */
    private static List<String> queriesSince(int mark) {
        List<String> out = new ArrayList<>();
        // The request log is read while holding the server's lock. Each matching request gives the
        // text after its '=', so "...?status=submitted" yields "submitted".
        synchronized (server()) {
            for (String r : server().requests.subList(mark, server().requests.size())) if (r.contains(QUERY)) out.add(r.substring(r.indexOf('=') + 1));
        }
        return out;
    }

    private static void pull(AssignmentListFragment page) throws Exception {
        // The pull reads SwipeRefreshLayout's private listener by reflection and calls onRefresh
        // directly, instead of simulating a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.getView().findViewById(R.id.worklist_swipe))).onRefresh();
    }

    private static DetailAssignmentActivity open(JsonObject assignment, String notificationId) {
        // The detail screen gets the assignment as a JSON string extra. A notification id is added
        // only when one is given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailAssignmentActivity.class).putExtra("ASSIGNMENT_OBJECT", assignment.toString());
        if (notificationId != null) intent.putExtra("NOTIFICATION_ID", notificationId);
        return Robolectric.buildActivity(DetailAssignmentActivity.class, intent).setup().get();
    }

    private static JsonObject fetch(int id) throws Exception {
        // The fetched Assignment is turned back into a JsonObject with the app's Gson, so tests
        // can edit fields before opening the screen.
        return GsonFactory.getGsonObject().toJsonTree(AppConfig.getInstance().getAssignment(String.valueOf(id), "inst-north")).getAsJsonObject();
    }

    private static View page(DetailAssignmentActivity screen, Class<? extends Fragment> type) {
        // This returns the view of the first fragment of the given type, or null while none is
        // added. That lets it be used inside await.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    /** Resource names of the given views that are shown. */
    private static String shown(View root, int... ids) {
        StringBuilder out = new StringBuilder();
        // The result names the visible views, space-separated and in the order given. For example,
        // visible individual and multiple-tries badges give "assignment_badge_individual
        // assignment_badge_multiple_tries".
        for (int id : ids) if (root.findViewById(id).getVisibility() == View.VISIBLE) out.append(root.getResources().getResourceEntryName(id)).append(' ');
        return out.toString().trim();
    }

    private static String status(DetailAssignmentActivity screen) {
        // The shared prefix is stripped so a single visible status reads like "not_submitted".
        // More than one visible status would give several words and fail the equality checks.
        return shown(screen.getWindow().getDecorView(), R.id.toolbar_assignment_status_evaluated, R.id.toolbar_assignment_status_submitted,
                R.id.toolbar_assignment_status_not_submitted).replace("toolbar_assignment_status_", "");
    }

    @Test
    public void aStudentSeesHerAssignmentsPerTabAndOpensOne() throws Exception {
        MainActivity main = openWorklist();
        assertEquals(Arrays.asList("Not submitted", "Submitted", "Evaluated"), tabs(main.worklistFragment.getView()));
        WorklistPagerAdapter pages = pages(main);
        assertEquals(Arrays.asList("Essay on rivers", "Group poster", "Final test upload"), rows(pages.notSubmittedFragment));
        View row = ((RecyclerView) pages.notSubmittedFragment.getView().findViewById(R.id.worklist_recycler_view)).getChildAt(0);
        assertEquals("Room: Geography 10", text(row, R.id.assignment_room_title));
        String due = text(row, R.id.assignment_due_date);
        // Only a four-digit year is required, so the check does not depend on the date format or
        // time zone.
        assertTrue(due.matches("Due: .*\\d{4}.*"));
        row.performClick();
        // Clicking the row starts the detail screen. The same intent is reused below to build it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailAssignmentActivity.class.getName(), opened.getComponent().getClassName());
        // Selecting the third tab makes the pager create the evaluated page, which then loads its
        // two rows.
        tab(main.worklistFragment.getView(), 2);
        await(() -> rows(pages.evaluatedFragment).size() == 2);

        DetailAssignmentActivity screen = Robolectric.buildActivity(DetailAssignmentActivity.class, opened).setup().get();
        assertEquals("Essay on rivers", screen.getSupportActionBar().getTitle().toString());
        assertEquals("not_submitted", status(screen));
        View details = page(screen, AssignmentDetailFragment.class);
        assertEquals("Essay on rivers", text(details, R.id.assignment_title));
        assertEquals("Write 500 words about a river.", text(details, R.id.assignment_description));
        assertEquals("Room: Geography 10", text(details, R.id.assignment_room_title));
        assertEquals(due, text(details, R.id.assignment_due_date));
        assertEquals("assignment_badge_individual assignment_badge_multiple_tries", shown(details, R.id.assignment_badge_group,
                R.id.assignment_badge_individual, R.id.assignment_badge_one_try, R.id.assignment_badge_multiple_tries));
        assertEquals(Arrays.asList("rivers.pdf"), files(details));
    }

    @Test
    public void eachStateIsLoadedForThePrimaryInstitutionCachedAndShownInItsOrder() throws Exception {
        // This edits the server's stored data for assignment 104. The original submittedAt is
        // restored in finally so the change does not affect later tests.
        JsonObject reply = server().assignment(104).getAsJsonArray("replies").get(0).getAsJsonObject();
        String submittedAt = reply.get("submittedAt").getAsString();
        // Lab report now has the older submission, so the submitted page must reorder what it got.
        reply.addProperty("submittedAt", "2000-01-01T00:00:00.000Z");
        try {
            MainActivity main = openWorklist();
            WorklistPagerAdapter pages = pages(main);
            assertEquals(Arrays.asList("Book review", "Lab report"), rows(pages.submittedFragment));
            tab(main.worklistFragment.getView(), 2);
            await(() -> rows(pages.evaluatedFragment).size() == 2);
            assertEquals(Arrays.asList("Poem", "Map drawing"), rows(pages.evaluatedFragment));

            // Each page is read back from its own cache key, which keeps the order received.
            assertEquals("Essay on rivers", cachedFirst("notsubmitted"));
            // The cache keeps the received order with "Lab report" first, while the page above
            // shows it second.
            assertEquals("Lab report", cachedFirst("submitted"));
            assertEquals("Map drawing", cachedFirst("evaluated"));
        } finally {
            reply.addProperty("submittedAt", submittedAt);
        }
    }

    @Test
    public void aPullReloadsAllThreeAFailureRetriesItsStateAndALostSessionSignsIn() throws Exception {
        MainActivity main = openWorklist();
        WorklistPagerAdapter pages = pages(main);
        // The log size is recorded before the pull so that only queries sent after it are counted.
        int mark = server().requests.size();
        pull(pages.submittedFragment);
        await(() -> queriesSince(mark).size() == 3);
        List<String> queries = queriesSince(mark);
        // The three loads can finish in any order, so the list is sorted before comparing. The
        // submitted page queries "notevaluated", while its cache key is "submitted".
        Collections.sort(queries);
        assertEquals(Arrays.asList("evaluated", "notevaluated", "notsubmitted"), queries);

        // Only the evaluated query fails, so the snackbar has to come from that page's load.
        server().failing.add(QUERY + "evaluated");
        try {
            pull(pages.notSubmittedFragment);
            await(() -> TestSupport.snackbar(main) != null);
        } finally {
            // The failure is removed before the retry, so the retried request succeeds.
            server().failing.remove(QUERY + "evaluated");
        }
        assertEquals(Arrays.asList("Could not load the assignments", "Retry"), texts(TestSupport.snackbar(main)));
        int retry = server().requests.size();
        // Child 2 of the snackbar is tapped as its Retry control. It must re-request only the
        // state that failed.
        TestSupport.snackbar(main).getChildAt(2).performClick();
        await(() -> queriesSince(retry).size() == 1);
        // settle gives any further queries time to arrive, so the equality check below proves that
        // no others were sent.
        TestSupport.settle();
        assertEquals(Arrays.asList("evaluated"), queriesSince(retry));

        server().revokeAllTokens();
        // With every token revoked, the pull cannot refresh and must end with LoginActivity
        // started for a result.
        pull(pages.notSubmittedFragment);
        await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theScreenShowsOneStatusPerKindTheSubmittedFilesAndTheEvaluation() throws Exception {
        signIn("alice");
        assertEquals("not_submitted", status(open(fetch(102), null)));
        DetailAssignmentActivity submitted = open(fetch(104), null);
        assertEquals("submitted", status(submitted));
        View lab = page(submitted, AssignmentSubmissionFragment.class);
        // Submitted files load in the background after the screen opens, so the test waits for the
        // list.
        await(() -> files(lab).equals(Arrays.asList("lab.txt")));
        assertEquals("Here it is", text(lab, R.id.assignment_submission_comment));
        assertTrue(text(lab, R.id.assignment_submission_date).matches(".*\\d{4}.*"));
        // Failing every attachments request makes the list fall back to "No submitted files" and
        // hides the progress bar.
        server().failing.add("/attachments");
        try {
            View failed = page(open(fetch(104), null), AssignmentSubmissionFragment.class);
            await(() -> files(failed).equals(Arrays.asList("No submitted files")));
            assertEquals(View.GONE, failed.findViewById(R.id.getting_submitted_files_progressbar).getVisibility());
        } finally {
            server().failing.clear();
        }
        assertEquals("No comment", text(page(open(fetch(105), null), AssignmentSubmissionFragment.class), R.id.assignment_submission_comment));
        // A draft set back by the teacher has no submission time and no attachments link.
        JsonObject draft = fetch(102), reply = draft.getAsJsonObject("_embedded").getAsJsonArray("replies").get(0).getAsJsonObject();
        // Removing submittedAt and the links makes this reply look like a draft that was set back,
        // with no time and nothing to load.
        reply.remove("submittedAt");
        reply.remove("_links");
        View back = page(open(draft, null), AssignmentSubmissionFragment.class);
        assertEquals("Set back to draft", text(back, R.id.assignment_submission_date));
        assertEquals(Arrays.asList("No submitted files"), files(back));

        String notification = null;
        // The test scans notification ids 1000 to 1099 for alice's notification about "Map
        // drawing".
        for (int id = 1000; notification == null && id < 1100; id++) {
            JsonObject n = server().notification(String.valueOf(id));
            if (n != null && n.get("person").getAsString().equals("person-alice") && n.get("description").getAsString().equals("Map drawing")) notification = "" + id;
        }
        // Opening the screen with a NOTIFICATION_ID must mark that notification as read on the
        // server, which the last await checks.
        DetailAssignmentActivity evaluated = open(fetch(106), notification);
        assertEquals("evaluated", status(evaluated));
        // Selecting the third tab is what creates the evaluation fragment, so the test waits for
        // it to appear.
        tab(evaluated.getWindow().getDecorView(), 2);
        await(() -> page(evaluated, AssignmentEvaluationFragment.class) != null);
        View evaluation = page(evaluated, AssignmentEvaluationFragment.class);
        assertEquals(Arrays.asList("A", "Well done"), Arrays.asList(text(evaluation, R.id.assignment_evaluation_grade), text(evaluation, R.id.assignment_evaluation_comment)));
        assertTrue(text(evaluation, R.id.assignment_evaluation_date).matches(".*\\d{4}.*"));
        // The id is copied into a local variable that is never reassigned, so the lambda below can
        // capture it.
        String read = notification;
        await(() -> server().notification(read).get("isRead").getAsBoolean());
    }

    /** Taps the assignment's attachment and answers the storage permission request. */
    private static DetailAssignmentActivity tapAttachmentAndAnswer(int grant) throws Exception {
        DetailAssignmentActivity screen = open(fetch(101), null);
        ((ViewGroup) page(screen, AssignmentDetailFragment.class).findViewById(R.id.assignment_detail_attachments_list)).getChildAt(0).performClick();
        // The permission request can arrive after the click has been handled, so the test waits
        // for it.
        await(() -> shadowOf(screen).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE"), Arrays.asList(asked.requestedPermissions));
        // The answer is delivered by calling onRequestPermissionsResult directly. settle then runs
        // the toast and download work that the answer posts.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {grant});
        TestSupport.settle();
        return screen;
    }

    @Test
    public void aTappedAttachmentIsDownloadedUnderItsNameOnlyWithStoragePermission() throws Exception {
        signIn("alice");
        DetailAssignmentActivity refused = tapAttachmentAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals("Could not start the download", ShadowToast.getTextOfLatestToast());
        // A refused permission must queue nothing in the DownloadManager.
        assertEquals(0, shadowOf((DownloadManager) refused.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        DetailAssignmentActivity granted = tapAttachmentAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) granted.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest queued = shadowOf(downloads.getRequest(0));
        assertEquals("rivers.pdf", queued.getTitle().toString());
        // The file is saved under the attachment's own name in the Download directory, and the
        // request URI carries that name as its file parameter.
        assertTrue(queued.getDestination().toString().endsWith("/Download/rivers.pdf"));
        assertTrue(queued.getUri().toString().endsWith("?file=rivers.pdf"));
    }
}
