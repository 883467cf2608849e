/*
 * Robolectric tests that drive the news screens end to end against the test server from
 * TestSupport.server(). Each test signs in as alice, opens MainActivity, and reaches the news list
 * through the left drawer. From there it checks row contents, paging, section headers, the empty
 * state, the detail screen, link handling and the image download. Rows are checked by binding
 * fresh view holders rather than reading on-screen children, and the expected values come from the
 * news cached in preferences under "news". Before each test the static
 * NewsListFragment.shouldReload is set, and TestSupport.finishRequests runs after each.
 */
package com.zalterel.android.activity;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.settle;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalterel.android.R;
import com.zalterel.android.TestSupport;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.fragment.NewsListFragment;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.news.NewsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Runs after every test, pass or fail, handing the test's outstanding requests to
     * TestSupport.finishRequests.
     */
    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /**
     * shouldReload is static, so whatever value an earlier test or fragment left in it would
     * otherwise carry into this test; setting it true makes the list load again when it next
     * starts.
     */
    @Before
    public void reloadOnNextStart() {
        NewsListFragment.shouldReload = true;
    }

    /** Opens the left drawer and taps News; Robolectric draws no frames, so the drawer's slide is computed here. */
    private static RecyclerView openNews(MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.left_drawer);
        drawer.openDrawer(left);
        // The tap on the News button happens only after the drawer reports open.
        TestSupport.awaitDrawer(drawer, () -> drawer.isDrawerOpen(left));
        main.findViewById(R.id.news_button).performClick();
        // The news recycler view exists only once the tap has taken effect, so the wait is on its
        // presence rather than on the drawer state.
        TestSupport.awaitDrawer(drawer, () -> main.findViewById(R.id.news_list_recycle_view) != null);
        return main.findViewById(R.id.news_list_recycle_view);
    }

    /**
     * 30 is one full page, matching the limit=30 that the first test sees in the request.
     */
    private static RecyclerView openLoadedNews(MainActivity main) {
        RecyclerView list = openNews(main);
        await(() -> list.getAdapter().getItemCount() == 30);
        return list;
    }

    /**
     * Creates and binds a detached holder for any position, so rows far outside the visible area
     * can be read without scrolling; the returned view is never attached to the list.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns an empty array when nothing has been cached yet, because of the "[]" default.
     */
    private static NewsItem[] cachedNews() {
        return GsonFactory.getGsonObject().fromJson(PreferencesStore.getInstance().preferences.getString("news", "[]"), NewsItem[].class);
    }

    /** Scrolls to the last row until done; answers whether the loading row showed meanwhile. */
    private static boolean scrollToEndUntil(RecyclerView list, BooleanSupplier done) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A one-element array, because the anonymous observer cannot assign to a captured local
        // variable.
        boolean[] sawLoading = {false};
        RecyclerView.AdapterDataObserver watch = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // A view type of 2 on the last row counts as the loading row. Only whole-data
                // onChanged calls are watched, so range notifications are not seen here.
                sawLoading[0] |= adapter.getItemViewType(adapter.getItemCount() - 1) == 2;
            }
        };
        // Registered before the scroll starts, so a change fired by the scroll itself is not
        // missed.
        adapter.registerAdapterDataObserver(watch);
        list.smoothScrollToPosition(adapter.getItemCount() - 1);
        await(done);
        // Removed again, so the observer does not stay on an adapter that the next call or test
        // reuses.
        adapter.unregisterAdapterDataObserver(watch);
        return sawLoading[0];
    }

    @Test
    public void readsTheNewestNewsAndOpensOneWithItsImage() throws Exception {
        signIn("alice");
        MainActivity main = TestSupport.openMain().get();
        RecyclerView list = openLoadedNews(main);

        Context context = RuntimeEnvironment.getApplication();
        // The expected date strings are built from this item's own activeFrom with the same
        // DateUtils flags, so the assertions do not depend on the clock or the locale.
        NewsItem welcome = cachedNews()[0];
        assertEquals(30, cachedNews().length);
        View first = row(list, 0);
        assertEquals("Welcome back", text(first, R.id.list_item_news_header));
        assertEquals("Year 10", text(first, R.id.list_item_news_room));
        assertEquals("Term starts Monday. See the plan or the room.", text(first, R.id.list_item_news_text).trim());
        assertEquals(DateUtils.formatDateTime(context, welcome.getActiveFrom().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR), text(first, R.id.list_item_news_date));
        assertEquals("Notice 1 from North Hill School", text(row(list, 1), R.id.list_item_news_header));
        // The first page is requested under alice's institution, person and student role, with no
        // olderThanId.
        assertTrue(server().requests.contains("GET /api/institutions/inst-north/persons/person-alice/roles/student/news?limit=30"));

        // Clicks the first attached child, which is row 0 on screen, and then follows the intent
        // MainActivity started.
        list.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailNewsActivity.class.getName(), open.getComponent().getClassName());
        // Robolectric does not launch the started activity, so it is built and set up from the
        // captured intent.
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, open).setup().get();
        assertEquals("Year 10", detail.roomNameView.getText().toString());
        assertEquals("Welcome back", detail.detailHeaderView.getText().toString());
        assertEquals("By Dana Lund, " + DateUtils.formatDateTime(context, welcome.getActiveFrom().getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME), detail.detailLineView.getText().toString());
        assertEquals("Term starts Monday. See the plan or the room.", detail.detailTextView.getText().toString().trim());

        ImageView image = detail.findViewById(R.id.detailImage);
        // The progress view is hidden and the minimum height is set only once the bitmap has
        // loaded.
        await(() -> detail.bitmap != null);
        assertEquals(View.GONE, detail.findViewById(R.id.progress).getVisibility());
        // The image's minimum height is half the frame width; for example, a 400-pixel frame gives
        // 200.
        assertEquals(detail.findViewById(R.id.detailImageFrame).getWidth() / 2, image.getMinimumHeight());
        image.performClick();
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailFullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        // Tapping the image passes the item's image URL on unchanged under the "imageUrl" extra.
        assertEquals(welcome.getImageUrl(), full.getStringExtra("imageUrl"));
    }

    @Test
    public void scrollingToTheEndAppendsOlderPagesUntilTheNoMoreRow() throws Exception {
        signIn("alice");
        MainActivity main = TestSupport.openMain().get();
        RecyclerView list = openLoadedNews(main);

        // 36 is the 30 first-page rows plus the 6 on the older page. The older page is asked for
        // with the id of row 29, the last row of the first page.
        assertTrue("loading row", scrollToEndUntil(list, () -> list.getAdapter().getItemCount() == 36));
        assertTrue(server().requests.contains(
                "GET /api/institutions/inst-north/persons/person-alice/roles/student/news?limit=30&olderThanId=news-inst-north-29"));
        // Row k holds "Notice k", so 29 is the last old row and 30 to 35 are the appended ones.
        for (int k = 29; k <= 35; k++) {
            assertEquals("Notice " + k + " from North Hill School", text(row(list, k), R.id.list_item_news_header));
        }
        // The appended page is also written to the cache, in list order.
        assertEquals(36, cachedNews().length);
        assertEquals("news-inst-north-35", cachedNews()[35].getId());

        // The older page was short: the next look at the end finds nothing more and says so.
        scrollToEndUntil(list, () -> list.getAdapter().getItemCount() == 37
                && list.getAdapter().getItemViewType(36) == 1);
        // Row 36 is the added view type 1 footer. The cache still holds 36 items, so the footer is
        // not cached.
        assertEquals("No more news", text(row(list, 36), R.id.no_more_news));
        assertEquals(36, cachedNews().length);
    }

    @Test
    public void sectionHeadersShowOnlyWhereTheAgeBucketChanges() throws Exception {
        signIn("alice");
        MainActivity main = TestSupport.openMain().get();
        RecyclerView list = openLoadedNews(main);

        NewsItem[] items = cachedNews();
        String previous = null;
        LocalDate today = LocalDate.now();
        for (int i = 0; i < items.length; i++) {
            // Whole days between the item's local date in the system zone and today. For example,
            // 3 days gives "This week", 10 gives "Last week" and 45 gives "Last month".
            LocalDate day = Instant.ofEpochMilli(items[i].getActiveFrom().getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
            long days = ChronoUnit.DAYS.between(day, today);
            String bucket = days == 0 ? "Today" : days == 1 ? "Yesterday" : days < 7 ? "This week" : days < 14 ? "Last week"
                    : days < 28 ? "Two weeks ago" : days < 61 ? "Last month" : days < 365 ? "Months ago" : days < 400 ? "Last year" : "Years ago";
            TextView header = row(list, i).findViewById(R.id.list_item_news_section_header);
            // Days 0, 0, 1 give headers VISIBLE, GONE, VISIBLE. The header text is set even on
            // hidden headers, which the next assertion checks.
            assertEquals("row " + i, bucket.equals(previous) ? View.GONE : View.VISIBLE, header.getVisibility());
            assertEquals("row " + i, bucket, header.getText().toString());
            previous = bucket;
        }
    }

    @Test
    public void anEmptyListShowsTheHintAndALostSessionSendsToSignIn() throws Exception {
        signIn("alice");
        MainActivity main = TestSupport.openMain().get();
        settle();
        // Drains every activity started while MainActivity was opening, so the later check sees
        // only the one caused by the revoked session.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        server().revokeAllTokens();
        RecyclerView list = openNews(main);

        // A single row, the hint, is shown before any answer arrives.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("No news yet. Pull down to refresh.", text(row(list, 0), R.id.no_more_news));
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The failed load adds nothing to the list; the hint stays its only row.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void newsScreenMarksItsNotificationReadAndHandlesLinks() throws Exception {
        signIn("alice");
        String notificationId = null;
        // Searches ids 1000 to 1099 for the notification described "Welcome back"; the id stays
        // null if none matches.
        for (int id = 1000; id < 1100; id++) {
            JsonObject n = server().notification(String.valueOf(id));
            if (n != null && n.get("description").getAsString().equals("Welcome back")) notificationId = String.valueOf(id);
        }
        // The item has no image URL and holds two links, one absolute https link and one relative
        // path.
        String item = "{\"id\":\"news-welcome\",\"newsTitle\":\"Welcome back\",\"roomName\":\"Year 10\",\"authorFullName\":\"Dana Lund\","
                + "\"newsText\":\"<p>See <a href=\\\"https://school.example/plan\\\">the plan</a> or <a href=\\\"/rooms/10\\\">the room</a>.</p>\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailNewsActivity.class)
                .putExtra("COMPLETE_ITEM", item).putExtra("NOTIFICATION_ID", notificationId);
        DetailNewsActivity detail = Robolectric.buildActivity(DetailNewsActivity.class, intent).setup().get();
        await(() -> server().notification(detail.getIntent().getStringExtra("NOTIFICATION_ID")).get("isRead").getAsBoolean());
        // With no image in the item, the image frame is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.detailImageFrame).getVisibility());

        Spanned text = (Spanned) detail.detailTextView.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The relative link, the second span, opens nothing and shows the toast instead.
        links[1].onClick(detail.detailTextView);
        assertEquals("This link cannot be opened", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        links[0].onClick(detail.detailTextView);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://school.example/plan", view.getDataString());
        // With activity checking on, Robolectric fails any start whose intent no activity
        // resolves, so the same link now falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowToast.reset();
        links[0].onClick(detail.detailTextView);
        assertEquals("no app opens it", "This link cannot be opened", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds the full-screen image activity for a URL and runs it through setup.
     */
    private static DetailFullScreenImageActivity fullScreen(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailFullScreenImageActivity.class).putExtra("imageUrl", url);
        return Robolectric.buildActivity(DetailFullScreenImageActivity.class, intent).setup().get();
    }

    /**
     * Image URLs are built on the configured API base, so the test follows whatever url.api.base
     * holds.
     */
    private static String imagesUrl() {
        return AppConfig.getInstance().config.getProperty("url.api.base") + "/images";
    }

    @Test
    public void theDownloadIsEnqueuedIntoPicturesUnderTheFileName() throws Exception {
        signIn("alice");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailFullScreenImageActivity activity = fullScreen(imagesUrl() + "?file=welcome.png");
        await(() -> activity.bitmap != null);
        assertNotNull(((ImageView) activity.findViewById(R.id.fullScreenImage)).getDrawable());
        activity.findViewById(R.id.fullScreenImage).performClick();
        // A tap on the image toggles the toolbar, and the first tap hides it.
        assertFalse("a tap hides the toolbar", activity.toolbarShown);

        shadowOf(activity).clickMenuItem(R.id.action_download);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        await(() -> shadowOf(dm).getRequestCount() == 1);
        DownloadManager.Request request = null;
        // The id the request got is not known here, so ids 0 to 9 are tried until one returns a
        // request.
        for (long id = 0; request == null && id < 10; id++) request = shadowOf(dm).getRequest(id);
        assertEquals(imagesUrl() + "?file=welcome.png", shadowOf(request).getUri().toString());
        assertEquals("welcome.png", shadowOf(request).getTitle().toString());
        String destination = shadowOf(request).getDestination().getPath();
        assertTrue(destination, destination.endsWith("/Pictures/welcome.png"));
    }

    @Test
    public void aRefusedPermissionOrAUrlWithoutFileNameShowsTheToast() throws Exception {
        signIn("alice");
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DetailFullScreenImageActivity refused = fullScreen(imagesUrl() + "?file=welcome.png");
        shadowOf(refused).clickMenuItem(R.id.action_download);
        await(() -> shadowOf(refused).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The shadow records the permission request but never answers it, so the denial is
        // delivered by hand with the request code that was recorded.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Could not download the image", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(dm).getRequestCount());

        ShadowToast.reset();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The bare images URL has no ?file= part, so no file name can be taken from it, even
        // though the permission is granted.
        DetailFullScreenImageActivity nameless = fullScreen(imagesUrl());
        shadowOf(nameless).clickMenuItem(R.id.action_download);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not download the image", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(dm).getRequestCount());
    }
}
