/*
 * These tests check that the app starts under Robolectric as ZalterelApplication with its
 * configuration loaded. They also check that a MainActivity with no signed-in user starts
 * LoginActivity for a result, with request code 1335.
 */
package com.zalterel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalterel.android.activity.LoginActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsAndAsksAnUnknownUserToSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ZalterelApplication);
        // Both properties come from the configuration that AppConfig loaded at start-up.
        assertEquals("http://127.0.0.1:8089/api", AppConfig.getInstance().config.getProperty("url.api.base"));
        assertEquals("production", AppConfig.getInstance().config.getProperty("env"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The request code is the one MainActivity uses for the login screen.
        assertEquals(1335, login.requestCode);
    }
}
