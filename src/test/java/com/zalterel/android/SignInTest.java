/*
 * These tests run the sign-in flow under Robolectric against the local server that
 * TestSupport.server() starts. Most of them open LoginActivity, read the authorize URL its WebView
 * loaded, ask the server for the redirect a given login would produce, and pass that redirect to
 * the WebView client. They then check what the app saved or how it refused. Later tests cover
 * token refresh, revocation, sign-out and restart. They do this by reading and changing the
 * AppConfig, PreferencesStore and ZalterelApplication state directly.
 */
package com.zalterel.android;

import static com.zalterel.android.TestSupport.await;
import static com.zalterel.android.TestSupport.server;
import static com.zalterel.android.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zalterel.android.activity.LoginActivity;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.UnauthenticatedUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Waits until the server stops answering and the main looper has run what those answers
     * posted. Without this, callbacks from this test's background loads could land in the next
     * test's set-up.
     */
    @After
    public void finishRequests() {
        TestSupport.finishRequests();
    }

    @Test
    public void signsInThroughTheStandInAndShowsTheUserOnTheMainScreen() throws Exception {
        // signIn only returns once the activity is finishing, so its result code has already been
        // set here.
        LoginActivity login = signIn("alice");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The user is read back from preferences instead of from memory, which shows that sign-in
        // persisted it.
        ApplicationUser saved = PreferencesStore.getInstance().getApplicationUser();
        assertEquals("person-alice", saved.getUuid());
        assertEquals("Alice Berg", saved.getName());
        assertEquals("inst-north", saved.getPrimaryInstitutionUuid());
        // Only a substring is checked, so the test does not depend on how the institution list is
        // serialized under this key.
        assertTrue(PreferencesStore.getInstance().preferences.getString("applicationUserInstitutions", "").contains("West Bay College"));

        // openMain draws the first frame before resuming. The header text must therefore come from
        // the user saved by signIn.
        MainActivity main = TestSupport.openMain().get();
        assertEquals("Alice Berg", ((TextView) main.findViewById(R.id.logged_user_info_text)).getText().toString());
    }

    @Test
    public void loginPageCarriesAFreshStateAndASignedInUserClosesIt() throws Exception {
        // Two separate login screens are built so their URLs can be compared. They must differ
        // because each screen issues its own state value.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String url = TestSupport.loadedUrl(first);
        assertTrue(url.startsWith("http://127.0.0.1:8089/auth/authorize?response_type=code&scope=openid&state="));
        assertFalse(url.equals(TestSupport.loadedUrl(second)));

        signIn("bob");
        // A user is already stored at this point, so LoginActivity finishes during setup with
        // RESULT_OK instead of showing the sign-in page.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /**
     * This is the common check for every refusal: no user is left in the institution store, an
     * "error" dialog fragment is showing, and its negative button cancels the login screen.
     */
    private static void assertRefused(LoginActivity login) {
        assertTrue(AppConfig.getInstance().institutionStore.user instanceof UnauthenticatedUser);
        DialogFragment dialog = (DialogFragment) login.getFragmentManager().findFragmentByTag("error");
        assertNotNull(dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button click's effects are posted to the main looper, so the looper is idled before
        // isFinishing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void aRedirectWithoutCodeIsRefused() {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This redirect carries an error parameter and no code, so there is nothing to exchange
        // for tokens.
        TestSupport.handRedirect(login, "http://localhost/?error=access_denied");
        await(() -> login.getFragmentManager().findFragmentByTag("error") != null);
        assertRefused(login);
    }

    @Test
    public void aNonceThatDoesNotMatchIsRefused() throws Exception {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The regex swaps everything after "state=" up to the next '&' or the end. The redirect
        // then echoes a state this activity never issued.
        String otherState = TestSupport.loadedUrl(login).replaceAll("state=[^&]*", "state=someoneelse");
        TestSupport.handRedirect(login, TestSupport.redirectFor(otherState, "alice"));
        await(() -> login.getFragmentManager().findFragmentByTag("error") != null);
        assertRefused(login);
    }

    @Test
    public void aLoginLeftAndResumedWhileItsTokensAreFetchedStillEnds() throws Exception {
        server();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        TestSupport.handRedirect(login, TestSupport.redirectFor(TestSupport.loadedUrl(login), "carol"));
        // The full pause/stop/restart/start/resume cycle runs while the token request may still be
        // in flight. The refusal dialog must still appear once it completes.
        controller.pause().stop().restart().start().resume();
        await(() -> login.getFragmentManager().findFragmentByTag("error") != null);
        assertRefused(login);
    }

    @Test
    public void aUserWithoutInstitutionsIsRefused() throws Exception {
        server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login "carol" gets the same refusal through the full redirect path, with a valid
        // state.
        TestSupport.handRedirect(login, TestSupport.redirectFor(TestSupport.loadedUrl(login), "carol"));
        await(() -> login.getFragmentManager().findFragmentByTag("error") != null);
        assertRefused(login);
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        signIn("alice");
        String oldToken = AppConfig.getInstance().httpClient.accessToken;
        // After this call the server rejects the current access token. getAssignment therefore has
        // to refresh and retry to return the title, and the stored token must change.
        server().expireAccessTokens();
        assertEquals("Essay on rivers", AppConfig.getInstance().getAssignment("101", "inst-north").getTitle());
        assertFalse(oldToken.equals(AppConfig.getInstance().httpClient.accessToken));
    }

    @Test
    public void aRefusedRefreshSendsTheUserToSignIn() throws Exception {
        signIn("alice");
        // Revoking the refresh token as well makes the refresh fail, so the request ends in
        // NotLoggedInException.
        server().revokeAllTokens();
        try {
            AppConfig.getInstance().getAssignment("101", "inst-north");
            // The AssertionError is not caught by the NotLoggedInException handler, so the test
            // fails if the call returns normally.
            throw new AssertionError("expected NotLoggedInException");
        } catch (NotLoggedInException expected) {
        }
        MainActivity main = TestSupport.openMain().get();
        // handleNotLoggedIn is called directly. It must start LoginActivity for a result and reset
        // the current user to an UnauthenticatedUser.
        main.handleNotLoggedIn(new NotLoggedInException());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(ZalterelApplication.getCurrentUser() instanceof UnauthenticatedUser);
    }

    @Test
    public void aRefreshedTokenRefusedAgainOrNoStoredTokenEndsInNotLoggedIn() throws Exception {
        signIn("alice");
        // Requests to this path are refused even after a successful refresh.
        server().refusing.add("/assignments/101");
        // The call runs on its own thread and is waited on for at most 15 seconds, so the test
        // fails instead of blocking if the call never returns. The exception arrives as the cause
        // of an ExecutionException.
        Future<Assignment> refused = Executors.newSingleThreadExecutor().submit(() -> AppConfig.getInstance().getAssignment("101", "inst-north"));
        try {
            refused.get(15, TimeUnit.SECONDS);
            throw new AssertionError("expected NotLoggedInException");
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof NotLoggedInException);
        } finally {
            // The refusal list is cleared in finally so that later requests to this path are
            // answered again.
            server().refusing.clear();
        }

        // With no access token stored, the request must fail with NotLoggedInException.
        AppConfig.getInstance().httpClient.accessToken = null;
        try {
            AppConfig.getInstance().getAssignment("101", "inst-north");
            throw new AssertionError("expected NotLoggedInException");
        } catch (NotLoggedInException expected) {
        }
    }

    @Test
    public void signOutRevokesTheTokenAndKeepsTheFirstLoginMark() throws Exception {
        signIn("alice");
        // The refresh token is captured before sign-out so the test can later ask the server
        // whether it was revoked.
        String refreshToken = AppConfig.getInstance().httpClient.refreshToken;
        MainActivity main = TestSupport.openMain().get();
        assertTrue(PreferencesStore.getInstance().preferences.contains("first_time_login_key"));

        main.findViewById(R.id.logout_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The first logout is cancelled with the negative button, and the same user must still be
        // signed in.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("person-alice", ZalterelApplication.getCurrentUser().getUuid());

        main.findViewById(R.id.logout_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Revocation completes in the background, so the test polls the server instead of checking
        // straight away.
        await(() -> !server().isRefreshTokenLive(refreshToken));
        assertTrue(ZalterelApplication.getCurrentUser() instanceof UnauthenticatedUser);
        assertTrue(AppConfig.getInstance().institutionStore.institutions.isEmpty());
        // The first-login mark must survive sign-out, even though the user and institutions are
        // cleared.
        assertTrue(PreferencesStore.getInstance().preferences.contains("first_time_login_key"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aSavedUserComesBackOnTheNextStart() throws Exception {
        signIn("bob");
        String token = AppConfig.getInstance().httpClient.accessToken;
        // Only in-memory state is cleared here; preferences are left as saved. The application's
        // onCreate then has to restore the user, institutions and token from them.
        AppConfig.getInstance().institutionStore.logout();
        AppConfig.getInstance().httpClient.accessToken = null;

        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("person-bob", AppConfig.getInstance().institutionStore.user.getUuid());
        assertEquals("West Bay College", AppConfig.getInstance().institutionStore.institutions.get(0).getName());
        assertEquals(token, AppConfig.getInstance().httpClient.accessToken);
        // The basic data that sign-in saved must still read back after the restart.
        assertEquals(Integer.valueOf(42), PreferencesStore.getInstance().getBasicData().count);
    }
}
