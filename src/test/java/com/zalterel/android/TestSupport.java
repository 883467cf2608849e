package com.zalterel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ui.snackbar.SnackbarLayout;
import com.zalterel.android.activity.LoginActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.PreferencesStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Runs the app against the stand-in server the way a phone's host would. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StubServer server() {
        try {
            // Starts the StubServer on first use. An IOException is rethrown unchecked so that
            // callers need not declare it.
            return StubServer.ensureStarted();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void await(BooleanSupplier condition) {
        // Fifteen-second limit. Each round idles the main looper 20 ms and then sleeps 20 ms of
        // real time so that background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idles before the check, so results that background work posted have run by the time
            // the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            // Fails with an AssertionError, not an exception, once the limit passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets running background work finish, then runs what it posted. */
    public static void settle() {
        // Ten rounds of a 50 ms sleep and a 20 ms idle give about half a second of real time, and
        // run each round's posts.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Lets the test's last requests answer and their results run while the test's screens still exist; run after
     * each test, so that nothing they post lands in the next test's set-up.
     */
    public static void finishRequests() {
        await(() -> {
            // Settles inside the condition because the server can be idle between an answer and a
            // follow-up request that the answer's result posts.
            settle();
            return !server().isAnswering();
        });
    }

    /** Opens the main screen and draws its first frame (its toolbar menu) before onResume's loads answer, as a phone does. */
    public static ActivityController<MainActivity> openMain() {
        // Only create and start here. The resume, which starts the loads, comes after the first
        // frame in resume().
        return resume(Robolectric.buildActivity(MainActivity.class).create().start());
    }

    /** Draws the started screen's first frame, then resumes it. */
    public static ActivityController<MainActivity> resume(ActivityController<MainActivity> started) {
        // No saved state. visible() attaches the window so that the toolbar menu exists before
        // onResume.
        started.postCreate(null).visible();
        // Runs the first frame's posted work before any load can answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return started.resume().postResume().topActivityResumed(true).windowFocusChanged(true);
    }

    /** Runs the looper until the condition holds, stepping the drawer's slide as drawn frames would. */
    public static void awaitDrawer(DrawerLayout drawer, BooleanSupplier condition) {
        await(() -> {
            // Each check advances the drawer's slide one step, in place of a drawn frame.
            drawer.computeScroll();
            return condition.getAsBoolean();
        });
    }

    /** The snackbar shown over the activity's content, or null. */
    public static SnackbarLayout snackbar(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SnackbarLayout) return (SnackbarLayout) content.getChildAt(i);
        }
        return null;
    }

    /** The host's part of the sign-in page: the stand-in's redirect for {@code login}. */
    public static String redirectFor(String pageUrl, String login) throws IOException {
        // The page URL already has a query, hence "&".
        HttpURLConnection conn = (HttpURLConnection) new URL(pageUrl + "&login=" + login).openConnection();
        // The Location header is the result, so the redirect must not be followed.
        conn.setInstanceFollowRedirects(false);
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        return location;
    }

    /** Opens the login screen and hands it the redirect, as the WebView would; returns it finished. */
    public static LoginActivity signIn(String login) throws IOException {
        // The server must run before the login page loads from it.
        server();
        AppConfig.getInstance().institutionStore.logout();
        // The login screen closes at once while a user is stored, so the one signed in before goes.
        PreferencesStore.getInstance().preferences.edit().remove("applicationUser").commit();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        // The redirect goes straight to the login screen, so no page is loaded by a real browser.
        handRedirect(activity, redirectFor(loadedUrl(activity), login));
        // The screen finishes once it has taken the sign-in from the redirect.
        await(activity::isFinishing);
        return activity;
    }

    public static String loadedUrl(LoginActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.loginWebView)).getLastLoadedUrl();
    }

    public static void handRedirect(LoginActivity activity, String redirect) {
        WebView webView = activity.findViewById(R.id.loginWebView);
        // Calls the WebView client's onPageStarted directly, since Robolectric's WebView does not
        // navigate.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
    }
}
