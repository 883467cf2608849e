/*
 * Clickable span for links in the news text. A URL starting with a slash has no host to open, so
 * it is refused with a toast. Any other URL is sent as an ACTION_VIEW intent. If no installed app
 * accepts the intent, the same relative-link error toast is shown.
 */
package com.zalterel.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Toast;

import com.zalterel.android.R;

final class UrlClickSpan extends ClickableSpan {

    final DetailNewsActivity activity;
    /**
     * The wrapped span supplies only the URL; all click handling happens here.
     */
    final URLSpan span;

    UrlClickSpan(DetailNewsActivity activity, URLSpan span) {
        this.activity = activity;
        this.span = span;
    }

    @Override
    public final void onClick(final View view) {
        if (span.getURL().startsWith("/")) {
            // Relative URL won't work of course, show a message.
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_open_relative_link), Toast.LENGTH_SHORT).show();
        } else {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(span.getURL()));
            try {
                // startActivity throws ActivityNotFoundException when nothing handles the URI,
                // which the catch below turns into a toast.
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can handle the URI, so this link cannot be opened either.
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_open_relative_link), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
