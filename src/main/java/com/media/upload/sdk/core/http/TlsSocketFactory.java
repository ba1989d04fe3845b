/*
 * Supplies TLS sockets to the Apache client from its own SSLContext. That context checks server
 * certificates against the platform's default trusted authorities, not against the key store
 * passed in.
 */
package com.media.upload.sdk.core.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

    /**
     * SSLContext.getInstance can throw NoSuchAlgorithmException, so every constructor must declare
     * it. The context is not usable until the constructor calls init.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        // server certificates are checked against the platform's trusted CAs
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);

        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over a socket that is already open, using sslContext instead of the parent's
        // own setup.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

}
