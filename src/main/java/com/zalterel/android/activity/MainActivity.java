/*
 * Runs the app's main screen. It has a central container that swaps section fragments (news,
 * worklist, feedback). A left drawer holds the navigation buttons, user name, institution spinner
 * and logout, and a right swipe-to-refresh drawer holds the notification list. onCreate builds the
 * drawers; when there is no authenticated user it starts login with request code 1335 and returns
 * early, and onActivityResult then refreshes the drawer or finishes. Section changes go through
 * showFragment, which pushes a back stack entry named by the fragment tag that onBackPressed later
 * reads. onResume and onPause pair up the shake listener and the notification broadcast receiver,
 * and onPause cancels the listed background tasks.
 */
package com.zalterel.android.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalterel.android.ZalterelApplication;
import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.BasicData;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.adapter.InstitutionSpinnerAdapter;
import com.zalterel.android.fragment.FeedbackFragment;
import com.zalterel.android.fragment.Section;
import com.zalterel.android.fragment.NewsListFragment;
import com.zalterel.android.fragment.NotConnectedDialogFragment;
import com.zalterel.android.fragment.NotificationListFragment;
import com.zalterel.android.fragment.WorklistFragment;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.notification.Notification;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.Institution;
import com.zalterel.android.model.vo.user.InstitutionRole;
import com.zalterel.android.model.vo.user.UnauthenticatedUser;
import com.zalterel.android.util.ShakeDetector;
import com.zalterel.android.view.CountBadgeDrawable;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("Convert2Lambda")
public class MainActivity extends ZalterelActivity {

    /**
     * Each task in this list is cancelled with interruption and the list is cleared on every
     * onPause.
     */
    private List<AsyncTask> backgroundTasks = new ArrayList<AsyncTask>();
    public SwipeRefreshLayout rightDrawer;
    public WorklistFragment worklistFragment;
    public DrawerLayout drawerLayout;
    /**
     * Section last passed to showFragment; removeCurrentFragment removes it and sets this back to
     * null.
     */
    Fragment currentFragment;
    LinearLayout leftDrawer;
    NewsListFragment newsFragment;
    NotificationListFragment notificationFragment;
    /**
     * Drawer navigation action waiting to run; runPendingAction runs it once and clears it.
     */
    MainActivityAction activeCallback;
    ShakeDetector shakeDetector;
    /**
     * Notification item of the action bar menu, assigned in onPrepareOptionsMenu;
     * updateNotificationBadge sets its icon and needs it assigned first.
     */
    private MenuItem notificationsItem;
    /**
     * Created and registered in onResume and unregistered in onPause, so each resume registers a
     * new receiver object.
     */
    private BroadcastReceiver notificationReceiver;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Wires a left drawer ToggleButton to a listener carrying the given action; the cast fails if
     * resId does not name a ToggleButton inside the left drawer.
     */
    private void bindMenuButton(int resId, MainActivityAction callback) {
        ToggleButton menuButton = (ToggleButton) leftDrawer.findViewById(resId);
        menuButton.setOnClickListener(new MainActivityToggleListener(this, callback));
    }

    /**
     * Replaces whatever fills the central container and pushes a back stack entry named by the
     * tag. onBackPressed finds fragments by these entry names, so each tag must match the name it
     * is shown under.
     */
    private void showFragment(Fragment newFragment, String tag) {

        currentFragment = newFragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.main_central_container, newFragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();

    }

    /**
     * Makes the institution at the spinner position the user's primary one and shows or hides the
     * worklist button for its role. A null list or a position past the end changes nothing. The
     * role string is upper-cased before valueOf, so "student" maps to STUDENT; a string that names
     * no InstitutionRole constant makes valueOf throw IllegalArgumentException.
     */
    void changeInstitution(int position) {
        ArrayList<Institution> institutions = AppConfig.getInstance().institutionStore.institutions;
        if (institutions != null && position < institutions.size()) {
            Institution institution = institutions.get(position);
            AppConfig.getInstance().institutionStore.user.setPrimaryInstitutionUuid(institution.getUuid());
            InstitutionRole role = InstitutionRole.valueOf(institution.getRole().toUpperCase());
            // The worklist is only shown for alumni, students and manual roles
            boolean showWorklist = role.equals(InstitutionRole.ALUM) || role.equals(InstitutionRole.STUDENT)
                    || role.equals(InstitutionRole.MANUAL);
            findViewById(R.id.worklist_button).setVisibility(showWorklist ? View.VISIBLE : View.GONE);
            Log.d("Campusly", "Changed institution to uuid " + institution.getUuid());
        }
    }

    /**
     * Builds a dialog showing the build version code and the stored cloud ID, with buttons to
     * dismiss it and copy the ID. A failure while reading the package info or the ID is only
     * logged, and the dialog is still shown with whatever text was already set.
     */
    void showDeveloperInfo() {
        Dialog dialog = new Dialog(this);
        BasicData registration = PreferencesStore.getInstance().getBasicData();
        dialog.setTitle("Developer information");
        dialog.setContentView(R.layout.developer_shake_dialog);
        dialog.findViewById(R.id.developerInfoDismissBtn).setOnClickListener(new DeveloperInfoDismissListener(this, dialog));
        dialog.findViewById(R.id.developerInfoCopyCloudIdBtn).setOnClickListener(new CopyCloudIdListener(this, registration));
        TextView versionText = (TextView) dialog.findViewById(R.id.build_version_info_text);
        TextView cloudIdText = (TextView) dialog.findViewById(R.id.cloud_id_text);
        try {
            versionText.setText(String.format("Build version: %1$s",
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
            cloudIdText.setText("Cloud ID: " + (registration.text == null ? "N/A" : registration.text));
        } catch (Exception e) {
            Log.w("Campusly", "Could not display version information: " + e.getMessage());
        }
        dialog.show();
    }

    /**
     * Clearing the action after it runs keeps a repeated call from running it a second time.
     */
    void runPendingAction() {
        if (activeCallback != null) {
            activeCallback.run();
            activeCallback = null;
        }
    }

    /**
     * Each call creates a new fragment and keeps it in newsFragment, which onResume uses to reload
     * the news.
     */
    void showNews() {
        newsFragment = NewsListFragment.newInstance();
        showFragment(newsFragment, Section.NEWS.value);
    }

    /**
     * Stores the new instance in worklistFragment before showing it, replacing any earlier one.
     */
    void showWorklist() {
        worklistFragment = WorklistFragment.newInstance();
        showFragment(worklistFragment, Section.WORKLIST.value);
    }

    void showFeedback() {
        showFragment(new FeedbackFragment(), Section.FEEDBACK.value);
    }

    /**
     * Fills the left drawer from AppConfig. An unauthenticated user gets a blank name. The
     * institution spinner is hidden for an empty list; otherwise it is bound to the list and
     * preselected on the primary institution. The list must not be null, because isEmpty is called
     * on it directly.
     */
    final void updateUserInfo() {

        TextView userInfoText = (TextView) leftDrawer.findViewById(R.id.logged_user_info_text);
        ApplicationUser user = AppConfig.getInstance().institutionStore.user;
        userInfoText.setText((user instanceof UnauthenticatedUser) ? "" : user.getName());
        userInfoText.setOnClickListener(new MainActivityInstitutionClickListener(this));

        Spinner institutionSpinner = (Spinner) leftDrawer.findViewById(R.id.institution_selector);
        ArrayList<Institution> institutions = AppConfig.getInstance().institutionStore.institutions;
        if (institutions.isEmpty()) {
            //User has no institutions
            institutionSpinner.setVisibility(View.GONE);
        } else {
            //User has institutions, show
            institutionSpinner.setVisibility(View.VISIBLE);
            // Replace the default spinner adapter with the custom one for this spinner
            InstitutionSpinnerAdapter adapter = new InstitutionSpinnerAdapter(getApplicationContext(), R.layout.institution_spinner_item, institutions);
            institutionSpinner.setAdapter(adapter);
            // Set the selection based on what's selected in the global AppConfig
            institutionSpinner.setSelection(institutions.indexOf(AppConfig.getInstance().getPrimaryInstitution()));
            // Set a listener in case the user switches institution
            institutionSpinner.setOnItemSelectedListener(new MainActivitySpinnerListener(this));
        }
    }

    /**
     * Steps run in order: cancel status bar notifications, clear WebView storage, drop the cached
     * user, empty the central container, reset the badge and the notification list, and refresh
     * the drawer. It then opens login with request 1335, whose result onActivityResult handles.
     */
    void logout() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        WebStorage.getInstance().deleteAllData();
        ZalterelApplication.logout();
        ((FrameLayout) findViewById(R.id.main_central_container)).removeAllViews();
        updateNotificationBadge();
        notificationFragment.setNotifications(new Notification[0]);
        updateUserInfo();
        ensureLoggedIn(1335);
    }

    /**
     * Removes the current section without touching the back stack and then forgets it; with no
     * current fragment nothing happens.
     */
    void removeCurrentFragment() {
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
            currentFragment = null;
        }
    }

    /**
     * Uses the same request code 1335 as onCreate and logout, so the same onActivityResult branch
     * handles the outcome.
     */
    public final void handleNotLoggedIn(NotLoggedInException e) {
        Log.d("Campusly", "Requesting the user to log in (MainActivity). Exception was: " + e.getMessage());
        // Remove the user from the cache before asking for a new login
        ZalterelApplication.logout();
        ensureLoggedIn(1335);
    }

    /**
     * Checks only the ToggleButton with the matching id and unchecks the others in
     * MenuButtonGroup; if the id is not found in the group, no button changes. A child that is not
     * a ToggleButton throws ClassCastException on the cast and is logged and skipped.
     */
    public final void highlightMenuButton(int selectedResId) {
        LinearLayout parent = (LinearLayout) leftDrawer.findViewById(R.id.MenuButtonGroup);
        View selectedButton = parent.findViewById(selectedResId);
        if (selectedButton != null) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                try {
                    ToggleButton toggleButton = (ToggleButton) parent.getChildAt(i);
                    toggleButton.setChecked(toggleButton == selectedButton);
                } catch (ClassCastException e) {
                    Log.d("Campusly", "Not updating navigation menu item " + i + ". Not a toggle button: " + e.getMessage());
                }
            }
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.main;
    }

    @Override
    protected final int getMenuResId() {
        return R.menu.menu_main; // Main menu
    }

    @Override
    protected final String getTitleText() {
        return "";
    }

    /**
     * Counts the stored notifications whose isSeen is false (three stored with one seen gives 2)
     * and draws that count as a badge over the bell icon of the notification menu item.
     */
    public final void updateNotificationBadge() {
        PreferencesStore notificationStore = PreferencesStore.getInstance();
        Notification[] notifications = notificationStore.getNotifications();
        int unreadCount = 0;
        for (Notification n : notifications) {
            if (!n.isSeen()) unreadCount++;
        }
        Drawable bellImage = getResources().getDrawable(R.drawable.notifications_neg_144);
        NinePatchDrawable badgeImage = (NinePatchDrawable) getResources().getDrawable(R.drawable.badge);
        CountBadgeDrawable result = new CountBadgeDrawable(
                bellImage,
                badgeImage,
                unreadCount,
                getResources().getDimensionPixelSize(R.dimen.Zalterel_Text_Size_Badge_Text),
                getResources().getColor(R.color.Zalterel_White)
        );
        notificationsItem.setIcon(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the login screen
        if (requestCode == 1335) {
            // On the login result, success refreshes the drawer for the new user. Any other result
            // code, such as a cancel from backing out of login, finishes the main screen.
            if (resultCode == RESULT_OK) {
                // The user is logged in, so we must make sure the user information in the left
                // drawer is up to date
                updateUserInfo();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If any of the drawers are open, close them
        if (drawerLayout.isDrawerOpen(leftDrawer) || drawerLayout.isDrawerOpen(rightDrawer)) {
            // Closing both drawers is harmless for one that is already closed.
            drawerLayout.closeDrawer(leftDrawer);
            drawerLayout.closeDrawer(rightDrawer);
        }
        // The user is pressing back within the applications' universe
        else {
            FragmentManager manager = getSupportFragmentManager();
            // getFragments() lists only the added fragments; the list read here holds, as before,
            // the notification list and then every section shown on the back stack.
            List<Fragment> stack = new ArrayList<Fragment>();
            stack.add(notificationFragment);
            for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
                stack.add(manager.findFragmentByTag(manager.getBackStackEntryAt(i).getName()));
            }

            // The list always starts with the notification fragment, so a size of 2 or less means
            // at most one section entry on the back stack.
            if (stack.size() <= 2) {
                // Nothing to go back to, so pressing back closes the app
                finish();
            } else {
                stack.remove(stack.size() - 1);//Remove the added fragment from the stack
                // Example: the back stack News, Worklist gives the list [notifications, News,
                // Worklist], so News becomes prevFragment. Popping inclusively from entry count-2
                // drops both entries, and showFragment then pushes News again as the only entry.
                Fragment prevFragment = stack.get(stack.size() - 1);
                String prevTag = prevFragment.getTag();
                // Both entries leave the back stack, so the next back press steps further back
                manager.popBackStackImmediate(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 2).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Replace the dropped fragment with the fragment below it on the stack
                showFragment(prevFragment, prevTag);

            }
        }
    }

    /**
     * The notification fragment is attached before the login check, so it exists for logout and
     * onResume even when onCreate returns early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        notificationFragment = new NotificationListFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.notification_frame, notificationFragment).commit();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        //MainActivityDrawerToggle enables the ability to close and open the drawer with the home icon in the action bar
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        @SuppressWarnings("deprecation")
        MainActivityDrawerToggle drawerToggle = new MainActivityDrawerToggle(this, this, drawerLayout, toolbar);
        // The toggle receives drawer events, and syncState aligns the toolbar icon with the
        // drawer's current open or closed state.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        // Bind the menu buttons
        bindMenuButton(R.id.news_button, new MainActivityShowNewsAction(this));
        bindMenuButton(R.id.worklist_button, new MainActivityShowWorklistAction(this));
        bindMenuButton(R.id.feedback_button, new MainActivityShowFeedbackAction(this));
        // Bind the button for logging out
        Button logoutButton = (Button) leftDrawer.findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new LogoutClickListener(this, this));
        // The right drawer is where notifications are shown
        rightDrawer = (SwipeRefreshLayout) findViewById(R.id.right_drawer);
        rightDrawer.setEnabled(true);
        rightDrawer.setOnRefreshListener(new MainActivityRefreshListener(this));

        // The padding the size of the status bar
        if (statusBarTinted) {
            View padding = findViewById(R.id.notification_list_padding_view);
            // Looks up the platform status_bar_height dimension by name; an id of 0 means it was
            // not found, and the padding then gets a height of 0 pixels.
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = (id > 0) ? getResources().getDimensionPixelSize(id) : 0;
            //noinspection deprecation
            padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, statusBarHeight));
        }

        ApplicationUser user = ZalterelApplication.getCurrentUser();
        // Without an authenticated user the method returns here, which skips the connection check,
        // the drawer user info and the shake detector setup. sensorManager then stays null, and
        // the null checks in onResume and onPause depend on that.
        if (user == null || user instanceof UnauthenticatedUser) {
            ensureLoggedIn(1335);
            return;
        }
        // Being offline only shows a dialog; setup carries on.
        if (!app.isNetworkConnected()) {
            NotConnectedDialogFragment fragment = NotConnectedDialogFragment.newInstance();
            fragment.show(getFragmentManager(), "msg");
        }
        updateUserInfo();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // If there is no sensor service, shakeDetector stays unset and no shake listener is ever
        // registered.
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            shakeDetector = new ShakeDetector();
            shakeDetector.listener = new DeveloperInfoShakeListener(this);
        }


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The support action bar would take the menu key for its overflow menu; here it goes to
        // onKeyUp, which toggles the left drawer.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // For the menu key, the down event is consumed by returning true and only the up event
            // reaches onKeyUp, so each press toggles the drawer once.
            return event.getAction() != KeyEvent.ACTION_UP || onKeyUp(event.getKeyCode(), event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Releasing the menu key toggles the left drawer; any other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer);
            } else {
                drawerLayout.openDrawer(leftDrawer);
            }
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // User selected then notification menu item
        if (item.getItemId() == R.id.action_notifications) {
            // Opens the notification drawer; the item is still passed on to the superclass.
            drawerLayout.openDrawer(rightDrawer);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cancel any background tasks that are still running
        for (AsyncTask task : backgroundTasks) {
            Log.d("Campusly", "MainActivity is cancelling background task: " + task.toString());
            // cancel(true) may interrupt a task that is running; clearing the list afterwards
            // keeps tasks from being cancelled again on the next pause.
            task.cancel(true);
        }
        backgroundTasks.clear();

        // Stops any visible refresh spinner in the notification drawer.
        rightDrawer.setRefreshing(false);

        if (sensorManager != null) {
            sensorManager.unregisterListener(shakeDetector);
        }
        // Matches the registration in onResume; the null check covers a pause that comes before
        // any receiver was created.
        if (notificationReceiver != null) unregisterReceiver(notificationReceiver);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Captured each time the menu is prepared, so the badge always targets the current menu's
        // item.
        notificationsItem = menu.findItem(R.id.action_notifications);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferencesStore preferencesStore = PreferencesStore.getInstance();
        // First login means the preference store has no first_time_login_key entry;
        // markFirstTimeLogin is called only in that case.
        boolean firstLogin = !preferencesStore.preferences.contains("first_time_login_key");

        if (firstLogin) preferencesStore.markFirstTimeLogin();

        // Open the menu drawer on the first login
        if (firstLogin && !drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.openDrawer(leftDrawer);
        }

        if (sensorManager != null) {
            // Registered here and unregistered in onPause, so shake detection runs only between
            // resume and pause.
            sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
        // Show cached notification data
        if (notificationFragment != null) {
            notificationFragment.refresh();
        }
        // newsFragment is set only once news has been shown, so news reloads on resume only in
        // that case.
        if (newsFragment != null) {
            newsFragment.loadNews();
        }
        notificationReceiver = new MainActivityReceiver(this);
        // Receives this broadcast action only while resumed, because onPause unregisters the
        // receiver.
        IntentFilter filter = new IntentFilter("com.zalterel.notification_shown_zalterel");

        registerReceiver(notificationReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.left_drawer_to_layout);
        // A new layout change listener is added on every onStart.
        layout.addOnLayoutChangeListener(new MainActivityLayoutListener(this, layout));
    }

}
