/*
 * A paged news list. On start it shows the news cached in preferences under "news", then starts a
 * NewsLoadTask with a NewsRefreshCallback. showNews replaces the adapter contents with each
 * result. NewsScrollListener fetches further pages while adapter.canLoadMore is set. Background
 * tasks are kept in runningTasks and cancelled in onPause. Swipe-to-refresh calls loadNews again.
 */
package com.zalterel.android.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalterel.android.R;
import com.zalterel.android.activity.MainActivity;
import com.zalterel.android.activity.core.PreferencesStore;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.model.vo.news.NewsItemListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NewsListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Package-private so that the listeners and tasks in this package can read it.
     */
    NewsAdapter adapter;
    MainActivity activity;
    /**
     * Tasks started by loadNews and by NewsScrollListener. onPause cancels them and clears the
     * list.
     */
    List<AsyncTask> runningTasks = new ArrayList<AsyncTask>();
    SwipeRefreshLayout swipeRefresh;
    /**
     * Static and reset to true after every onStart(), so setting it false skips only the next reload.
     */
    public static boolean shouldReload = true;
    
	void showNews(final NewsItem[] items) {

        final View progressView = activity.findViewById(R.id.progress);
        if (progressView != null) {
        	progressView.setVisibility(View.GONE);
        }
               
        NewsItem[] itemsToShow = items;
        
        // A null array is treated as a failed load: a retry message is shown and an empty array is
        // displayed.
        if (itemsToShow == null) {
        	activity.showMessageWithRetry(activity.getString(R.string.failed_to_retrieve_news),
					new RefreshListener(this));
        	itemsToShow = new NewsItem[] {}; 
        }

        // A new scroll listener is set on each call, carrying the items just shown.
        final NewsScrollListener scrollListener = new NewsScrollListener(this, itemsToShow, layoutManager, swipeRefresh);
        recyclerView.setOnScrollListener(scrollListener);

        if (adapter != null) {
            adapter.recyclerView = recyclerView;

            // Count the items the adapter doesn't contain yet
            int newItemCount = 0;
            // Items whose id is null, or is not found among the adapter's current items, count as
            // new. For example, with ids a and b already shown, receiving a, b and c gives 1.
            if (adapter.items != null && (itemsToShow.length != 0 || adapter.items.size() != 0)) {
                for (final NewsItem item : itemsToShow) {
                    final String id = item.getId();
                    boolean known = false;
                    if (adapter.items != null && id != null) {
                        for (final NewsItem shown : adapter.items) {
                            if (id.equals(shown.getId())) {
                                known = true;
                                break;
                            }
                        }
                    }
                    if (!known) {
                        newItemCount++;
                    }
                }
            }
            final boolean hasNewItems = newItemCount > 0;
            // Thirty items count as a full page, and a full page keeps loading enabled even when
            // nothing is new.
            final boolean isFullPage = itemsToShow.length == 30;

            // adapter.canLoadMore allows NewsScrollListener to fetch more; it is cleared only when the
            // end is known.
            adapter.canLoadMore = true;
            adapter.items = new ArrayList<NewsItem>();
            Collections.addAll(adapter.items, itemsToShow);
            // An empty list gets the empty footer but keeps canLoadMore set.
            if (adapter.items.size() == 0) {
                adapter.addItem(new EmptyNewsItem());
            } else if (!hasNewItems && !isFullPage) {
                adapter.addItem(new NoMoreNewsItem());
                adapter.canLoadMore = false;
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A response is valid when both it and its result are non-null.
     */
    static boolean isValidResponse(final NewsItemListResponse response) {

        return response != null && response.getResult() != null;
    }

    public static NewsListFragment newInstance() {

        return new NewsListFragment();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    	final View fragmentView = inflater.inflate(R.layout.main_news, container, false);
     
        super.screenTitle = "News list fragment";        

        adapter = new NewsAdapter();
        // Opening an item goes through OpenNewsItemListener.
        adapter.listener = new OpenNewsItemListener(this);

        // The activity is set in onAttach, which runs before onCreateView.
        layoutManager = new LinearLayoutManager(activity.getApplicationContext());

        recyclerView = (RecyclerView) fragmentView.findViewById(R.id.news_list_recycle_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        
        this.swipeRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.news_swipe);
        this.swipeRefresh.setEnabled(true);
        this.swipeRefresh.setOnRefreshListener(new NewsRefreshListener(this));

        return fragmentView;
    }

    @Override
    public final void onAttach(final Activity ctx) {

        super.onAttach(ctx);
        activity = (MainActivity) ctx;
    }

    @Override
    public final void onStart() {

        super.onStart();        
        
        if (shouldReload) {
        	final String json = PreferencesStore.getInstance().preferences.getString("news", "");
        	// The empty default means nothing is cached, which is shown as an empty list.
        	final NewsItem[] itemsCached = "".equals(json) ? new NewsItem[] {} :
        		GsonFactory.getGsonObject().fromJson(json, NewsItem[].class);
	        // The cached items are shown first, so the list is not blank while loadNews fetches
	        // fresh ones.
	        showNews(itemsCached);
	        loadNews();
        }
        
        shouldReload = true;
    }

    @Override    
    public final void onResume() {
     
    	super.onResume();
    	activity.setToolbarTitle("");
    	activity.highlightMenuButton(R.id.news_button);
    }
    
	@Override
	public final void onPause() {
		super.onPause();
        
        // Stops the refresh spinner so it is not left running when the fragment returns.
        this.swipeRefresh.setRefreshing(false);
        this.swipeRefresh.destroyDrawingCache();
        this.swipeRefresh.clearAnimation();
        
        for (final AsyncTask task : this.runningTasks) {        	
            Log.d("LearningApp", "NewsListFragment is cancelling background task: " + task.toString());
            // AsyncTask.cancel(true) may also interrupt the thread running the task.
            task.cancel(true);
        }
        this.runningTasks.clear();        
	}

    public final void loadNews() {

    	final NewsRefreshCallback callback = new NewsRefreshCallback(this);
    	final NewsLoadTask task = new NewsLoadTask(this, callback);
    	// Tracked so onPause() can cancel it.
    	runningTasks.add(task.execute());
    }
}
