package com.zalterel.android.model.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * No method here rejects a certificate chain; the client field is kept but never read.
 */
final class TrustAllCertificates implements X509TrustManager
{
   final HttpClient client;
   TrustAllCertificates(HttpClient client)
   {
      this.client = client;
   }

   @Override
   public final void checkClientTrusted(X509Certificate[] chain, String authType)
   {
   }

   @Override
   public final void checkServerTrusted(X509Certificate[] chain, String authType)
   {
   }

   @Override
   public final X509Certificate[] getAcceptedIssuers()
   {
      // An empty array, not null, as the X509TrustManager contract expects.
      return new X509Certificate[0];
   }
}
