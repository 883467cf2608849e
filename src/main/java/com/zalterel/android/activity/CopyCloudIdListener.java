/*
 * Click handler that copies the text held by a BasicData to the system clipboard as plain text and
 * confirms it with a short toast.
 */
package com.zalterel.android.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zalterel.android.activity.core.BasicData;

/**
 * Copies the stored cloud ID to the clipboard.
 */
final class CopyCloudIdListener implements View.OnClickListener {

    final MainActivity activity;
    final BasicData registration;

    CopyCloudIdListener(MainActivity activity, BasicData registration) {
        this.activity = activity;
        this.registration = registration;
    }

    @Override
    public final void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Cloud ID" is only the clip's label; the copied content is registration.text, read at
        // click time.
        clipboard.setPrimaryClip(ClipData.newPlainText("Cloud ID", registration.text));
        Toast.makeText(activity, "Cloud ID copied", Toast.LENGTH_SHORT).show();
    }
}
