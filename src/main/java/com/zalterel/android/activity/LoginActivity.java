/*
 * Runs sign-in inside an embedded WebView. onCreate creates a random state value, wipes cookies,
 * web storage, cache, form data and history, configures the WebView, attaches LoginWebViewClient
 * and loads a refresh URL built from config properties. startLoginTask is a static entry that
 * shows the splash view and stores the started LoginTask on the activity, which onDestroy cancels.
 * onStart closes the screen with RESULT_OK when a user other than UnauthenticatedUser is already
 * current.
 */
package com.zalterel.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.zalterel.android.ZalterelApplication;
import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.model.http.ApiConfig;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.UnauthenticatedUser;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Login Activity for Zalterel which extends ZalterelActivity.
 */
public class LoginActivity extends ZalterelActivity {

    /**
     * Stored so that onDestroy can cancel a login still running; it is set only by startLoginTask.
     */
    AsyncTask loginTask;
    String state;

    // Shows the splash screen and starts the login task
    static void startLoginTask(LoginActivity activity, String url) {
        activity.findViewById(R.id.splash).setVisibility(View.VISIBLE);
        activity.loginTask = new LoginTask(activity, url).execute();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.login;
    }

    @Override
    protected final int getMenuResId() {
        return R.menu.menu_main;
    }

    @Override
    protected final String getTitleText() {
        return "";
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenName = "Login activity";

        // 130 random bits written in base 32 give at most 26 characters (130 / 5). A new value is
        // made on each onCreate and placed into the refresh URL.
        state = new BigInteger(130, new SecureRandom()).toString(32);

        WebView loginWebView = (WebView) findViewById(R.id.loginWebView);
        WebSettings webSettings = loginWebView.getSettings();
        // Everything a previous session could have left in the WebView is wiped before the page
        // loads. DOM storage and JavaScript are enabled for the login page, while saving passwords
        // and form data stays off.
        CookieManager.getInstance().removeAllCookie();
        WebStorage.getInstance().deleteAllData();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        loginWebView.clearCache(true);
        loginWebView.clearFormData();
        loginWebView.clearHistory();

        loginWebView.setWebViewClient(new LoginWebViewClient(this));

        ApiConfig config = AppConfig.getInstance().config;
        // Values fill the "url.refresh" template in this order: login base URL, response type,
        // scope, state, client id; the order must match the template's placeholders.
        String refreshUrl = config.formatProperty(
                "url.refresh",
                config.getProperty("url.login.base"),
                config.getProperty("refresh.response.type"),
                config.getProperty("refresh.scope"),
                state,
                config.getProperty("client.id"));

        loginWebView.loadUrl(refreshUrl);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu key releases are reported as handled and go no further; every other key goes to the
        // parent's handling.
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled only when the screen goes: a login left for a moment goes on and ends as usual.
        if (loginTask != null && !loginTask.isCancelled()) {
            loginTask.cancel(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setupActivity runs on every start, before the logged-in check, so it runs even when the
        // screen is about to close.
        setupActivity();
        ApplicationUser currentUser = ZalterelApplication.getCurrentUser();
        // Both null and an UnauthenticatedUser count as not logged in and keep the login page
        // open. Any other user ends the screen with RESULT_OK for the caller.
        if(currentUser != null && !(currentUser instanceof UnauthenticatedUser)) {
          Log.i("Zalterel","User is already logged in, closing LoginActivity");
          setResult(Activity.RESULT_OK);
          finish();
        }
    }
}
