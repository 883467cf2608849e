package com.zalterel.android.model.http;

import com.zalterel.android.model.exception.UploadCancelledException;

/**
 * Callbacks run on the upload thread, not the caller's thread.
 */
public interface UploadCallback
{
   /**
    * Called after each chunk has been written
    *
    * @param totalBytes the total amount of bytes to read
    * @param bytesRead  the amount of bytes read so far
    * @throws UploadCancelledException when the upload is cancelled
    */
   void onProgress(long totalBytes, long bytesRead) throws UploadCancelledException;

   /**
    * Called after the file has been written successfully
    */
   void onSuccess();

   /**
    * Called when anything fails
    *
    * @param e The Exception thrown
    */
   void onError(Exception e);
}
