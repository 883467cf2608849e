/*
 * Scroll handler for the news list. While scrolling, it enables swipe-to-refresh only when the
 * list is empty or its first item is fully visible. When scrolling stops with the last item
 * visible and the adapter allows it, it starts a LoadMoreNewsTask and records it in the fragment's
 * runningTasks.
 */
package com.zalterel.android.fragment;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalterel.android.model.vo.news.NewsItem;

final class NewsScrollListener extends RecyclerView.OnScrollListener {

	final NewsListFragment fragment;
	/**
	 * Set when a load-more task starts. While it is true, idle events start no new task.
	 */
	boolean loading = false;
	final NewsItem[] items;
	final LinearLayoutManager layoutManager;
	final SwipeRefreshLayout swipeRefresh;
	NewsItem[] displayedItems;
	
	NewsScrollListener(final NewsListFragment theFragment,
		final NewsItem[] theItems, final LinearLayoutManager theLayoutManager, final SwipeRefreshLayout theRefresh) {
		
		this.fragment = theFragment;
		this.items = theItems;
		this.layoutManager = theLayoutManager;
		this.swipeRefresh = theRefresh;
		this.displayedItems = theItems;		
	}
	
    @Override
    public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
       
        // Swipe-to-refresh is only enabled at the top of the list
        final boolean enable = layoutManager.getItemCount() == 0 || layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
        swipeRefresh.setEnabled(enable);
    }

    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {

        if (loading || newState != RecyclerView.SCROLL_STATE_IDLE)
            return;
                        
        // For example, with 20 items and last visible position 19, firstNotVisibleIndex is 20,
        // which equals the item count, so more are loaded. With last visible position 15 it is 16,
        // so nothing is loaded.
        final int itemCount = layoutManager.getItemCount();
        final int lastVisibleItemIndex = layoutManager.findLastVisibleItemPosition();
        final int firstNotVisibleIndex = lastVisibleItemIndex + 1;
                
        // Load more items once the end of the list has been reached
        if (itemCount > 0 && itemCount == firstNotVisibleIndex && fragment.adapter.canLoadMore) {
            loading = true;            
            LoadMoreNewsTask task = new LoadMoreNewsTask(this, recyclerView);
            // Tracked so the fragment can cancel it in onPause().
            fragment.runningTasks.add(task.execute());
        }
    }
}
