package com.zalterel.android;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ui.snackbar.SnackbarLayout;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorklistTest {
    private static final String QUERY = "/institutions/inst-north/persons/person-alice/assignments?status=";

    /** Signs alice in and picks the worklist in the menu drawer. */
    private static MainActivity openWorklist() throws Exception {
        signIn("alice");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View drawer = main.findViewById(R.id.left_drawer);
        main.drawerLayout.openDrawer(drawer, false);
        main.findViewById(R.id.worklist_button).performClick();
        // The section opens once the drawer has closed; Robolectric draws no frames, so the
        // closing slide is ended at once.
        main.drawerLayout.closeDrawer(drawer, false);
        await(() -> main.worklistFragment != null && main.worklistFragment.getView() != null);
        return main;
    }

    private static WorklistPagerAdapter pages(MainActivity main) {
        return (WorklistPagerAdapter) ((ViewPager) main.worklistFragment.getView().findViewById(R.id.pager)).getAdapter();
    }

    private static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    /** Titles of the rows the page shows. */
    private static List<String> rows(AssignmentListFragment page) {
        List<String> out = new ArrayList<>();
        if (page.getView() == null) return out;
        RecyclerView list = page.getView().findViewById(R.id.worklist_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.assignment_title).getText().toString());
        }
        return out;
    }

    private static List<String> requests() {
        synchronized (server()) {
            return new ArrayList<>(server().requests);
        }
    }

    private static int count(List<String> requests, String part) {
        int n = 0;
        for (String r : requests) if (r.contains(part)) n++;
        return n;
    }

    private static void pull(AssignmentListFragment page) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.getView().findViewById(R.id.worklist_swipe))).onRefresh();
    }

    private static DetailAssignmentActivity openAssignment(int id, String notificationId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailAssignmentActivity.class);
        intent.putExtra("ASSIGNMENT_OBJECT", GsonFactory.getGsonObject().toJson(AppConfig.getInstance().getAssignment(String.valueOf(id), "inst-north")));
        if (notificationId != null) intent.putExtra("NOTIFICATION_ID", notificationId);
        return Robolectric.buildActivity(DetailAssignmentActivity.class, intent).setup().get();
    }

    private static View page(DetailAssignmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        return null;
    }

    private static String status(DetailAssignmentActivity screen) {
        String shown = "";
        if (screen.findViewById(R.id.toolbar_assignment_status_evaluated).getVisibility() == View.VISIBLE) shown += "evaluated ";
        if (screen.findViewById(R.id.toolbar_assignment_status_submitted).getVisibility() == View.VISIBLE) shown += "submitted ";
        if (screen.findViewById(R.id.toolbar_assignment_status_not_submitted).getVisibility() == View.VISIBLE) shown += "not submitted ";
        return shown.trim();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aStudentSeesHerAssignmentsPerTabAndOpensOne() throws Exception {
        MainActivity main = openWorklist();
        TabLayout tabs = main.worklistFragment.getView().findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList("Not submitted", "Submitted", "Evaluated"), titles);

        WorklistPagerAdapter pages = pages(main);
        await(() -> rows(pages.notSubmittedFragment).size() == 3 && rows(pages.submittedFragment).size() == 2);
        assertEquals(Arrays.asList("Essay on rivers", "Group poster", "Final test upload"), rows(pages.notSubmittedFragment));
        tabs.getChildAt(2).performClick();
        await(() -> rows(pages.evaluatedFragment).size() == 2);

        tabs.getChildAt(0).performClick();
        View row = ((RecyclerView) pages.notSubmittedFragment.getView().findViewById(R.id.worklist_recycler_view)).getChildAt(0);
        assertEquals("Room: Geography 10", text(row, R.id.assignment_room_title).getText().toString());
        assertTrue(text(row, R.id.assignment_due_date).getText().toString().matches("Due: .*\\d{4}.*"));
        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailAssignmentActivity.class.getName(), opened.getComponent().getClassName());

        DetailAssignmentActivity screen = Robolectric.buildActivity(DetailAssignmentActivity.class, opened).setup().get();
        assertEquals("Essay on rivers", screen.getSupportActionBar().getTitle().toString());
        assertEquals("not submitted", status(screen));
        View details = page(screen, AssignmentDetailFragment.class);
        assertEquals("Essay on rivers", text(details, R.id.assignment_title).getText().toString());
        assertEquals("Write 500 words about a river.", text(details, R.id.assignment_description).getText().toString());
        assertEquals("Room: Geography 10", text(details, R.id.assignment_room_title).getText().toString());
        assertEquals(text(row, R.id.assignment_due_date).getText().toString(), text(details, R.id.assignment_due_date).getText().toString());
        assertTrue(shown(details, R.id.assignment_badge_individual) && !shown(details, R.id.assignment_badge_group));
        assertTrue(shown(details, R.id.assignment_badge_multiple_tries) && !shown(details, R.id.assignment_badge_one_try));
        ViewGroup attachments = details.findViewById(R.id.assignment_detail_attachments_list);
        assertEquals("rivers.pdf", ((TextView) attachments.getChildAt(0)).getText().toString());
    }
}
