/*
 * Robolectric tests of the main screen: picking sections from the left drawer, switching
 * institution, back navigation, the notification badge, the shake gesture for developer
 * information, the offline message and snackbar messages. Robolectric draws no frames, so the
 * helpers drive the drawer by idling the main looper in 20 ms steps and calling computeScroll
 * after each. After every move the tests check the fragment in the central container, the
 * action-bar title and the section toggle buttons. Each test signs in through TestSupport before
 * opening MainActivity, and TestSupport.finishRequests runs after each one.
 */
package com.zalterel.android;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.settle;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.net.ConnectivityManager;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.ui.snackbar.SnackbarLayout;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.view.CountBadgeDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    /** Runs the looper and the drawer's settling as drawing frames would, for the slide animation. */
    private static void slide(MainActivity main) {
        // Forty steps of 20 ms give 800 ms of looper time, each followed by one scroll step of the
        // drawer.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.drawerLayout.computeScroll();
        }
    }

    private static void menuKey(MainActivity main) {
        // A full key press is a down then an up event; the menu key toggles the left drawer, which
        // the tests use both to open and to close it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        slide(main);
    }

    private static boolean leftOpen(MainActivity main) {
        return main.drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /** Opens the drawer with the menu key when it is closed, then taps the section's button. */
    private static void pick(MainActivity main, int button) {
        // Opens only when closed, since another menu key would close it again.
        if (!leftOpen(main)) menuKey(main);
        assertTrue(leftOpen(main));
        main.findViewById(button).performClick();
        slide(main);
        // Picking a section is also expected to close the drawer.
        assertFalse(leftOpen(main));
    }

    /**
     * Passes only when the central fragment has the given tag and is resumed, the action bar shows
     * the title, and just the section's own toggle button is checked.
     */
    private static void assertShown(MainActivity main, String tag, String title, int button) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_central_container);
        assertEquals(tag, shown.getTag());
        assertTrue(shown.isResumed());
        assertEquals(title, main.getSupportActionBar().getTitle().toString());
        for (int id : new int[] {R.id.news_button, R.id.worklist_button, R.id.feedback_button}) {
            assertEquals(id == button, ((ToggleButton) main.findViewById(id)).isChecked());
        }
    }

    /** Opens the main screen and draws its first frame, as a phone does before any answer comes. */
    private static ActivityController<MainActivity> open() {
        // The slide also runs the looper tasks posted while the activity was created, including
        // the drawer opening on first login.
        ActivityController<MainActivity> controller = TestSupport.openMain();
        slide(controller.get());
        return controller;
    }

    private static MainActivity start(String login) throws Exception {
        signIn(login);
        return open().get();
    }

    @Test
    public void aSignedInUserPicksEachSectionFromTheDrawer() throws Exception {
        MainActivity main = start("alice");
        assertEquals("Alice Berg", ((TextView) main.findViewById(R.id.logged_user_info_text)).getText().toString());
        assertTrue("the first login opens the drawer", leftOpen(main));

        pick(main, R.id.news_button);
        // The news section shows an empty action-bar title, while worklist and feedback have their
        // own.
        assertShown(main, "news", "", R.id.news_button);
        pick(main, R.id.worklist_button);
        assertShown(main, "worklist", "Worklist", R.id.worklist_button);
        pick(main, R.id.feedback_button);
        assertShown(main, "feedback", "Give feedback", R.id.feedback_button);

        menuKey(main);
        assertTrue(leftOpen(main));
        menuKey(main);
        assertFalse(leftOpen(main));

        // A second main screen in the same test finds the first opening already done, so its
        // drawer stays closed.
        MainActivity again = open().get();
        assertFalse("the drawer opens by itself only once", leftOpen(again));
    }

    @Test
    public void choosingAnotherInstitutionMakesItPrimaryAndShowsTheWorklistButtonByRole() throws Exception {
        signIn("alice");
        ActivityController<MainActivity> alice = open();
        MainActivity main = alice.get();
        Spinner spinner = main.findViewById(R.id.institution_selector);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The signed-in user has two institutions and the selector starts on the primary one.
        assertEquals(2, spinner.getCount());
        assertEquals("North Hill School", ((TextView) spinner.getSelectedView()).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.worklist_button).getVisibility());

        main.findViewById(R.id.logged_user_info_text).performClick();
        assertTrue("a tap on the name opens the list", ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
        // With two entries, 1 minus the current position is the other entry: 0 gives 1 and 1 gives
        // 0.
        int west = 1 - spinner.getSelectedItemPosition();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(west);
        slide(main);
        assertEquals("West Bay College", ((TextView) spinner.getSelectedView()).getText().toString());
        // The choice is checked both in the app config and in the stored user.
        assertEquals("inst-west", AppConfig.getInstance().getPrimaryInstitution().getUuid());
        assertEquals("inst-west", PreferencesStore.getInstance().getApplicationUser().getPrimaryInstitutionUuid());
        // The user's role at the newly chosen institution hides the worklist button.
        assertEquals("staff see no worklist", View.GONE, main.findViewById(R.id.worklist_button).getVisibility());

        // Alice's screen and its loads are done before bob signs in, as on a phone.
        alice.pause().stop().destroy();
        TestSupport.settle();
        MainActivity bob = start("bob");
        slide(bob);
        assertEquals("employees see no worklist", View.GONE, bob.findViewById(R.id.worklist_button).getVisibility());
    }

    @Test
    public void backClosesTheDrawerThenStepsBackThroughSectionsAndClosesTheAppFromTheFirst() throws Exception {
        MainActivity main = start("alice");
        pick(main, R.id.news_button);
        pick(main, R.id.worklist_button);
        pick(main, R.id.feedback_button);

        menuKey(main);
        // Back with the drawer open only closes the drawer; the section stays as it was.
        main.onBackPressed();
        slide(main);
        assertFalse(leftOpen(main));
        assertShown(main, "feedback", "Give feedback", R.id.feedback_button);

        // Each further back returns to the section picked before it.
        main.onBackPressed();
        slide(main);
        assertShown(main, "worklist", "Worklist", R.id.worklist_button);
        main.onBackPressed();
        slide(main);
        assertShown(main, "news", "", R.id.news_button);
        assertFalse(main.isFinishing());
        // From the first section, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static int badgeCount(MainActivity main) throws Exception {
        // The toolbar's notification icon is a CountBadgeDrawable; its private count field is read
        // by reflection.
        CountBadgeDrawable badge = (CountBadgeDrawable) main.toolbar.getMenu().findItem(R.id.action_notifications).getIcon();
        Field count = CountBadgeDrawable.class.getDeclaredField("count");
        count.setAccessible(true);
        return count.getInt(badge);
    }

    /** Alice's notifications on the stand-in, newest first. */
    private static JsonObject[] alicesNotifications() {
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        // Scans ids 1200 down to 1001, so the result is in descending id order; missing ids give
        // null and other people's notifications are skipped.
        for (int id = 1200; id > 1000; id--) {
            JsonObject n = server().notification(String.valueOf(id));
            if (n != null && n.get("person").getAsString().equals("person-alice")) mine.add(n);
        }
        return mine.toArray(new JsonObject[0]);
    }

    @Test
    public void theBadgeCountsUnseenNotificationsAndOpeningTheListMarksThemSeen() throws Exception {
        JsonObject[] mine = alicesNotifications();
        // The seen flags are saved so the finally block can restore them on the server data that
        // later tests share.
        boolean[] before = new boolean[mine.length];
        for (int i = 0; i < mine.length; i++) before[i] = mine[i].get("isSeen").getAsBoolean();
        try {
            // Only the first three are marked unseen, so the badge should show 3.
            for (int i = 0; i < mine.length; i++) mine[i].addProperty("isSeen", i >= 3);
            MainActivity main = start("alice");
            await(() -> PreferencesStore.getInstance().getNotifications().length > 0 && !main.rightDrawer.isRefreshing());
            assertEquals(3, badgeCount(main));

            mine[3].addProperty("isSeen", false);
            // The broadcast makes the screen reload notifications, so the badge picks up the
            // fourth, now unseen.
            main.sendBroadcast(new Intent("com.zalterel.notification_shown_zalterel"));
            await(() -> !PreferencesStore.getInstance().getNotifications()[3].isSeen() && !main.rightDrawer.isRefreshing());
            assertEquals(4, badgeCount(main));

            // Closes the left drawer the first login opened before the notifications action is
            // tapped.
            menuKey(main);
            main.findViewById(R.id.action_notifications).performClick();
            slide(main);
            assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.END));
            // Opening the right drawer marks all of this person's notifications seen on the
            // server.
            await(() -> server().unseenCount("person-alice") == 0);
        } finally {
            for (int i = 0; i < mine.length; i++) mine[i].addProperty("isSeen", before[i]);
        }
    }

    private static void shake(SensorManager sensors) throws InterruptedException {
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {30f, 0f, 9.8f}).build());
        Thread.sleep(350);
    }

    @Test
    public void threeShakesWithTheDrawerOpenShowTheDeveloperInformation() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        signIn("alice");
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        await(() -> PreferencesStore.getInstance().getBasicData().text != null);
        String cloudId = PreferencesStore.getInstance().getBasicData().text;
        menuKey(main);
        // The menu key closed the drawer the first login opened, so the three shakes below happen
        // with it closed.
        assertFalse(leftOpen(main));
        for (int i = 0; i < 3; i++) shake(sensors);
        assertNull("no dialog with the drawer closed", ShadowDialog.getLatestDialog());
        Thread.sleep(3000);

        menuKey(main);
        for (int i = 0; i < 3; i++) shake(sensors);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Build version: 42", ((TextView) dialog.findViewById(R.id.build_version_info_text)).getText().toString());
        assertEquals("Cloud ID: " + cloudId, ((TextView) dialog.findViewById(R.id.cloud_id_text)).getText().toString());
        dialog.findViewById(R.id.developerInfoCopyCloudIdBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(cloudId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Cloud ID copied", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.developerInfoDismissBtn).performClick();
        assertFalse(dialog.isShowing());

        // With the stored basic data removed, the dialog shows N/A for the cloud ID.
        PreferencesStore.getInstance().preferences.edit().remove("basicData").commit();
        shake(sensors);
        shake(sensors);
        // Two shakes after the dismiss bring no new dialog; the third one does.
        assertTrue("the count restarts after the dialog", ShadowDialog.getLatestDialog() == dialog);
        shake(sensors);
        assertEquals("Cloud ID: N/A", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cloud_id_text)).getText().toString());

        Dialog last = ShadowDialog.getLatestDialog();
        last.dismiss();
        // After pause the test expects no dialog from shakes and no receiver for the notification
        // broadcast, so both are tied to the resumed screen.
        controller.pause();
        for (int i = 0; i < 3; i++) shake(sensors);
        assertTrue("a paused screen feels no shakes", ShadowDialog.getLatestDialog() == last);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.zalterel.notification_shown_zalterel")));
    }

    @Test
    public void startingWithoutANetworkSaysSo() throws Exception {
        signIn("alice");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen open as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = open().get();
        // The message is a platform DialogFragment tagged msg, so it is looked up through
        // getFragmentManager and not the support manager.
        android.app.DialogFragment dialog = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("msg");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(main.getString(R.string.error_not_connected_msg),
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aRetryMessageRunsItsActionOnceAndAPlainMessageHidesByItself() throws Exception {
        MainActivity main = start("alice");
        int[] runs = {0};
        // The action counts its runs, so the test can show that two taps on retry run it once.
        main.showMessageWithRetry("Could not load", () -> runs[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        SnackbarLayout bar = TestSupport.snackbar(main);
        assertEquals("Could not load", ((TextView) bar.getChildAt(1)).getText().toString());
        TextView retry = (TextView) bar.getChildAt(2);
        assertEquals("Retry", retry.getText().toString());
        // Ten seconds of looper time leave a retry message in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("a retry message stays", TestSupport.snackbar(main) == bar);
        retry.performClick();
        retry.performClick();
        assertEquals(1, runs[0]);
        // After the retry tap the snackbar is gone within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(TestSupport.snackbar(main));

        main.showMessage("Saved");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SnackbarLayout saved = TestSupport.snackbar(main);
        assertEquals("Saved", ((TextView) saved.getChildAt(1)).getText().toString());
        // A touch that a parent takes over ends in a cancel, after which the timer goes on.
        saved.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        saved.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        // After the cancel, four more seconds of looper time are enough for the plain message to
        // hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(TestSupport.snackbar(main));
    }
}
