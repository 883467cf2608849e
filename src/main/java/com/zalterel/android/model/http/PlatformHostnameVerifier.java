package com.zalterel.android.model.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Every check goes to the default verifier captured when this object is created.
 */
final class PlatformHostnameVerifier implements HostnameVerifier
{
   /**
    * Read once per instance, so a default installed later with setDefaultHostnameVerifier does not
    * reach this object.
    */
   private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

   @Override
   public final boolean verify(String hostname, SSLSession session)
   {
      return platformVerifier.verify(hostname, session);
   }
}
