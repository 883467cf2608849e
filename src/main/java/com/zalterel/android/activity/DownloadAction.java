package com.zalterel.android.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.PermissionCallback;

import java.io.File;

/**
 * Permission callback that starts a download of an assignment attachment at url into the public
 * Downloads directory under its name, then reports the outcome to the wrapped callback.
 */
public final class DownloadAction implements PermissionCallback {
    final ZalterelActivity activity;
    /**
     * Told onDenied when permission is refused or the folder cannot be made, and onGranted once
     * the download is queued.
     */
    final PermissionCallback callback;
    final String url;
    final String name;

    public DownloadAction(ZalterelActivity activity, PermissionCallback callback, String url, String name) {
        this.activity = activity;
        this.callback = callback;
        this.url = url;
        this.name = name;
    }

    @Override
    public final void onGranted() {
        // Shared public storage; the file is saved there under name as given.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        // Without a destination directory the download cannot be saved, so it is reported as
        // denied and nothing is enqueued.
        if (! downloads.exists()) {
            if (! downloads.mkdirs()) {
                Log.e("Campusly", "Failed to create the downloads folder in " + downloads);
                callback.onDenied();
                return;
            }
        }
        // DownloadManager.Request accepts only http and https URIs and throws on any other scheme.
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
        // The attachment link is an API link, so it is fetched with the user's token.
        req.addRequestHeader("Authorization", "Bearer " + AppConfig.getInstance().httpClient.accessToken);
        // Any network, including mobile data; the notification stays after completion so the user
        // can open the file.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setTitle(name)
                .setDescription(name)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        // Enqueueing only schedules the download; onGranted on the callback means it was queued.
        dm.enqueue(req);
        callback.onGranted();
    }

    @Override
    public final void onDenied() {
        // A refused permission is passed on unchanged, and nothing is downloaded.
        callback.onDenied();
    }
}
