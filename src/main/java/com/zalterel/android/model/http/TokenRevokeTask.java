/*
 * Sends a body-less DELETE to a revoke URL over a connection from HttpClient.openConnection, which
 * carries timeouts and the User-Agent but no Bearer header. The outcome is only logged; every
 * exception is caught, and an opened connection is always disconnected.
 * HttpUtils.revokeAccessTokenAsync runs it on its own thread.
 */
package com.zalterel.android.model.http;

import java.net.HttpURLConnection;
import java.util.Arrays;

final class TokenRevokeTask implements Runnable
{

   final HttpClient targetClient;
   final String url;

   TokenRevokeTask(HttpClient targetClient, String url)
   {
      this.targetClient = targetClient;
      this.url = url;
   }

   @Override
   public final void run()
   {
      HttpURLConnection conn = null;
      try
      {
         conn = targetClient.openConnection(url);
         conn.setRequestMethod("DELETE");
         conn.setUseCaches(false);
         conn.setRequestProperty("Accept", "application/json");

         // Asking for the status code is what sends the request.
         if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
         {
            HttpUtils.logger.warning("Access token correctly revoked");
         }
         else
         {
            HttpUtils.logger.warning("Error revoking access token, got code " + conn.getResponseCode());
         }
      }
      catch (Exception e)
      {
         HttpUtils.logger.warning("Error revoking access token, exception thrown: " + e.getMessage());
         HttpUtils.logger.info(Arrays.toString(e.getStackTrace()));
      }
      finally
      {
         // conn is still null if openConnection threw.
         if (conn != null)
         {
            conn.disconnect();
         }
      }
   }
}
