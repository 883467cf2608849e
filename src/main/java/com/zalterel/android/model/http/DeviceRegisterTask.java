/*
 * Runs HttpUtils.registerDevice on whatever thread executes it. An IOException is logged and
 * swallowed, and the boolean result is dropped, so neither kind of failure reaches the code that
 * started the task.
 */
package com.zalterel.android.model.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;

final class DeviceRegisterTask implements Runnable
{
   final HttpURLConnection connection;
   final String deviceToken;

   DeviceRegisterTask(HttpURLConnection connection,
                      String deviceToken)
   {
      this.connection = connection;
      this.deviceToken = deviceToken;
   }

   @Override
   public final void run()
   {
      try
      {
         HttpUtils.registerDevice(connection, deviceToken);
      }
      catch (IOException e)
      {
         HttpUtils.logger.severe("Failed to register device: " + e.getMessage());
         HttpUtils.logger.info(Arrays.toString(e.getStackTrace()));
      }
   }
}
