/*
 * Holds the loading-spinner row that NewsAdapter shows.
 */
package com.zalterel.android.fragment;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

import com.zalterel.android.R;

public final class LoadingViewHolder extends NewsViewHolder {

    public LoadingViewHolder(View itemView) {
        super(itemView);
        ProgressBar loadingProgress = (ProgressBar) itemView.findViewById(R.id.progress_circle);
        // Multiplies the spinner's indeterminate drawable by the light-blue color, so the
        // animation is tinted blue.
        loadingProgress.getIndeterminateDrawable().setColorFilter(
                itemView.getResources().getColor(R.color.Zalterel_Main_LightBlue),
                PorterDuff.Mode.MULTIPLY);
    }

}
