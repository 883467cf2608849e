/*
 * Single entry point for the app's REST calls. It builds endpoint URLs from templates in the
 * loaded properties and sends them through one authorized HTTP client. Responses are then turned
 * into model objects by static parsers, or judged by their status codes. The session store is
 * shared with the HTTP client and supplies the signed-in user, whose UUID goes into most URLs, so
 * that user must be present before those methods run. Access and refresh tokens reach the HTTP
 * client separately, through setUser.
 */
package com.zalterel.android.model;

import com.zalterel.android.model.assignment.AssignmentParser;
import com.zalterel.android.model.exception.NetworkException;
import com.zalterel.android.model.exception.NotFoundException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.exception.ResponseException;
import com.zalterel.android.model.http.ApiConfig;
import com.zalterel.android.model.http.HttpClient;
import com.zalterel.android.model.http.HttpUtils;
import com.zalterel.android.model.news.NewsParser;
import com.zalterel.android.model.notification.NotificationApi;
import com.zalterel.android.model.session.SessionManager;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.assignment.Assignment;
import com.zalterel.android.model.vo.assignment.AssignmentFileUploadResponseItem;
import com.zalterel.android.model.vo.assignment.AssignmentReply;
import com.zalterel.android.model.vo.news.NewsItem;
import com.zalterel.android.model.vo.notification.Notification;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.Institution;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class ApiClient {
    public static final Logger LOGGER = Logger.getLogger("Zalterel");

    public HttpClient httpClient;
    private NewsParser newsClient;
    private NotificationApi notificationClient;
    private AssignmentParser assignmentClient;
    /**
     * Holds the signed-in user and the list of institutions that findInstitution scans.
     */
    public SessionManager institutionStore;
    public ApiConfig config;

    public ApiClient(Properties properties) {
        this.config = new ApiConfig(properties);

        if (this.config.debug) {
            HttpUtils.disableHostnameVerification();
        }

        this.newsClient = new NewsParser();
        this.notificationClient = new NotificationApi();
        this.assignmentClient = new AssignmentParser();
        // The session store is created before the HTTP client because the client is given it
        // together with the config.
        this.institutionStore = new SessionManager();
        this.httpClient = new HttpClient(this.config, this.institutionStore);
    }

    public final Assignment getAssignment(String assignmentId, String institutionUuid) throws NotFoundException, NetworkException, NotLoggedInException, ResponseException {
        LOGGER.info("Retrieving assignment with id " + assignmentId + " on institution with UUID " + institutionUuid);
        // url.assignment is filled positionally with the API base, institution UUID, user UUID and
        // assignment id, so the template's placeholders must follow that order.
        return AssignmentParser.parseAssignment(this.httpClient.get(
                this.config.formatProperty("url.assignment", this.config.getProperty("url.api.base"), institutionUuid,
                        this.institutionStore.user.getUuid(), assignmentId)
        ));
    }

    public final NewsItem getNewsItem(String newsItemUuid, Institution institution) throws NotFoundException, NetworkException, NotLoggedInException, ResponseException {
        LOGGER.info("Retrieving news item with UUID " + newsItemUuid + " for institution with UUID " + institution.getUuid() + " and role " + institution.getRole());
        // The institution's role is an extra path argument ahead of the news item UUID;
        // getGenericNewsItem builds its URL without a role.
        return NewsParser.parseNewsItem(this.httpClient.get(
                this.config.formatProperty("url.news.one", this.config.getProperty("url.api.base"), institution.getUuid(),
                        this.institutionStore.user.getUuid(), institution.getRole(), newsItemUuid)
        ));
    }

    public final Notification markNotificationRead(String notificationUuid) throws NotFoundException, NetworkException, NotLoggedInException, ResponseException {
        LOGGER.info("Marking notification with UUID " + notificationUuid + " as read");
        // Unlike the other calls, this URL comes from a config helper given the notification and
        // user UUIDs, and the client is handed to NotificationApi rather than called here.
        return NotificationApi.markAsRead(this.httpClient, this.config.getNotificationUrl(notificationUuid, this.institutionStore.user.getUuid()));
    }

    public final HttpURLConnection submitReply(Assignment assignment, List<AssignmentFileUploadResponseItem> attached, String institutionUuid) throws NotFoundException, NotLoggedInException, ResponseException {
        String url = this.config.formatProperty("url.assignments.replies", this.config.getProperty("url.api.base"), institutionUuid,
                this.institutionStore.user.getUuid(), String.valueOf(assignment.getId()));
        // The body takes the form {attachments: [{id, filename}, ...], comment: "", submittedBy:
        // userUuid}. An empty list still sends an empty attachments array.
        final JsonArray attachmentArray = new JsonArray();

        for (AssignmentFileUploadResponseItem item : attached) {
            final JsonObject attachment = new JsonObject();
            attachment.addProperty("id", item.getId());
            attachment.addProperty("filename", item.getName());
            attachmentArray.add(attachment);
        }

        final JsonObject params = new JsonObject();
        params.add("attachments", attachmentArray);
        params.addProperty("comment", "");
        params.addProperty("submittedBy", this.institutionStore.user.getUuid());

        // The connection is returned without its response code being read and without being
        // disconnected; both are left to the caller.
        return this.httpClient.post(url, params);
    }

    public final void setUser(ApplicationUser user) {
        // Only the tokens are copied. The session store's user is left unchanged, so URL-building
        // methods keep using whatever user it already holds.
        this.httpClient.accessToken = user.getAccessToken();
        this.httpClient.refreshToken = user.getRefreshToken();
    }

    public final boolean updateReplyAttachments(final Assignment assignment, final AssignmentReply reply, final List<AssignmentFileUploadResponseItem> attached, final String institutionUuid) throws NotFoundException, NotLoggedInException, ResponseException {
        String query = this.config.formatProperty("url.assignments.reply.attachments",
                this.config.getProperty("url.api.base"),
                institutionUuid,
                this.institutionStore.user.getUuid(),
                String.valueOf(assignment.getId()),
                String.valueOf(reply.getId()));

        // Sends one POST per uploaded file and stops at the first response that is not 201 or
        // whose code cannot be read, returning false with the earlier attachments already sent.
        // For example, with three files and a 400 on the second, the first is attached and the
        // third is never sent. An empty list sends nothing and returns true.
        for (final AssignmentFileUploadResponseItem uploadedFile : attached) {
            final JsonObject attachmentJson = new JsonObject();
            attachmentJson.addProperty("id", uploadedFile.getId());
            attachmentJson.addProperty("filename", uploadedFile.getName());
            final HttpURLConnection connection = this.httpClient.post(query, attachmentJson);
            try {
                if (connection.getResponseCode() != 201) {
                    LOGGER.severe("Failed to update assignment reply. HTTP code: " + connection.getResponseCode());
                    return false;
                }
            } catch (IOException exception) {
                LOGGER.severe("Could not read response code: " + exception.getMessage());
                return false;
            } finally {
                // Runs on the early returns as well, so every opened connection is disconnected.
                connection.disconnect();
            }
        }

        return true;
    }

    public final NewsItem getGenericNewsItem(String newsItemUuid, String institutionUuid) throws NotFoundException, NetworkException, NotLoggedInException, ResponseException {
        LOGGER.info("Retrieving news item with UUID " + newsItemUuid + " for institution with UUID " + institutionUuid);
        return NewsParser.parseNewsItem(
                this.httpClient.get(this.config.formatProperty("url.news.one.generic", this.config.getProperty("url.api.base"),
                        institutionUuid, this.institutionStore.user.getUuid(), newsItemUuid))
        );
    }

    public final HttpURLConnection openConnection(String query) throws IOException {
        return this.httpClient.openAuthorizedConnection(query);
    }

    public final Institution findInstitution(String uuid) {
        // Linear scan by exact UUID match: the first match wins, and null is returned when nothing
        // matches.
        for (Institution institution : this.institutionStore.institutions) {
            if (institution.getUuid().equals(uuid)) {
                return institution;
            }
        }

        return null;
    }

    public final String getFlurryApiKey() {
        return this.config.getProperty("flurry.apiKey");
    }

    public final boolean sendFeedback(String message, String email) throws NotFoundException, NotLoggedInException, ResponseException {
        final String feedbackUrl = this.config.formatProperty("url.feedback", this.config.getProperty("url.api.base"));
        final JsonObject params = new JsonObject();
        params.addProperty("appName", "mobile");
        params.addProperty("message", message);

        // An empty email leaves the contactEmail field out of the body altogether.
        if (!email.isEmpty()) {
            params.addProperty("contactEmail", email);
        }

        final JsonObject metadata = new JsonObject();
        // The primary institution is looked up again for each of these three fields.
        metadata.addProperty("institution", this.getPrimaryInstitution().getName());
        metadata.addProperty("institutionUUID", this.getPrimaryInstitution().getUuid());
        metadata.addProperty("role", this.getPrimaryInstitution().getRole());
        metadata.addProperty("device", this.httpClient.getUserAgent());
        final JsonTreeWriter metadataWriter = new JsonTreeWriter();
        // Gson writes the metadata object into a JsonTreeWriter, whose get() returns the resulting
        // tree, which is attached under metadata.
        GsonFactory.getGsonObject().toJson(metadata, metadata.getClass(), metadataWriter);
        params.add("metadata", metadataWriter.get());

        final HttpURLConnection connection = this.httpClient.post(feedbackUrl, params);

        try {
            // Only 200 counts as sent. Any other code is logged, and the method then returns false
            // after the finally block has disconnected.
            if (connection.getResponseCode() != 200) {
                LOGGER.severe("Failed to send feedback (HTTP code " + connection.getResponseCode() + ")");
            } else {
                return true;
            }
        } catch (IOException exception) {
            LOGGER.severe("Could not read response code: " + exception.getMessage());
            return false;
        } finally {
            connection.disconnect();
        }
        return false;
    }

    public final Institution getPrimaryInstitution() {
        // Resolves the user's primary institution UUID through findInstitution, so the result is
        // null when that UUID is not among the stored institutions.
        return this.findInstitution(this.institutionStore.user.getPrimaryInstitutionUuid());
    }

    public final boolean isDebugEnvironment() {
        // Only the exact value debug matches; a missing env property compares as false.
        return "debug".equals(this.config.getProperty("env"));
    }

    /**
     * Set through the config's clear.data flag; a missing value parses as false.
     */
    public final boolean shouldClearData() {
        return Boolean.parseBoolean(this.config.getProperty("clear.data"));
    }
}
