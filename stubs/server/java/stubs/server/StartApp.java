/*
 * The start command (README): starts the stand-in server, then the app as a phone would under
 * Robolectric, its host here: the application, then the manifest's launcher activity. It plays
 * only the host's part, the WebView's redirect on sign-in, and prints the texts the screens show.
 * It asserts nothing. Run: mvn -B -q test -Dtest=StartApp [-Dlogin=alice|bob|carol]
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalterel.android.TestSupport;
import com.zalterel.android.activity.LoginActivity;
import com.zalterel.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.server();
        String login = System.getProperty("login", "alice");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();

        // Robolectric launches nothing on startActivityForResult, so the login screen is built
        // here from the captured request intent.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
        String page = TestSupport.loadedUrl(loginScreen);
        System.out.println("== Login screen: its web view loads " + page);
        try (java.io.InputStream in = new URL(page).openStream()) {
            System.out.println(new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]+>", " ").replaceAll(" +", " ").trim());
        }
        System.out.println("(the host picks '" + login + "' on that page)");
        TestSupport.handRedirect(loginScreen, TestSupport.redirectFor(page, login));
        TestSupport.await(loginScreen::isFinishing);
        TestSupport.settle();
        if (shadowOf(loginScreen).getResultCode() != Activity.RESULT_OK) {
            System.out.println("== Sign-in refused; the login screen shows:");
            print(loginScreen.getWindow().getDecorView());
            for (android.app.Fragment f : loginScreen.getFragmentManager().getFragments()) {
                if (f instanceof android.app.DialogFragment) print(((android.app.DialogFragment) f).getDialog().getWindow().getDecorView());
            }
            return;
        }
        // The result reaches the main screen only by this call, with an empty Intent in place of
        // any data the login screen set as its result.
        shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        TestSupport.settle();
        System.out.println("== Main screen:");
        print(main.get().getWindow().getDecorView());
        Spinner institutions = main.get().findViewById(com.zalterel.android.R.id.institution_selector);
        for (int i = 0; institutions.getAdapter() != null && i < institutions.getAdapter().getCount(); i++) {
            System.out.println("institution: " + ((TextView) institutions.getAdapter().getView(i, null, institutions)).getText()
                    + (i == institutions.getSelectedItemPosition() ? " (selected)" : ""));
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
