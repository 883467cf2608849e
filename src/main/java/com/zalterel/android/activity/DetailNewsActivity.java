/*
 * Shows a full news item, parsed from the "COMPLETE_ITEM" JSON extra, in the DetailActivity
 * layout: room, byline with author and date, title, and an HTML body whose links are rebound to
 * UrlClickSpan handlers. The action bar title becomes the news title, and the news list is told
 * not to reload. The image is not fetched in onCreate; an ImageLayoutListener is registered on the
 * image view's tree with the image URL and frame. The static helpers let other classes show or
 * hide the progress view and record the load task, which onPause cancels. onDestroy recycles the
 * bitmap when one was assigned.
 */
package com.zalterel.android.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zalterel.android.R;
import com.zalterel.android.activity.core.AppConfig;
import com.zalterel.android.fragment.NewsListFragment;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.util.BitmapLoader;
import com.zalterel.android.util.DateFormatter;

import java.io.IOException;

/**
 * Activity displaying full newsitem
 */
public class DetailNewsActivity extends DetailActivity {

    ScrollView scrollView;
    AsyncTask loadTask;
    Bitmap bitmap;

    /**
     * Opens two independent connections to the same URI for BitmapLoader, sized by the given width
     * and height. Opening or loading failures propagate as IOException or NotLoggedInException.
     */
    public static Bitmap decodeSampledBitmap(String uri, int width, int height) throws IOException, NotLoggedInException {

        return BitmapLoader.downloadBitmap(
                width, height,
                AppConfig.getInstance().openConnection(uri),
                AppConfig.getInstance().openConnection(uri)
        );
    }

    /**
     * Shows progress and starts the task with no URL check of its own. The image frame goes to the
     * task along with the view, and the task is stored on the activity so onPause can cancel it.
     */
    static void loadImage(DetailNewsActivity activity, View imageFrame, ImageView imageView, String url) {
        activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        activity.loadTask = new NewsImageLoadTask(activity, imageView, url, imageFrame).execute();
    }

    static void hideProgress(DetailNewsActivity activity) {
        activity.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * News images are loaded only when the "images.enabled" config flag is "true".
     */
    static boolean canLoadImages() {
        // parseBoolean returns true only for "true", ignoring case, so a missing property (null)
        // or any other value such as "yes" disables images.
        return Boolean.parseBoolean(AppConfig.getInstance().config.getProperty("images.enabled"));
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.detail_news;
    }

    @Override
    protected final String getTitleText() {
        return "";
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenName = "Detail news activity";

        String newsItemString = intent.getExtras().getString("COMPLETE_ITEM");
        NewsItem newsItem = GsonFactory.getGsonObject().fromJson(newsItemString , NewsItem.class);
        // Gson yields null for a missing or "null" JSON string; the screen then closes before any
        // view is filled.
        if(newsItem == null){
            finish();
            return;
        }

        roomNameView.setText(newsItem.getRoomName());
        typeIconView.setImageResource(R.drawable.news_neg_144);
        typeIconView.setContentDescription(getString(R.string.accessibility_news_icon));
        // The activation date is formatted with its year and passed with the author's full name as
        // the two arguments of the byline string.
        String dateString = DateFormatter.formatDateTimeWithYear(getApplicationContext(), newsItem.getActiveFrom());
        detailLineView.setText(getString(R.string.byline, newsItem.getAuthorFullName(), dateString));
        detailHeaderView.setText(newsItem.getNewsTitle());
        CharSequence text = Html.fromHtml(newsItem.getNewsText());
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
        // Every URLSpan across the whole body is collected before the loop, so changing spans
        // inside the loop does not affect which links are visited.
        URLSpan[] urlSpans = spannableBuilder.getSpans(0, text.length(), URLSpan.class);
        for(URLSpan urlSpan : urlSpans){
            int start = spannableBuilder.getSpanStart(urlSpan);
            int end = spannableBuilder.getSpanEnd(urlSpan);
            int flags = spannableBuilder.getSpanFlags(urlSpan);

            // Start, end and flags are read before the original is removed, so the replacement
            // covers the same range; a link over characters 10 to 20 keeps 10 to 20. Removing the
            // original leaves only the replacement to respond to a tap there.
            spannableBuilder.setSpan(new UrlClickSpan(this,urlSpan), start, end, flags);
            spannableBuilder.removeSpan(urlSpan);
        }

        detailTextView.setText(spannableBuilder);
        scrollView = (ScrollView) findViewById(R.id.scrollView_news_detail);

        openButton.setVisibility(View.GONE);

        /**
         * No need to reload the list when the listitem has been marked read
         */
        NewsListFragment.shouldReload = false;

        // The action bar can be null, for example when the theme provides none; then the title and
        // up button are simply not set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(newsItem.getNewsTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final ImageView detailImage = (ImageView) findViewById(R.id.detailImage);
        View detailImageFrame = findViewById(R.id.detailImageFrame);
        String imageUrl = newsItem.getImageUrl();
        ViewTreeObserver treeObserver = detailImage.getViewTreeObserver();
        // A dead observer cannot take listeners, so the image stays unloaded and the progress view
        // is never shown.
        if(!treeObserver.isAlive()){
            return;
        }
        treeObserver.addOnGlobalLayoutListener(new ImageLayoutListener(this,detailImage,imageUrl,detailImageFrame));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (loadTask != null) {
            // cancel(true) may interrupt an image download still in progress. A null task means no
            // load was started.
            loadTask.cancel(true);
        }

    }
}
