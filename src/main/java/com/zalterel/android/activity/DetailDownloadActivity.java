/*
 * Shows a fixed download explanation in the shared detail layout, hiding the icon bar and open
 * button and reading nothing from the intent.
 */
package com.zalterel.android.activity;

import android.os.Bundle;
import android.view.View;

import com.zalterel.android.R;

public class DetailDownloadActivity extends DetailActivity {

    @Override
    protected final int getLayoutResId() {
        return R.layout.detail_download;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.downloadDetailTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenName = "Detail Download activity";

        //Remove overlapping layouts
        findViewById(R.id.iconBar).setVisibility(View.GONE);
        findViewById(R.id.openButton).setVisibility(View.GONE);

        // Both texts come from string resources, so this screen looks the same whatever extras
        // started it.
        detailHeaderView.setText(R.string.downloadEventHeader);
        detailTextView.setText(R.string.downloadDetailDesc);

    }
}
