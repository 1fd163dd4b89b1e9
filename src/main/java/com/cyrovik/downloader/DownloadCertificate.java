/*
 * An X509 trust manager for TLS that delegates to the platform PKIX trust manager built over the
 * Android CA store, and adds a per-instance map of certificates marked accepted or rejected.
 * checkServerTrusted first checks each certificate's validity dates and then asks the delegate. If
 * the delegate rejects the chain, the chain still passes when every certificate in it was marked
 * accepted through setAcceptedCertificates. Certificates must therefore be marked before the
 * instance is handed to an SSLContext and a handshake runs.
 */
package com.cyrovik.downloader;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class DownloadCertificate implements X509TrustManager {
  /**
   * Maps each certificate to its accepted flag; a false entry counts the same as no entry when a
   * chain is checked.
   */
  private ConcurrentHashMap<X509Certificate, Boolean> mAcceptedCertificates =
      new ConcurrentHashMap<X509Certificate, Boolean>();
  private X509TrustManager mTrustManager;

  public DownloadCertificate() throws IOException, KeyStoreException,
                                      NoSuchAlgorithmException, CertificateException {
    // Use both system and user certificates
    KeyStore caKeyStore = KeyStore.getInstance("AndroidCAStore");
    // Loading with null means the store is read without an input stream or password.
    caKeyStore.load(null);
    TrustManagerFactory factory = TrustManagerFactory.getInstance("PKIX");
    factory.init(caKeyStore);
    TrustManager[] trustManagers = factory.getTrustManagers();

    if (trustManagers != null) {
      for (TrustManager tm : trustManagers) {
        if (tm instanceof X509TrustManager) {
          mTrustManager = (X509TrustManager) tm;
          return;
        }
      }
    }

    // Reached only when the factory offers no X509TrustManager, and mTrustManager is then left
    // null.
    DownloadLogger.error("DownloadCertificate: init error");
  }

  /**
   * Returns the SHA-1 digest of the certificate's encoded form as lowercase hex, two digits per
   * byte (40 characters), or an empty string when encoding or hashing throws.
   */
  public static String getCertificateSHA1Fingerprint(X509Certificate cert) {
    try {
      byte[] encoded = cert.getEncoded();
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      byte[] bytes = digest.digest(encoded);

      StringBuilder sb = new StringBuilder();
      for (byte b : bytes) {
        // %02x pads and treats the byte as unsigned, so 0x0a becomes "0a" and -1 becomes "ff".
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException | CertificateEncodingException ignored) {
    }
    return "";
  }

  /**
   * A null or empty chain is never accepted; otherwise every certificate must map to true.
   */
  private boolean shouldAcceptCertificates(X509Certificate[] chain) {
    if ((chain == null) || (chain.length == 0)) {
      return false;
    }
    // Every certificate of the chain must be explicitly accepted
    for (X509Certificate cert : chain) {
      Boolean val = mAcceptedCertificates.get(cert);
      if ((val == null) || !val) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    mTrustManager.checkClientTrusted(chain, authType);
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
      throws CertificateException {
    // checkValidity throws for any expired or not-yet-valid certificate, so such a chain fails
    // even when all of it is marked accepted.
    for (X509Certificate cert : chain) {
      cert.checkValidity();
    }
    try {
      mTrustManager.checkServerTrusted(chain, authType);
    } catch (CertificateException e) {
      DownloadLogger.error("DownloadCertificate: checkServerTrusted " + e.getMessage());
      // Calling the delegate again rethrows its CertificateException so the handshake fails; when
      // the whole chain is accepted, the exception is swallowed and the chain is trusted.
      if (!shouldAcceptCertificates(chain)) {
        mTrustManager.checkServerTrusted(chain, authType);
      }
    }
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    // Returns the certificates marked accepted followed by the delegate's issuers; entries marked
    // false are skipped.
    ArrayList<X509Certificate> valid = new ArrayList<X509Certificate>(mAcceptedCertificates.size());
    ArrayList<X509Certificate> keys = Collections.list(mAcceptedCertificates.keys());
    for (X509Certificate cert : keys)  {
      Boolean val = mAcceptedCertificates.get(cert);
      if (val != null) {
        if (val) {
          valid.add(cert);
        }
      }
    }
    valid.addAll(Arrays.asList(mTrustManager.getAcceptedIssuers()));
    return valid.toArray(new X509Certificate[0]);
  }

  /**
   * Gives every certificate of the chain the same flag, overwriting any earlier flag; a null chain
   * changes nothing.
   */
  public void setAcceptedCertificates(X509Certificate[] chain, boolean isAccepted) {
    if (chain != null) {
      for (X509Certificate cert : chain) {
        DownloadLogger.trace("Accept certificate " + getCertificateSHA1Fingerprint(cert)
                             + ": " + String.valueOf(isAccepted));
        mAcceptedCertificates.put(cert, isAccepted);
      }
    }
  }
}
