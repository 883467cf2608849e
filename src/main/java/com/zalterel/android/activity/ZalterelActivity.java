package com.zalterel.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ui.snackbar.SnackbarDuration;
import com.ui.snackbar.SnackbarLayout;
import com.ui.snackbar.listeners.ActionClickListener;
import com.zalterel.android.R;
import com.zalterel.android.ZalterelApplication;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.EventLogger;
import com.zalterel.android.activity.core.PermissionCallback;
import com.zalterel.android.activity.core.PermissionManager;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.UnauthenticatedUser;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of every screen: sets the layout, makes its toolbar the action bar, inflates the menu, logs
 * screenName on resume, shows snackbar messages and hands permission results to PermissionManager's
 * stored callback.
 */
public abstract class ZalterelActivity extends AppCompatActivity {

    /**
     * Null until onCreate runs.
     */
    public ZalterelApplication app;
    /**
     * Null when the layout has no view with the id toolbar.
     */
    public Toolbar toolbar;
    /**
     * Logged as an event on every resume; subclasses set it in onCreate.
     */
    protected String screenName;
    /**
     * Set when the config asks for an immersive screen: the status bar is then translucent and the
     * layout is drawn below it.
     */
    protected boolean statusBarTinted;

    protected abstract int getLayoutResId();

    /**
     * 0 means no menu.
     */
    protected abstract int getMenuResId();

    protected abstract String getTitleText();

    /**
     * Hands the default font set in ZalterelApplication to every view this screen inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapped before super, so every later inflation goes through the wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ZalterelApplication) getApplication();
        // Translucent status bars exist from API 19.
        statusBarTinted = AppConfig.getInstance().config.immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (statusBarTinted) {
            // Added before setContentView, so the first layout is already made with the
            // translucent status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(getLayoutResId());
        // Needs the content view first, because it looks the toolbar up in it.
        setupActivity();
    }

    /**
     * Makes the layout's toolbar the action bar and shows getTitleText in it.
     */
    protected final void setupActivity() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Without a toolbar this only has an effect if the theme supplies its own action bar.
        setToolbarTitle(getTitleText());
    }

    public final void setToolbarTitle(String title) {
        // Null when the theme has no action bar and no toolbar was set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Opens the login screen for a result under requestCode when no authenticated user is stored.
     */
    protected final void ensureLoggedIn(int requestCode) {
        ApplicationUser user = ZalterelApplication.getCurrentUser();
        // An UnauthenticatedUser counts as logged out. The login result comes back to
        // onActivityResult under requestCode.
        if (user == null || user instanceof UnauthenticatedUser) {
            startActivityForResult(new Intent(this, LoginActivity.class), requestCode);
        }
    }

    /**
     * May be called from any thread.
     */
    public final void showMessage(String text) {
        // No action label, so the text gets a single line; this replaces any bar that is shown.
        SnackbarLayout.show(this, text, null, null, SnackbarDuration.LENGTH_LONG);
    }

    /**
     * Stays until retried or swiped away. May be called from any thread.
     */
    public final void showMessageWithRetry(String text, ActionClickListener listener) {
        // The retry listener runs at most once, and the bar then hides.
        SnackbarLayout.show(this, text, getString(R.string.retry), listener, SnackbarDuration.LENGTH_INDEFINITE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating resource id 0 would throw, so 0 is kept to mean no menu.
        if (getMenuResId() != 0) {
            getMenuInflater().inflate(getMenuResId(), menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A subclass that never sets screenName logs nothing.
        EventLogger.getInstance().logEvent(screenName);
    }

    /**
     * Hands the result of PermissionManager's request to its stored callback, which is cleared first
     * so the callback may request again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super passes the result on to the fragments that requested it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback callback = PermissionManager.callback;
        // Results of requests not made through PermissionManager, or with another request code,
        // are left to other handlers.
        if (callback != null && requestCode == PermissionManager.requestCode) {
            PermissionManager.callback = null;
            if (PermissionManager.allGranted(grantResults)) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }
}
