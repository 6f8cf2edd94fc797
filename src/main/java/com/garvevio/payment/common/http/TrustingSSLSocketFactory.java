/*
 * Apache SSLSocketFactory whose sockets are built from its own TLS context, which validates peers
 * through PlatformTrustManager. create() makes one over an empty keystore of the default type and
 * returns null if any step throws, so callers must check the result. Both createSocket overrides
 * use that context's socket factory, and the four-argument one layers TLS over an already
 * connected socket.
 */
package com.garvevio.payment.common.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache socket factory whose sockets come from its own TLS context backed by PlatformTrustManager, not
 * from the superclass setup.
 */
public final class TrustingSSLSocketFactory
        extends SSLSocketFactory {
    /**
     * Field initializers run before the constructor body, so the context exists when init is
     * called; the NoSuchAlgorithmException that getInstance can throw is declared by the
     * constructor.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    private TrustingSSLSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);
        // No key managers and the default random source; only the trust manager is supplied.
        sslContext.init(null, new TrustManager[]{new PlatformTrustManager(this)}, null);
    }

    public static final SSLSocketFactory create() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty keystore, which is required before it can
            // be passed to the superclass.
            trustStore.load(null, null);
            return new TrustingSSLSocketFactory(trustStore);
        } catch (Exception e) {
        }
        return null;
    }


    public final Socket createSocket()
            throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
