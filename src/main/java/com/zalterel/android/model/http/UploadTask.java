/*
 * Holds the arguments for HttpUtils.uploadFile and passes them through unchanged when run, so the
 * upload can happen on a separate thread, as uploadFileAsync arranges. Results reach the caller
 * only through the UploadCallback, and the returned response body is discarded.
 */
package com.zalterel.android.model.http;

import com.zalterel.android.model.vo.file.UriMetadata;

import java.io.InputStream;
import java.net.HttpURLConnection;

final class UploadTask implements Runnable
{
   final HttpURLConnection connection;
   final String boundary;
   final InputStream stream;
   final UriMetadata metadata;
   final UploadCallback callback;

   UploadTask(HttpURLConnection connection,
              String boundary,
              InputStream stream,
              UriMetadata metadata,
              UploadCallback callback)
   {
      this.connection = connection;
      this.boundary = boundary;
      this.stream = stream;
      this.metadata = metadata;
      this.callback = callback;
   }

   // This is the part that is actually run in its own thread
   @Override
   public final void run()
   {
      HttpUtils.uploadFile(connection, boundary, stream, metadata, callback);
   }
}
