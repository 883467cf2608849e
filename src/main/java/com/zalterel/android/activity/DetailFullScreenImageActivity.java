/*
 * Shows the image named by the "imageUrl" extra at full screen and offers a menu action that
 * downloads it. onCreate only registers a FullScreenLayoutListener on the image view's tree, so
 * nothing is fetched there. The static helpers act on an activity passed in, setting its progress
 * view and its loadTask field. loadTask is cancelled in onPause, and the bitmap field, when set,
 * is recycled in onDestroy.
 */
package com.zalterel.android.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.activity.core.Permission;
import com.zalterel.android.activity.core.PermissionManager;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.util.BitmapLoader;

import java.io.IOException;

public class DetailFullScreenImageActivity extends ZalterelActivity {
    Bitmap bitmap;
    String imageUrl;
    /**
     * Kept so that onPause can cancel a load still running; it is set only in loadImage.
     */
    AsyncTask loadTask;

    boolean toolbarShown = true;

    /**
     * Opens two independent connections to the same URI and passes both, with the target width and
     * height, to BitmapLoader. Failures while opening or loading propagate as IOException or
     * NotLoggedInException.
     */
    public static Bitmap decodeSampledBitmap(String uri, int width, int height) throws IOException, NotLoggedInException {
        return BitmapLoader.downloadBitmap(
                width, height,
                AppConfig.getInstance().openConnection(uri),
                AppConfig.getInstance().openConnection(uri)
        );
    }

    // Loads the image when the url is a valid web url, hides the image view otherwise
    static void loadImage(DetailFullScreenImageActivity activity, ImageView imageView, String url) {
        if (url != null && !url.isEmpty() && Patterns.WEB_URL.matcher(url).matches()) {
            // The progress view is shown before the task starts, and the started task is stored on
            // the activity so that pausing it can cancel the load.
            activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            activity.loadTask = new FullScreenImageLoadTask(activity, imageView, url).execute();
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    static void hideProgress(DetailFullScreenImageActivity activity) {
        activity.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.detail_fullscreen_image;
    }

    @Override
    protected final int getMenuResId() {
        return R.menu.menu_image;
    }

    @Override
    protected final String getTitleText() {
        // An empty title keeps the toolbar free of text above the image.
        return "";
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenName = "Full screen image activity";

        imageUrl = getIntent().getStringExtra("imageUrl");

        final ImageView detailImage = (ImageView) findViewById(R.id.fullScreenImage);
        ViewTreeObserver treeObserver = detailImage.getViewTreeObserver();
        // A dead observer cannot take listeners, so the method returns and the image is never
        // loaded.
        if (!treeObserver.isAlive()) {
            return;
        }

        treeObserver.addOnGlobalLayoutListener(new FullScreenLayoutListener(this, detailImage));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            // Recycling frees the bitmap's pixel memory. It is only reached when a bitmap was
            // assigned, and a garbage collection is then requested.
            bitmap.recycle();

            System.gc();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the download action is handled here and reports true; every other item goes to the
        // parent's handling.
        if (item.getItemId() == R.id.action_download) {
            downloadImage();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void downloadImage() {
        ToastDownloadCallback downloadCallback = new ToastDownloadCallback(this);
        ImageDownloader imageDownloader = new ImageDownloader(this, imageUrl, downloadCallback);

        //1 Check for permission
        //2 Start download
        PermissionManager permissionManager = PermissionManager.getInstance();
        // The downloader is handed to the permission manager along with the write-storage
        // permission, so the download is not started here directly; the toast callback built above
        // goes with the downloader.
        permissionManager.requestPermissions(this, new Permission[]{Permission.WRITE_STORAGE}, imageDownloader);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadTask != null) {
            // cancel(true) may interrupt the running load. A null task means no load was started.
            loadTask.cancel(true);
        }
    }
}
