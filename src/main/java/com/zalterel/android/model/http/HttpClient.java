/*
 * Sends authenticated JSON requests and holds the OAuth access and refresh tokens. get, post and
 * put open a connection through openAuthorizedConnection, which builds on openConnection for
 * timeouts and the User-Agent, and then pass it to checkResponse. On a 401, checkResponse calls
 * refreshAccessToken, which posts the refresh token with the client's basic credentials, hands the
 * answer to the SessionManager and stores the new token pair. It then throws
 * TokenRefreshedException so that the calling loop sends the request once more. The two token
 * fields are shared by every thread that uses the client.
 */
package com.zalterel.android.model.http;

import com.zalterel.android.model.session.SessionManager;
import com.zalterel.android.model.exception.NotFoundException;
import com.zalterel.android.model.exception.NotLoggedInException;
import com.zalterel.android.model.exception.ResponseException;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.user.ApplicationUser;
import com.zalterel.android.model.vo.user.LoginResponse;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.jose4j.base64url.Base64;

public final class HttpClient
{
   private static final Logger logger = Logger.getLogger("Zalterel");

   private ApiConfig config;
   private SessionManager sessionManager;

   /**
    * Public, and replaced by refreshAccessToken. HttpUtils.revokeAccessTokenAsync reads
    * refreshToken from here.
    */
   public String accessToken;
   public String refreshToken;
   /**
    * Built on first use by getSslContext and reused afterwards; it stays null if building it
    * failed.
    */
   private SSLContext sslContext;

   public HttpClient(ApiConfig config,
                    SessionManager sessionManager)
   {
      this.config = config;
      this.sessionManager = sessionManager;
   }

   public final String getUserAgent()
   {
      // A build value of "9999" appears as "development" in the agent string.
      String build = this.config.getProperty("application.build");
      Object[] args = {this.config.getProperty("application.version"),
                       "9999".equals(build) ? "development" : build,
                       this.config.getProperty("device.brand"),
                       this.config.getProperty("device.model"),
                       this.config.getProperty("device.version"),
                       this.config.getProperty("device.sdk")};
      // For example, version "2.1", build "57", brand "B", model "M", device version "10" and sdk
      // "29" give "StudyspaceAndroid/2.1 (Build/57; B; M) Android/10 (API level 29)".
      return String.format("StudyspaceAndroid/%s (Build/%s; %s; %s) Android/%s (API level %s)", args);
   }

   /**
    * Retries once after a token refresh; a 401 whose refresh fails, or a second 401 after it,
    * surfaces as NotLoggedInException, so the loop stops there.
    */
   public final HttpURLConnection get(String url) throws NotFoundException,
           NotLoggedInException, ResponseException
   {
      // The update step runs only when the body ends without returning or throwing, which happens
      // only after the TokenRefreshedException catch. So refreshed becomes true exactly when a
      // resend follows.
      for (boolean refreshed = false; ; refreshed = true)
      {
         try
         {
            HttpURLConnection conn = openAuthorizedConnection(url);
            // No setRequestMethod is needed because GET is HttpURLConnection's default method.
            conn.setRequestProperty("Accept", "application/json");
            return checkResponse(conn);
         }
         catch (TokenRefreshedException ignored)
         {
            // The refreshed token was refused too.
            if (refreshed)
               throw new NotLoggedInException();
            logger.info("The access token was refreshed, re-issuing the GET request to " + url);
         }
         catch (IOException e)
         {
            // IOExceptions from opening the connection or reading the status are wrapped.
            // NotFoundException and NotLoggedInException pass through unchanged.
            throw new ResponseException(e);
         }
      }
   }

   public final HttpURLConnection post(String url, JsonObject data) throws NotFoundException,
           NotLoggedInException, ResponseException
   {
      for (boolean refreshed = false; ; refreshed = true)
      {
         try
         {
            // sendJson opens a fresh connection on each pass, so the body is written again with
            // whatever Bearer token is current.
            return checkResponse(sendJson("POST", url, data));
         }
         catch (TokenRefreshedException ignored)
         {
            // The refreshed token was refused too.
            if (refreshed)
               throw new NotLoggedInException();
            logger.info("The access token was refreshed, re-issuing the POST request to " + url);
         }
         catch (IOException e)
         {
            throw new ResponseException(e);
         }
      }
   }

   public final HttpURLConnection put(String url, JsonObject data) throws NotFoundException,
           NotLoggedInException, ResponseException
   {
      for (boolean refreshed = false; ; refreshed = true)
      {
         try
         {
            // Same flow as post; only the method name sent differs.
            return checkResponse(sendJson("PUT", url, data));
         }
         catch (TokenRefreshedException ignored)
         {
            // The refreshed token was refused too.
            if (refreshed)
               throw new NotLoggedInException();
            logger.info("The access token was refreshed, re-issuing the PUT request to " + url);
         }
         catch (IOException e)
         {
            throw new ResponseException(e);
         }
      }
   }

   /**
    * Writes data as JSON and returns without reading the response. The request completes only when
    * checkResponse asks for the status code.
    */
   private HttpURLConnection sendJson(String method,
                                      String url,
                                      JsonObject data) throws IOException
   {
      HttpURLConnection conn = openAuthorizedConnection(url);
      conn.setRequestMethod(method);
      conn.setUseCaches(false);
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setRequestProperty("Content-Type",
                              "application/json; charset=" + "utf-8".toUpperCase());
      conn.setRequestProperty("Accept", "application/json");

      OutputStreamWriter urlWriter = new OutputStreamWriter(conn.getOutputStream());
      urlWriter.write(GsonFactory.getGsonObject().toJson(data));
      urlWriter.flush();
      // Closing the writer ends the request body; the connection stays usable for reading the
      // response.
      urlWriter.close();
      return conn;
   }

   /**
    * Turns status codes into control flow: 404 throws NotFoundException, 401 refreshes and then
    * throws TokenRefreshedException, and every other code returns the connection. Other 4xx and
    * 5xx codes are only logged.
    */
   private HttpURLConnection checkResponse(HttpURLConnection conn) throws NotFoundException,
           NotLoggedInException, TokenRefreshedException, IOException
   {
      if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
      {
         logger.info("404 returned from the server. " + conn.getURL().toString());
         // Disconnected here because the caller never receives this connection.
         conn.disconnect();
         throw new NotFoundException();
      }
      else if (conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
      {
         logger.info("The access token needs to be refreshed (HTTP 401). Detected calling " + conn.getURL().toString());
         conn.disconnect();
         try
         {
            // Passes the stored token: when another thread refreshed it after this request was
            // sent, the refresh is done again.
            refreshAccessToken(accessToken);
         }
         catch (IOException e)
         {
            logger.info("Could not refresh the access token: " + e.getMessage());
            throw new NotLoggedInException();
         }

         // Reached both when the refresh succeeded and when it was skipped because another thread
         // had already replaced the token. In either case the request should be sent again with
         // the current token.
         throw new TokenRefreshedException();
      }
      else
      {
         logger.info("Got response code: " + conn.getResponseCode() + " for url " + conn.getURL().toString());
         // The connection is still returned for these codes, so callers must check getResponseCode
         // themselves.
         if (conn.getResponseCode() >= 400 && conn.getResponseCode() < 600)
         {
            // readErrorBody reads the error stream to its end before the caller gets the
            // connection.
            logger.severe("HTTP error " + conn.getResponseCode() + ": " + HttpUtils.readErrorBody(conn));
         }

         return conn;
      }
   }

   /**
    * Passing null trust managers to SSLContext.init makes the context use the platform's default
    * key and trust managers.
    */
   private SSLContext getSslContext()
   {
      if (sslContext == null)
      {
         final TrustManager[] platformTrustManagers = null;
         try
         {
            // If either exception is thrown, the field stays null, and the next call tries to
            // build the context again.
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, platformTrustManagers, new SecureRandom());
         }
         catch (NoSuchAlgorithmException e)
         {
            logger.warning("NoSuchAlgorithmException: " + e.getMessage());
            logger.info(Arrays.toString(e.getStackTrace()));
         }
         catch (KeyManagementException e)
         {
            logger.warning("KeyManagementException: " + e.getMessage());
            logger.info(Arrays.toString(e.getStackTrace()));
         }
      }

      return sslContext;
   }

   /**
    * Synchronized so parallel 401s refresh one at a time; a caller whose token is no longer the
    * stored one returns early.
    */
   private synchronized void refreshAccessToken(String accessToken) throws IOException
   {
      // With no access token stored there is nothing to refresh; checkResponse reports it as
      // NotLoggedInException.
      if (accessToken == null)
         throw new IOException("No access token stored");
      // For example, two requests sent with token T both get a 401. The first refresh stores T2,
      // so the second call compares T with T2, returns, and its request is resent with T2.
      if (!accessToken.equals(this.accessToken))
      {
         logger.info("Skipping request to refresh access token because it is not in use anymore");
         return;
      }

      logger.info("Refreshing access token");
      Map<String, String> arguments = new HashMap<String, String>();
      arguments.put("grant_type", this.config.getProperty("grant.type.refresh"));
      arguments.put("redirect_uri", "http://localhost/");
      arguments.put("refresh_token", this.refreshToken);

      // Use a new connection with basic authentication (username/password)
      HttpURLConnection conn = openBasicAuthConnection(
              config.getLoginUrl(),
              this.config.getProperty("client.id"),
              this.config.getProperty("client.password")
      );

      // postForm throws IOException for any status other than 200; checkResponse turns that into
      // NotLoggedInException.
      String response = HttpUtils.postForm(conn, arguments);
      LoginResponse loginData = GsonFactory.getGsonObject().fromJson(response, LoginResponse.class);
      // The new tokens are read back from the user built by the session manager, not directly from
      // loginData.
      ApplicationUser user = sessionManager.finalizeLogin(
              loginData,
              "",
              config.getProperty("url.login.base"),
              config.getProperty("client.id")
      );

      // Written while the lock is held, so a thread that waits on the lock finds these values when
      // its own comparison runs.
      this.accessToken = user.getAccessToken();
      this.refreshToken = user.getRefreshToken();
      logger.info("New access token received");
      logger.info("New refresh token received");
   }

   public final HttpURLConnection openAuthorizedConnection(String url) throws IOException
   {
      HttpURLConnection conn = openConnection(url);
      conn.setRequestProperty("Authorization", "Bearer " + this.accessToken);
      return conn;
   }

   /**
    * Gives every connection a 30 s read timeout, a 10 s connect timeout and the User-Agent. Only
    * https URLs can receive the debug socket factory.
    */
   public final HttpURLConnection openConnection(String urlAsString) throws IOException
   {
      HttpURLConnection conn;
      // A malformed URL throws MalformedURLException, which is an IOException.
      URL url = new URL(urlAsString);
      if ("https".equals(url.getProtocol()))
      {
         conn = (HttpsURLConnection) url.openConnection();
         // In debug mode the socket factory comes from getSslContext, whose context is built on
         // the default managers.
         if (config.debug)
         {
            logger.info("Debug mode enabled, using unsafe SSL context");
            ((HttpsURLConnection) conn).setSSLSocketFactory(getSslContext().getSocketFactory());
         }
      }
      else
      {
         conn = (HttpURLConnection) url.openConnection();
      }

      conn.setReadTimeout(30000);
      conn.setConnectTimeout(10000);
      conn.setRequestProperty("User-Agent", getUserAgent());
      return conn;
   }

   /**
    * Prepares a form POST carrying HTTP Basic credentials, with "user:password" Base64-encoded.
    * For example, user "a" and password "b" give "Basic YTpi".
    */
   public final HttpURLConnection openBasicAuthConnection(String urlAsString,
                                                          String username,
                                                          String password) throws IOException
   {
      HttpURLConnection conn = openConnection(urlAsString);
      conn.setRequestMethod("POST");
      conn.setUseCaches(false);
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

      String auth = username + ":" + password;
      // getBytes uses the platform's default charset.
      String encoded = Base64.encode(auth.getBytes());
      conn.setRequestProperty("Authorization", "Basic " + encoded);
      conn.setRequestProperty("Accept", "application/json");
      return conn;
   }

   /**
    * Opens an HttpURLConnection for multipart file upload.
    * Completing the upload and reading the response is up to the caller. See HttpUtils.uploadFile.
    *
    * @param urlString  The URL to upload to
    * @param boundary   The multipart boundary
    * @return The HttpURLConnection for the upload stream
    * @throws IOException If the opening of the connection fails
    */
   public final HttpURLConnection openMultipartConnection(String urlString,
                                                          String boundary) throws IOException
   {
      // Uses the same settings as a POST but replaces the 30 s read timeout from openConnection.
      // The chunk size equals the largest buffer that writeFilePart uses.
      HttpURLConnection conn = openAuthorizedConnection(urlString);
      conn.setRequestMethod("POST");
      conn.setUseCaches(false);
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setRequestProperty("Content-Type",
                              "multipart/form-data; boundary=" + boundary);

      // Stream the request body in chunks instead of buffering all of it in memory
      conn.setChunkedStreamingMode(409600);

      // Read timeout of 5 minutes for uploads
      conn.setReadTimeout(300000);
      return conn;
   }
}
