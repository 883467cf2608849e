/*
 * Permission callback that runs once storage access is granted. It queues the image at url with
 * the system DownloadManager, saving it into the public Pictures directory, then reports to the
 * wrapped callback. The file name comes from the file= parameter of the URL. If that parameter is
 * missing, or the directory cannot be created, the wrapped callback's onDenied is called instead,
 * so refusal and these errors share one failure path.
 */
package com.zalterel.android.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zalterel.android.activity.core.PermissionCallback;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ImageDownloader implements PermissionCallback {
    final ZalterelActivity activity;
    final String url;
    final PermissionCallback callback;

    ImageDownloader(ZalterelActivity activity, String url, PermissionCallback callback) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void onGranted() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        // Find the filename from the url of the image
        Pattern pattern = Pattern.compile("file=([\\w.-]+)");
        // For example, ?file=photo_01.jpg&x=1 gives group 1 as photo_01.jpg. The match stops at
        // the first character outside letters, digits, underscore, dot and hyphen.
        Matcher m = pattern.matcher(url);
        if (! m.find()) {
            // Without a file name there is nowhere to save the image, so this is reported as a
            // failure.
            callback.onDenied();
            return;
        }
        // Ensure the Pictures directory exists, or create if missing
        if (! pictures.exists()) {
            if (! pictures.mkdirs()) {
                Log.e("Zalterel", "Failed to create the pictures folder in " + pictures);
                callback.onDenied();
                return;
            }
        }
        String filename = m.group(1);
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        // The download may use Wi-Fi or mobile data. Its system notification stays visible after
        // completion.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setTitle(filename)
                .setDescription(filename)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, filename);
        // enqueue returns at once, so onGranted reports only that the download was queued, not
        // that it finished.
        dm.enqueue(req);
        callback.onGranted();
    }

    @Override
    public final void onDenied() {
        callback.onDenied();
    }
}
