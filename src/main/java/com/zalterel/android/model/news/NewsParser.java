package com.zalterel.android.model.news;

import com.zalterel.android.model.exception.NetworkException;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.model.vo.news.NewsItemListResponse;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

/**
 * Utility class capable of parsing responses into news item objects
 *
 */
public final class NewsParser {

	/**
	 * This method will parse a HTTP response and append news items to another list, used in paging
	 *
	 * @param newsConnection
	 *          the HTTP response to parse
	 * @param newsItems
	 *          the result list
	 * @return a result list with the parsed content appended
	 * @throws NetworkException
	 *           if an IO error occurs
	 */
	public static NewsItem[] appendNewsItems(final HttpURLConnection newsConnection, final NewsItem[] newsItems) throws NetworkException {
		// The connection is always disconnected in finally, whether parsing succeeds or fails.
		try {
			BufferedInputStream inputStream = new BufferedInputStream(newsConnection.getInputStream());
			String json = IOUtils.toString(inputStream, "utf-8");
			NewsItemListResponse result = GsonFactory.getGsonObject().fromJson(json, NewsItemListResponse.class);

			NewsItem[] results = result.getResult();

			// Append the current response items to the provided result list
			NewsItem[] combinedNewsItems = new NewsItem[newsItems.length + results.length];
			// Existing items keep their positions and the new page follows. For example, 20 held
			// items plus 10 parsed items give a 30-element array with the new items at indices 20
			// to 29.
			System.arraycopy(newsItems, 0, combinedNewsItems, 0, newsItems.length);
			// newsItems must be non-null; pass an empty array for the first page. The input array
			// is not modified.
			System.arraycopy(results, 0, combinedNewsItems, newsItems.length, results.length);

			return combinedNewsItems;
		} catch (IOException e1) {
			throw new NetworkException(e1);
		} finally {
			newsConnection.disconnect();
		}
	}


	/**
	 * This method will parse a HTTP response and create a list of news items
	 *
	 * @param news
	 *          the HTTP response to be parsed
	 * @return the list of news items
	 * @throws NetworkException
	 *           if IO errors occur
	 */
	public static NewsItemListResponse parseNewsItemList(final HttpURLConnection news) throws NetworkException {
		// Returns the full list response, so the caller gets paging data as well as the items.
		try {
			BufferedInputStream inputStream = new BufferedInputStream(news.getInputStream());
			String json = IOUtils.toString(inputStream, "utf-8");

			return GsonFactory.getGsonObject().fromJson(json, NewsItemListResponse.class);

		} catch (IOException e1) {
			throw new NetworkException(e1);
		} finally {
			news.disconnect();
		}
	}


	/**
	 * This method will parse a HTTP response and get the news item returned
	 *
	 * @param newsItemResponse
	 *          the HTTP response to be parsed
	 * @return the single news item requested
	 * @throws NetworkException
	 *           if IO errors occur
	 */
	public static NewsItem parseNewsItem(final HttpURLConnection newsItemResponse) throws NetworkException {
		// Parses a single item; the caller must point the connection at a single-item resource.
		try {
			BufferedInputStream inputStream = new BufferedInputStream(newsItemResponse.getInputStream());
			String json = IOUtils.toString(inputStream, "utf-8");

			return GsonFactory.getGsonObject().fromJson(json, NewsItem.class);

		} catch (IOException e1) {
			throw new NetworkException(e1);
		} finally {
			newsItemResponse.disconnect();
		}
	}
}
