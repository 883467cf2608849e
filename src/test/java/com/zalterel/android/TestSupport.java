package com.zalterel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.zalterel.android.activity.LoginActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;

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
            return StubServer.ensureStarted();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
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
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens the main screen and draws its first frame (its toolbar menu) before onResume's loads answer, as a phone does. */
    public static ActivityController<MainActivity> openMain() {
        return resume(Robolectric.buildActivity(MainActivity.class).create().start());
    }

    /** Draws the started screen's first frame, then resumes it. */
    public static ActivityController<MainActivity> resume(ActivityController<MainActivity> started) {
        started.postCreate(null).visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return started.resume();
    }

    /** The host's part of the sign-in page: the stand-in's redirect for {@code login}. */
    public static String redirectFor(String pageUrl, String login) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(pageUrl + "&login=" + login).openConnection();
        conn.setInstanceFollowRedirects(false);
        String location = conn.getHeaderField("Location");
        conn.disconnect();
        return location;
    }

    /** Opens the login screen and hands it the redirect, as the WebView would; returns it finished. */
    public static LoginActivity signIn(String login) throws IOException {
        server();
        AppConfig.getInstance().institutionStore.logout();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        handRedirect(activity, redirectFor(loadedUrl(activity), login));
        await(activity::isFinishing);
        return activity;
    }

    public static String loadedUrl(LoginActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.loginWebView)).getLastLoadedUrl();
    }

    public static void handRedirect(LoginActivity activity, String redirect) {
        WebView webView = activity.findViewById(R.id.loginWebView);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
    }
}
