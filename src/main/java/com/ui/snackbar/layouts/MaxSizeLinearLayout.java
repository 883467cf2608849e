/*
 * LinearLayout that lowers the size offered by its parent to maxWidth and maxHeight before
 * measuring; both start at Integer.MAX_VALUE, meaning no cap, and the setters request a layout so
 * a new cap applies.
 */
package com.ui.snackbar.layouts;

import android.content.Context;
import android.widget.LinearLayout;

public class MaxSizeLinearLayout extends LinearLayout {

	private int maxWidth = Integer.MAX_VALUE;
	private int maxHeight = Integer.MAX_VALUE;
	
	public MaxSizeLinearLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Only the size is lowered and the mode is kept, so EXACTLY 600 with maxWidth 400 becomes
		// EXACTLY 400.
		if (maxWidth < width) {
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (maxHeight < height) {
			int mode = MeasureSpec.getMode(heightMeasureSpec);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
		requestLayout();
	}
	
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

}
