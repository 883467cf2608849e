/*
 * Click handler that sends an ACTION_VIEW intent for a URL fixed at construction, so the system
 * picks the handling app.
 */
package com.zalterel.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the detail's web URL in an external app (the browser).
 */
final class OpenUrlClickListener implements View.OnClickListener {
    final DetailActivity activity;
    final String url;

    OpenUrlClickListener(DetailActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(final View v) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // If no installed app can handle the URI, startActivity throws ActivityNotFoundException.
        activity.startActivity(intent);
    }
}
