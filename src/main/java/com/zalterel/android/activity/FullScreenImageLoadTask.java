package com.zalterel.android.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalterel.android.model.exception.NotLoggedInException;

import java.io.IOException;

/**
 * Loads the full-screen image scaled to the view's size and reveals it with an animation.
 */
final class FullScreenImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    final DetailFullScreenImageActivity activity;
    final ImageView imageView;
    final String imageUrl;
    Exception error = null;
    int width;
    int height;

    FullScreenImageLoadTask(DetailFullScreenImageActivity activity, ImageView imageView, String imageUrl) {
        this.activity = activity;
        this.imageView = imageView;
        this.imageUrl = imageUrl;
    }

    private Bitmap loadBitmap() {
        Bitmap bitmap = null;

        try {
            // The view size is read at load time; if layout has not yet happened both values are
            // zero.
            width = imageView.getWidth();
            height = imageView.getHeight();
            // The longer side is passed as width and the shorter as height, so the decode limit
            // does not depend on orientation.
            bitmap = DetailFullScreenImageActivity.decodeSampledBitmap(imageUrl, Math.max(width, height), Math.min(width, height));
        } catch (IOException e) {
            // Failed to load or decode the image
            error = e;
        } catch (NotLoggedInException e) {
            error = e;
        }

        return bitmap;
    }

    @Override
    protected final Bitmap doInBackground(final Void... params) {
        return loadBitmap();
    }

    @Override
    protected final void onCancelled() {
        // Frees the bitmap already held by the activity so a cancelled load does not keep its
        // memory.
        if (activity.bitmap != null) {
            activity.bitmap.recycle();
            System.gc();
        }
    }

    @Override
    protected final void onPostExecute(final Bitmap result) {
        DetailFullScreenImageActivity.hideProgress(activity);
        // The activity is finished on error, and nothing is shown.
        if (error != null) {
            // Failed to load or decode the image
            activity.finish();
            return;
        }

        activity.bitmap = result;

        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(result);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal starts at the centre and its radius is the longer side, e.g. 1080x1920
            // gives centre 540,960 and radius 1920.
            ViewAnimationUtils.createCircularReveal(imageView, width / 2, height / 2, 0f, Math.max(width, height)).start();
        } else {
            Animation ani = AnimationUtils.makeInAnimation(activity.getApplicationContext(), false);
            imageView.setAnimation(ani);
            ani.start();
        }
        // A tap shows or hides the toolbar on every version.
        imageView.setOnClickListener(new FullScreenToggleListener(FullScreenImageLoadTask.this));
    }
}
