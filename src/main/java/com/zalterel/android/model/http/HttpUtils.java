/*
 * Static helpers that write request bodies and read answers on connections opened by HttpClient.
 * They cover multipart uploads with progress callbacks, device registration as JSON, and form
 * posts for token requests. They also start background threads for registration, token revocation
 * and uploads. writeFilePart serves uploadFile and encodeForm serves postForm. Apart from
 * registerDevice, which configures its connection itself, callers must set up method and headers
 * beforehand.
 */
package com.zalterel.android.model.http;

import com.zalterel.android.model.exception.ApiException;
import com.zalterel.android.model.exception.ForbiddenException;
import com.zalterel.android.model.exception.UnauthorizedException;
import com.zalterel.android.model.exception.UploadCancelledException;
import com.zalterel.android.model.vo.GsonFactory;
import com.zalterel.android.model.vo.file.UriMetadata;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public final class HttpUtils
{
   /**
    * Package-visible so that the Runnable tasks log through the same logger.
    */
   static final Logger logger = Logger.getLogger("Zalterel");

   /**
    * Writes a part header through writer, then copies source to output, reporting progress after
    * each read. writer wraps output, so it is flushed before raw bytes go out; this keeps the
    * header ahead of the file content.
    */
   private static void writeFilePart(Writer writer,
                                     String boundary,
                                     UriMetadata metadata,
                                     InputStream source,
                                     OutputStream output,
                                     UploadCallback callback) throws UploadCancelledException, IOException
   {
      writer.append("--").append(boundary).append("\r\n");
      writer.append("Content-Disposition: form-data; name=\"").append("file")
              .append("\"; filename=\"")
              .append(metadata.getFileName())
              .append("\"").append("\r\n");
      // The type is guessed from the file name's extension; names with no known type fall back to
      // application/octet-stream.
      String type = URLConnection.guessContentTypeFromName(metadata.getFileName());
      writer.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n");
      writer.append("Content-Transfer-Encoding: binary").append("\r\n");
      writer.append("\r\n");
      writer.flush();

      // The buffer matches the file size when that size is between 1 and 409599 bytes; otherwise
      // it is 409600. For example, a 1000-byte file gets 1000 bytes, while a reported size of 0 or
      // a 1 MB file gets 409600.
      byte[] buffer = new byte[metadata.getFileSize() > 0 && metadata.getFileSize() < 409600
              ? (int) metadata.getFileSize()
              : 409600];
      int bytesRead;
      long totalRead = 0L;
      while ((bytesRead = source.read(buffer)) != -1)
      {
         // Checked only between reads, so a read that is blocked is not cut short by this test.
         if (Thread.currentThread().isInterrupted())
         {
            // Stop writing when the upload thread is interrupted; the upload fails rather than ending early.
            throw new InterruptedIOException("Upload of " + metadata.getFileName() + " was interrupted");
         }

         output.write(buffer, 0, bytesRead);
         totalRead += bytesRead;
         // May throw UploadCancelledException to abort; totalBytes is whatever getFileSize
         // reports, possibly zero.
         callback.onProgress(metadata.getFileSize(), totalRead);
      }
      output.flush();
      // Closed here after a full copy; uploadFile also closes it quietly in its finally block.
      source.close();

      // This CRLF ends the file part before the closing boundary.
      writer.append("\r\n");
      writer.flush();
   }

   /**
    * The body of an error answer; getErrorStream is null when the answer has none, which reads as
    * empty.
    */
   static String readErrorBody(HttpURLConnection conn) throws IOException
   {
      InputStream error = conn.getErrorStream();
      return error == null ? "" : IOUtils.toString(error);
   }

   /**
    * Replaces the default verifier for all HttpsURLConnections in the process with one that
    * forwards to the default verifier at the time of the call. Hostname checks therefore keep the
    * platform's behaviour.
    */
   public static void disableHostnameVerification()
   {
      HostnameVerifier verifier = new PlatformHostnameVerifier();
      HttpsURLConnection.setDefaultHostnameVerifier(verifier);
   }

   /**
    * Revokes the token by sending a DELETE request for the refresh token on a background thread.
    */
   public static void revokeAccessTokenAsync(String revokeUrl,
                                             HttpClient client)
   {
      // The refresh token is read when this method is called; for example, "base" and token "abc"
      // give "base/abc".
      String urlString = revokeUrl + "/" + client.refreshToken;
      Thread thread = new Thread(new TokenRevokeTask(client, urlString));
      thread.start();
   }

   /**
    * Register a device with the notifications service on a background thread.
    * The http response from the server is discarded.
    *
    * @param conn           The connection to send to the backend
    * @param deviceToken The device token to register
    */
   public static void registerDeviceAsync(HttpURLConnection conn, String deviceToken)
   {
      // Every call starts its own thread, and no thread is joined.
      Thread thread = new Thread(new DeviceRegisterTask(conn, deviceToken));
      thread.start();
   }

   /**
    * Upload a file asynchronously.
    */
   public static void uploadFileAsync(HttpURLConnection conn,
                                      String boundary,
                                      InputStream is,
                                      UriMetadata metadata,
                                      UploadCallback callback)
   {
      Thread uploadThread = new Thread(new UploadTask(conn, boundary, is, metadata, callback));
      uploadThread.start();
   }

   /**
    * Sets the method and headers itself, so conn should be freshly opened. Returns false for any
    * status other than 200, and disconnects in every case, including when an IOException
    * propagates.
    */
   public static boolean registerDevice(HttpURLConnection conn, String deviceToken) throws IOException
   {
      boolean success = true;
      conn.setDoOutput(true);
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json; charset=" + "utf-8".toUpperCase());
      try
      {
         conn.setRequestProperty("Accept", "application/json");
         conn.connect();

         JsonObject obj = new JsonObject();
         obj.addProperty("applicationName", "notifications-api");
         obj.addProperty("vendorName", "android");
         obj.addProperty("deviceToken", deviceToken);

         OutputStreamWriter urlWriter = new OutputStreamWriter(conn.getOutputStream());
         urlWriter.write(GsonFactory.getGsonObject().toJson(obj));
         urlWriter.flush();
         urlWriter.close();

         if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            success = false;
      }
      finally
      {
         conn.disconnect();
      }
      return success;
   }

   /**
    * Runs the whole upload on the calling thread and reports through the callback. A 200 calls
    * onSuccess and returns the response body; 401 or 403 calls onError and returns the error body;
    * any other code or any exception calls onError and returns "". The input stream is closed and
    * the connection disconnected in every case.
    */
   public static String uploadFile(HttpURLConnection conn,
                                   String boundary,
                                   InputStream is,
                                   UriMetadata metadata,
                                   UploadCallback callback)
   {
      OutputStream output = null;
      PrintWriter writer = null;
      try
      {
         conn.connect();
         output = conn.getOutputStream();
         // Text headers and raw file bytes share one output stream, so order holds only because
         // the writer is flushed before each raw write.
         writer = new PrintWriter(new OutputStreamWriter(output, "utf-8".toUpperCase()), true);

         String description = metadata.getFileName();
         String contentName = "description";
         // The first part is a text field named "description" whose value is the file name.
         writer.append("--").append(boundary).append("\r\n");
         writer.append("Content-Disposition: form-data; name=\"").append(contentName).append("\"").append("\r\n");
         writer.append("Content-Type: text/plain; charset=").append("utf-8".toUpperCase()).append("\r\n");
         writer.append("\r\n");
         writer.append(description).append("\r\n");
         writer.flush();

         writeFilePart(writer, boundary, metadata, is, output, callback);

         // The CRLF after the file part begins the closing boundary.
         writer.append("--").append(boundary).append("--").append("\r\n");
         // Closing ends the request body; getResponseCode then waits for the server's answer.
         writer.close();

         switch (conn.getResponseCode())
         {
            case HttpURLConnection.HTTP_OK:
               callback.onSuccess();
               return IOUtils.toString(conn.getInputStream());

            case HttpURLConnection.HTTP_UNAUTHORIZED:
               callback.onError(new UnauthorizedException());
               return readErrorBody(conn);

            case HttpURLConnection.HTTP_FORBIDDEN:
               callback.onError(new ForbiddenException());
               return readErrorBody(conn);

            default:
               callback.onError(new ApiException("Upload of " + metadata.getFileName() + " finished with code " + conn.getResponseCode() + " and will be treated as a failure"));
               break;
         }
      }
      catch (Exception e)
      {
         logger.severe("Uploading " + metadata.getFileName() + " failed with message: " + e.getMessage());
         // Every exception, including UploadCancelledException from onProgress and
         // InterruptedIOException, reaches the callback wrapped in an ApiException.
         callback.onError(new ApiException(e));
      }
      finally
      {
         IOUtils.closeQuietly(is);
         conn.disconnect();
      }

      return "";
   }

   /**
    * Writes the form-encoded body and returns the answer as UTF-8 text on a 200. Any other status
    * throws IOException without reading the error body. conn must already allow output, as
    * openBasicAuthConnection sets it to.
    */
   public static String postForm(HttpURLConnection conn, Map<String, String> arguments) throws IOException
   {
      PrintWriter pw = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "utf-8".toUpperCase()), true);
      pw.print(encodeForm(arguments));
      pw.flush();
      pw.close();

      int responseCode = conn.getResponseCode();
      if (responseCode == HttpURLConnection.HTTP_OK)
      {
         InputStream in = new BufferedInputStream(conn.getInputStream());
         return IOUtils.toString(in, "utf-8");
      }
      else
      {
         throw new IOException("Connection failed with response code " + responseCode);
      }
   }

   /**
    * Joins key=value pairs with "&", encoding values but not keys. The order follows the map's
    * iteration order; for example, grant_type mapped to "a b" gives "grant_type=a+b".
    */
   private static String encodeForm(Map<String, String> arguments) throws UnsupportedEncodingException
   {
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      for (String key : arguments.keySet())
      {
         if (first)
            first = false;
         else
            sb.append("&");

         sb.append(key).append("=").append(URLEncoder.encode(arguments.get(key), "utf-8".toUpperCase()));
      }
      return sb.toString();
   }
}
