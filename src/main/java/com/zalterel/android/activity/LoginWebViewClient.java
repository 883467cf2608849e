package com.zalterel.android.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalterel.android.R;

/**
 * WebViewClient for the login page.
 */
final class LoginWebViewClient extends WebViewClient {

    final LoginActivity activity;
    /**
     * Set after the first finished page so the splash is hidden only once.
     */
    private boolean splashHidden = false;

    LoginWebViewClient(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        if (! splashHidden) { // Only hide the splash the first time.
            activity.findViewById(R.id.splash).setVisibility(View.INVISIBLE);
            splashHidden = true;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The OAuth flow redirects to localhost; catching it here keeps the WebView from trying to
        // load it.
        if (url.startsWith("http://localhost")) {
            // Redirect to localhost detected. The url carries the code to exchange for tokens.
            view.stopLoading();
            LoginActivity.startLoginTask(activity, url);
        } else {
            // All other pages should load as normal.
            super.onPageStarted(view, url, favicon);
        }
    }
}
