package com.zalterel.android.model.notification;

import com.zalterel.android.model.exception.NetworkException;
import com.zalterel.android.model.exception.NotFoundException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.exception.ResponseException;
import com.zalterel.android.model.http.HttpClient;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.notification.Notification;
import com.zalterel.android.model.vo.notification.NotificationList;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.commons.io.IOUtils;

/** Notification API calls and parsing of notification responses. */
public final class NotificationApi {
	/**
	 * This method will contact the API and mark a notification as read.
	 *
	 * @param apiClient
	 *          The API Client instance
	 * @param notificationUrl
	 *          the URL of the notification to mark as read
	 * @return the notification
	 * @throws NotFoundException
	 *           if the notification does not exist
	 * @throws NetworkException
	 *           if no network is available or other IO errors occur
	 * @throws NotLoggedInException
	 *           if the user is not logged in to the API
	 * @throws ResponseException
	 *           if response is purely invalid
	 */
	public static Notification markAsRead(final HttpClient apiClient, final String notificationUrl) throws NotFoundException, NetworkException, NotLoggedInException, ResponseException {
		// The request body is the JSON object {"isRead": true}.
		JsonObject json = new JsonObject();
		json.addProperty("isRead", true);
		// This call runs outside the try block. Any checked exception thrown here other than
		// NetworkException, such as NotFoundException, propagates unchanged.
		HttpURLConnection connection = apiClient.put(notificationUrl, json);

		InputStream inputStream;
		try {
			// A non-200 status does not throw. It falls through to return an empty Notification.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = new BufferedInputStream(connection.getInputStream());
				String response = IOUtils.toString(inputStream, "utf-8");
				// The stream is closed before parsing because the whole body is already held in
				// the string.
				inputStream.close();

				return GsonFactory.getGsonObject().fromJson(response, Notification.class);
			} else {
				connection.disconnect();
			}
		} catch (IOException e1) {
			// Reading failures surface as NetworkException here, unlike markAsSeen.
			throw new NetworkException(e1);
		} finally {
			connection.disconnect();
		}

		// Reached only for a non-200 status. Callers cannot tell this result apart from a
		// successful response without inspecting its fields.
		return new Notification();
	}


	/**
	 * This method will contact the API and mark a notification as seen.
	 *
	 * @param apiClient
	 *          The API Client instance
	 * @param notificationUrl
	 *          the URL of the notification to mark as seen
	 * @return the notification
	 * @throws NotFoundException
	 *           if the notification does not exist
	 * @throws NotLoggedInException
	 *           if the user is not logged in to the API
	 * @throws ResponseException
	 *           if response is purely invalid
	 */
	public static Notification markAsSeen(final HttpClient apiClient, final String notificationUrl) throws NotFoundException, NotLoggedInException, ResponseException {
		// The request body is the JSON object {"isSeen": true}.
		JsonObject json = new JsonObject();
		json.addProperty("isSeen", true);
		HttpURLConnection connection = apiClient.put(notificationUrl, json);

		InputStream inputStream;
		try {
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = new BufferedInputStream(connection.getInputStream());
				String response = IOUtils.toString(inputStream, "utf-8");
				inputStream.close();

				return GsonFactory.getGsonObject().fromJson(response, Notification.class);
			} else {
				connection.disconnect();
			}
		} catch (IOException e1) {
			// Reading failures surface as ResponseException here, unlike markAsRead, which uses
			// NetworkException.
			throw new ResponseException(e1);
		}

		// Reached only for a non-200 status; it returns an empty Notification instead of throwing.
		return new Notification();
	}

	/**
	 * This method will parse a HTTP response into a notification response
	 *
	 * @param notificationConnection
	 *          the HTTP response
	 * @return the notification response contained in the response
	 * @throws NetworkException
	 *           if an IO error occurs
	 */
	public static Notification parseNotification(final HttpURLConnection notificationConnection) throws NetworkException {
		// No status-code check happens here. A non-2xx response makes getInputStream throw
		// IOException, which becomes NetworkException.
		InputStream inputStream;
		try {
			inputStream = new BufferedInputStream(notificationConnection.getInputStream());
			String json = IOUtils.toString(inputStream, "utf-8");
			inputStream.close();

			return GsonFactory.getGsonObject().fromJson(json, Notification.class);
		} catch (IOException e1) {
			throw new NetworkException(e1);
		} finally {
			notificationConnection.disconnect();
		}
	}


	/**
	 * This method will parse a HTTP response and append notifications to another list, used in paging
	 *
	 * @param notificationListConnection
	 *          the HTTP response to parse
	 * @param notifications
	 *          the result list
	 * @return a result list with the parsed content appended
	 * @throws NetworkException
	 *           if no network is available or other IO errors occur
	 */
	public static Notification[] appendNotifications(final HttpURLConnection notificationListConnection,
	        final Notification[] notifications) throws NetworkException {
		// Paging helper that works the same way as the news version; the connection is
		// disconnected in finally.
		try {
			BufferedInputStream inputStream = new BufferedInputStream(notificationListConnection.getInputStream());
			String json = IOUtils.toString(inputStream, "utf-8");

			NotificationList response = GsonFactory.getGsonObject().fromJson(json, NotificationList.class);

			Notification[] results = response.getNotifications();

			// Append the current response items to the provided result list
			Notification[] combinedNotifications = new Notification[notifications.length + results.length];
			// notifications must be non-null, and existing entries stay first. For example, 5 held
			// entries plus 15 parsed entries give 20, with the new entries at indices 5 to 19.
			System.arraycopy(notifications, 0, combinedNotifications, 0, notifications.length);
			System.arraycopy(results, 0, combinedNotifications, notifications.length, results.length);

			return combinedNotifications;
		} catch (IOException e1) {
			throw new NetworkException(e1);
		} finally {
			notificationListConnection.disconnect();
		}
	}


	/**
	 * This method will parse a HTTP response into a NotificationList object
	 *
	 * @param notificationListConnection
	 *          the HTTP connection
	 * @return the notification list object
	 * @throws NetworkException
	 *           if an IO error occurs
	 */
	public static NotificationList parseNotificationList(final HttpURLConnection notificationListConnection) throws NetworkException {
		// Returns the whole list object rather than only the array, so the caller also gets the
		// other fields of the response.
		InputStream inputStream;
		try {
			inputStream = new BufferedInputStream(notificationListConnection.getInputStream());
			String json = IOUtils.toString(inputStream, "utf-8");
			inputStream.close();

			return GsonFactory.getGsonObject().fromJson(json, NotificationList.class);
		} catch (IOException e1) {
			throw new NetworkException(e1);
		} finally {
			notificationListConnection.disconnect();
		}
	}
}
