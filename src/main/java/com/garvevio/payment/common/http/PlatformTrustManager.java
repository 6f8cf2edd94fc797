/*
 * X509TrustManager that forwards every client and server check, and the accepted-issuer list, to
 * the platform's default X509 trust manager. The constructor asks the default TrustManagerFactory
 * for its managers and keeps the first one that is an X509TrustManager. If there is none,
 * construction fails with KeyStoreException, so no instance exists without a delegate.
 */
package com.garvevio.payment.common.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager {
    private TrustingSSLSocketFactory owner;
    private final X509TrustManager platformTrustManager;

    PlatformTrustManager(TrustingSSLSocketFactory owner) throws NoSuchAlgorithmException, KeyStoreException {
        // Delegates certificate checks to the platform's default trust store
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust anchors.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        // Managers that are not X509TrustManager are skipped, and the first match is used.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        platformTrustManager = found;
    }

    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    public final X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
