package com.zalterel.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;

/**
 * Custom {@link BitmapDrawable} which has the ability to show a badge with a count on top of a base drawable.
 */
public final class CountBadgeDrawable extends BitmapDrawable {

    // Fields ----------------------------------------------------------------------------------------------------------------------------------------------------

    private final int count;
    private final String countText;
    private final TextPaint textPaint;
    private final int textColor;
    Bitmap bitmap;
    Canvas bitmapCanvas;
    Drawable baseDrawable;
    NinePatchDrawable badgeDrawable;

    // Constructors ----------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Instantiates a new {@link CountBadgeDrawable}
     *
     * @param baseDrawable  the drawable shown under the badge
     * @param badgeDrawable how does the badge displaying the count will look
     * @param count         the count shown in the badge
     * @param textSize      the size of the text displayed the user
     * @param textColor     the color of the text displayed to the user
     */
    public CountBadgeDrawable(Drawable baseDrawable, NinePatchDrawable badgeDrawable, int count, int textSize, int textColor) {
        super();

        this.textPaint = new TextPaint();
        this.baseDrawable = baseDrawable;
        this.badgeDrawable = badgeDrawable;
        this.count = count;
        this.countText = String.valueOf(count);
        this.textColor = textColor;
        this.textPaint.setColor(textColor);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFakeBoldText(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // The bitmap is sized once from the base drawable's intrinsic size; a drawable reporting
        // -1, with no intrinsic size, makes createBitmap throw.
        this.bitmap = Bitmap.createBitmap(baseDrawable.getIntrinsicWidth(), baseDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        this.bitmapCanvas = new Canvas(bitmap);
    }

    // Overrides -------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public final void draw(Canvas canvas) {
        // Measures the count text so the badge can grow to fit it.
        Rect textBounds = new Rect();
        textPaint.getTextBounds(countText, 0, countText.length(), textBounds);

        // Insets the base drawable 10px on each side inside the bitmap, cleared first so every
        // draw starts from a blank frame.
        bitmap.eraseColor(Color.TRANSPARENT);
        baseDrawable.setBounds(bitmapCanvas.getClipBounds().left + 10, bitmapCanvas.getClipBounds().top + 10,
                bitmapCanvas.getClipBounds().right - 10, bitmapCanvas.getClipBounds().bottom - 10);
        baseDrawable.draw(bitmapCanvas);

        int badgeSpecifiedWidth = badgeDrawable.getMinimumWidth();
        int badgeSpecifiedHeight = badgeDrawable.getMinimumHeight();
        // Width is the text width plus half the badge's minimum width. With text 20 wide and a
        // minimum of 16, that gives 28.
        int badgeCalculatedWidth = textBounds.width() + (badgeSpecifiedWidth / 2);
        int badgeCalculatedHeight = textBounds.height();

        // A count of zero or less draws the base drawable with no badge.
        if (count > 0) {
            // The badge never shrinks below the nine-patch minimum size.
            int badgeWidth = badgeCalculatedWidth <= badgeSpecifiedWidth ? badgeSpecifiedWidth : badgeCalculatedWidth;
            int badgeHeight = badgeCalculatedHeight <= badgeSpecifiedHeight ? badgeSpecifiedHeight : badgeCalculatedHeight;

            // Anchors the badge to the top-right corner of the bitmap.
            Rect badgeBounds = new Rect(bitmapCanvas.getClipBounds().right - badgeWidth, bitmapCanvas.getClipBounds().top,
                    bitmapCanvas.getClipBounds().right, bitmapCanvas.getClipBounds().top + badgeHeight);

            badgeDrawable.setBounds(badgeBounds);
            badgeDrawable.draw(bitmapCanvas);

            // We use the bottom coordinate of the rect instead of the rect's exact y center to account for text that contain letters,
            // which have descenders below the baseline (e.g. Q, j, g)
            bitmapCanvas.drawText(countText, badgeBounds.centerX(), badgeBounds.bottom - (badgeBounds.height() - textBounds.height()) / 2, textPaint);
        }
        // Centres the bitmap on the canvas origin, so the caller must translate the canvas to the
        // target centre first.
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2, -bitmap.getHeight() / 2, null);
        // After every draw the text colour is set back to the textColor passed to the constructor.
        textPaint.setColor(textColor);
    }

    @Override
    public final int getOpacity() {
        // The badge's text and edges are see-through in part.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int alpha) {
        // Alpha reaches only the count text, never the base drawable or the badge.
        textPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }
}
