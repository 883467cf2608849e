/*
 * Loads a news image off the main thread and shows it on the detail screen. The view's size is
 * read when the task is created, and the bitmap is decoded for the full width and half the height.
 * onPostExecute hides the progress indicator, then either offers a retry snackbar or installs the
 * bitmap. Installing adds a reveal animation, a tap handler that opens the image full screen, and
 * a scroll listener for parallax. The bitmap is shared through the activity's bitmap field, which
 * onCancelled recycles.
 */
package com.zalterel.android.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalterel.android.R;
import com.zalterel.android.model.exception.NotLoggedInException;

import java.io.IOException;

final class NewsImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    final DetailNewsActivity activity;
    final ImageView imageView;
    final String url;
    final int width;
    final int height;
    Exception error = null;
    final View containerView;

    NewsImageLoadTask(DetailNewsActivity activity, ImageView imageView, String url, View containerView) {
        this.activity = activity;
        this.imageView = imageView;
        this.url = url;
        this.containerView = containerView;
        // The size is captured at construction so that doInBackground never reads view state.
        this.width = imageView.getWidth();
        this.height = imageView.getHeight();
    }

    private Bitmap loadBitmap() {
        Bitmap bitmap = null;

        try {
            // For example, a 1080 by 540 view requests a bitmap sampled for 1080 by 270.
            bitmap = DetailNewsActivity.decodeSampledBitmap(url, width, height / 2);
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
        // Only a bitmap already stored on the activity is recycled. AsyncTask skips onPostExecute
        // after cancellation, so this run's result never reaches the activity.
        if (activity.bitmap != null) {
            activity.bitmap.recycle();
            System.gc();
        }
    }

    @Override
    protected final void onPostExecute(final Bitmap result) {
        DetailNewsActivity.hideProgress(activity);
        // Both I/O and not-logged-in errors lead to the same retry message, and the retry reruns
        // loadImage with this task's fields.
        if (error != null) {
            // Failed to load or decode the image
            activity.showMessageWithRetry(activity.getString(R.string.error_retrieve_image), new ImageRetryCallback(NewsImageLoadTask.this));
        } else {
            activity.bitmap = result;

            imageView.setImageBitmap(result);
            imageView.setOnClickListener(new ImageClickListener(NewsImageLoadTask.this));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The reveal grows from the view's centre to a radius of its full width. For
                // example, 1080 by 540 starts at 540,270 and ends at radius 1080.
                ViewAnimationUtils.createCircularReveal(imageView, imageView.getWidth() / 2, imageView.getHeight() / 2, 0f, imageView.getWidth()).start();
            } else {
                // Before Lollipop, a slide-in from the right is used instead.
                Animation ani = AnimationUtils.makeInAnimation(activity.getApplicationContext(), false);
                imageView.setAnimation(ani);
                ani.start();
            }

            // Keep the image in sync with the scrollView.
            activity.scrollView.getViewTreeObserver().addOnScrollChangedListener(new ImageParallaxListener(NewsImageLoadTask.this));
        }
    }
}
