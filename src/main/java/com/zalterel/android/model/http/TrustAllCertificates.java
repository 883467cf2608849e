/*
 * An X509TrustManager whose server check builds a new default TrustManagerFactory on every call
 * and delegates to the factory's first manager. Lookup failures are rethrown as
 * CertificateException. Nothing is cached between handshakes.
 */
package com.zalterel.android.model.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Server chains are checked by the platform's default trust manager; client chains are not
 * checked. The client field is kept but never read.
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
   public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
   {
      try
      {
         TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
         // A null KeyStore tells the factory to load the platform's default certificate store.
         factory.init((KeyStore) null);
         ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
      }
      catch (NoSuchAlgorithmException | KeyStoreException e)
      {
         throw new CertificateException(e);
      }
   }

   @Override
   public final X509Certificate[] getAcceptedIssuers()
   {
      // The empty array means no certificate authorities are offered to the peer.
      return new X509Certificate[0];
   }
}
