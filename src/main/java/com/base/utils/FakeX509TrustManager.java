/*
 * Sets up HTTPS for HttpsURLConnection. allowAllSSL installs a hostname verifier and an SSLContext
 * whose only trust manager is this class. Server chains are passed to the platform default
 * X509TrustManager, which is found once through TrustManagerFactory and then cached. Client chains
 * pass without checks, and no accepted issuers are reported.
 */
package com.base.utils;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that checks server certificates against the platform default trust store.
 * allowAllSSL makes it, with a hostname verifier that delegates to the platform default, the
 * default of HttpsURLConnection (which Fuel uses).
 */
public class FakeX509TrustManager implements X509TrustManager {
    /**
     * Created on the first allowAllSSL call and reused by later calls, so every SSLContext built
     * here gets the same trust-manager instance.
     */
    private static TrustManager[] trustManagers;
    private static final X509Certificate[] acceptedIssuers = new X509Certificate[]{};
    /**
     * Captured once, when the class is initialised and before allowAllSSL can replace the default,
     * so the installed verifier delegates to the earlier platform verifier rather than to itself.
     */
    private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Rejects a chain exactly as the platform default does, throwing CertificateException. If
        // no default manager can be found, an IllegalStateException escapes instead.
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    private static X509TrustManager defaultTrustManager;

    /**
     * Synchronized, so concurrent handshakes look up the default manager once and then share the
     * cached result.
     */
    private static synchronized X509TrustManager defaultTrustManager() {
        if (defaultTrustManager != null) {
            return defaultTrustManager;
        }
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's installed trusted CAs.
            factory.init((KeyStore) null);
            // Takes the first X509TrustManager the factory returns and ignores any other kind of
            // trust manager.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    defaultTrustManager = (X509TrustManager) tm;
                    return defaultTrustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Lookup failures become unchecked exceptions, because checkServerTrusted may throw
            // only CertificateException.
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // One shared empty array, never null, as the interface expects.
        return acceptedIssuers;
    }

    public static void allowAllSSL() {
        // The verifier is replaced before the SSLContext is built, so it stays installed even if
        // building the context fails below.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultHostnameVerifier.verify(hostname, session);
            }
        });
        SSLContext context = null;
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new FakeX509TrustManager()};
        }
        try {
            // If TLS is unavailable or init fails, context stays null and the default socket
            // factory is left unchanged.
            context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        if (context != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        }
    }
}
