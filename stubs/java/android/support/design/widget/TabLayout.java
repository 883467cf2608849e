package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the Material components TabLayout (android.support.design, not served by any
 * registry here): a row with one tab per page title of a PagerAdapter. Tapping a tab shows its page
 * and a page change selects its tab.
 */
public class TabLayout extends LinearLayout {

    private ViewPager viewPager;
    private int selectedTab = -1;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabsFromPagerAdapter(PagerAdapter adapter) {
        removeAllViews();
        selectedTab = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new TabClickListener(this, i));
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
        }
        selectTab(viewPager != null ? viewPager.getCurrentItem() : 0, false);
    }

    /**
     * Builds the tabs from the pager's adapter and keeps the tabs and pages in step both ways.
     */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        if (pager.getAdapter() != null) {
            setTabsFromPagerAdapter(pager.getAdapter());
        }
        pager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(this));
    }

    public int getTabCount() {
        return getChildCount();
    }

    public int getSelectedTabPosition() {
        return selectedTab;
    }

    void selectTab(int position, boolean showPage) {
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        selectedTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (showPage && viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    static final class TabClickListener implements View.OnClickListener {
        final TabLayout tabLayout;
        final int position;

        TabClickListener(TabLayout tabLayout, int position) {
            this.tabLayout = tabLayout;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            tabLayout.selectTab(position, true);
        }
    }

    /**
     * Selects the tab of the page the pager moved to.
     */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            tabLayout.selectTab(position, false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
