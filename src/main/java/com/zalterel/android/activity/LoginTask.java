/*
 * Finishes an OAuth login in the background. The code from the redirect URL is posted to the login
 * endpoint with basic client credentials, and the Gson-parsed token response goes to the
 * institution store along with the activity's nonce to build the user. onPostExecute stores the
 * user in AppConfig and then picks one of three outcomes. An I/O failure toasts the error and
 * cancels the activity; an UnauthenticatedUser opens a retry or cancel dialog; any other user is
 * saved, announced to the application and returned with RESULT_OK.
 */
package com.zalterel.android.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.zalterel.android.ZalterelApplication;
import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.fragment.RetryCancelDialogFragment;
import com.zalterel.android.model.ApiClient;
import com.zalterel.android.model.session.SessionManager;
import com.zalterel.android.model.http.HttpUtils;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.LoginResponse;
import com.zalterel.android.model.vo.user.UnauthenticatedUser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Handle login success by exchanging the OAuth code from the redirect url for tokens.
 */
final class LoginTask extends AsyncTask<Void, Void, ApplicationUser> {

    final LoginActivity activity;
    final String url;
    Exception error = null;

    LoginTask(LoginActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    /**
     * Background worker for the actual login process.
     *
     * @return logged in user, or an unauthenticated user if the login failed
     */
    private ApplicationUser performLogin() {
        ApplicationUser user;

        try {
            ApiClient client = AppConfig.getInstance();
            // The activity's state value serves as the nonce and is passed to finalizeLogin
            // together with the tokens.
            String nonce = activity.state;
            ApiClient.LOGGER.info("Processing login result. Nonce: " + nonce);
            String code = SessionManager.extractCode(url);
            // Without a code there is nothing to exchange. The store is logged out, and whatever
            // user it then holds is returned.
            if ("".equals(code)) {
                ApiClient.LOGGER.warning("Oauth code not found in url " + url + ", aborting login process");
                client.institutionStore.logout();
                user = client.institutionStore.user;
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", client.config.getProperty("grant.type.code"));
                // The OAuth standard requires this redirect URI to match the one the code was
                // issued for; it is the localhost prefix that LoginWebViewClient intercepts.
                params.put("redirect_uri", "http://localhost/");
                params.put("code", code);
                ApiClient.LOGGER.info("Login: exchanging code for tokens");
                // The client id and password go into a basic-auth header on the connection, and
                // the three params are form-encoded in the body.
                String json = HttpUtils.postForm(client.httpClient.openBasicAuthConnection(client.config.getLoginUrl(), client.config.getProperty("client.id"),
                        client.config.getProperty("client.password")), params);
                LoginResponse response = GsonFactory.getGsonObject().fromJson(json, LoginResponse.class);
                ApiClient.LOGGER.info("Login: tokens received");
                user = client.institutionStore.finalizeLogin(response, nonce, client.config.getProperty("url.login.base"), client.config.getProperty("client.id"));
            }
        } catch (IOException e) {
            // Only IOException is caught here. The error is kept for onPostExecute, and an
            // UnauthenticatedUser is returned so the result is never null.
            error = e;
            user = new UnauthenticatedUser();
        }

        return user;
    }

    @Override
    protected final ApplicationUser doInBackground(final Void... params) {
        return performLogin();
    }

    @Override
    protected final void onCancelled() {
        cancel(true);
    }

    @Override
    protected final void onPostExecute(ApplicationUser user){
        // The user is stored before branching, so even after a failure AppConfig holds the
        // returned user.
        AppConfig.getInstance().setUser(user);

        // The error check comes first because an I/O failure also yields an UnauthenticatedUser
        // and would otherwise show the retry dialog.
        if (error != null) {
            Toast.makeText(activity, "Exception during login... " + error.toString(), Toast.LENGTH_LONG).show();
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (user instanceof UnauthenticatedUser) {
            // Through LoginErrorCallback, retry recreates the activity and cancel finishes it with
            // RESULT_CANCELED.
            RetryCancelDialogFragment.newInstance(R.string.error_user_not_supported, R.string.error_user_not_supported_msg,
                    new LoginErrorCallback(LoginTask.this)).show(activity.getFragmentManager(), "error");
        } else {
            Log.i("Zalterel", "Persisting user information after login");
            // State is persisted before the application is notified and before the activity
            // finishes.
            ZalterelApplication.saveUserState();
            activity.app.onUserLoggedIn();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
