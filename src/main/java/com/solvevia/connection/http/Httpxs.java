/*
 * Builds the TLS pieces that Httpx.installSslGag installs on its shared client. socketFactory
 * initialises an SSLContext with the platform default X509 trust manager and no key managers, and
 * returns the factory together with that trust manager because OkHttp's sslSocketFactory takes
 * both. naiveHostnameVerifier hands each check to the default HttpsURLConnection verifier.
 */
package com.solvevia.connection.http;

import android.util.Pair;

import androidx.annotation.NonNull;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class Httpxs {

    final static class unsecured {

        static Pair<SSLSocketFactory, X509TrustManager> socketFactory() throws KeyManagementException, NoSuchAlgorithmException {
            SSLContext ssl = SSLContext.getInstance("SSL");
            X509TrustManager x509TrustManager = defaultTrustManager();
            ssl.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());

            return Pair.create(ssl.getSocketFactory(), x509TrustManager);
        }

        static HostnameVerifier naiveHostnameVerifier() {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Looks up the default verifier on every call, so a default changed later is
                    // picked up.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
        }

        @NonNull
        private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
            // Initialising with a null KeyStore makes the factory use the system's default trust
            // store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            try {
                factory.init((KeyStore) null);
            } catch (KeyStoreException e) {
                // Rewrapped so callers only handle the two checked exceptions socketFactory
                // declares.
                throw new KeyManagementException(e);
            }
            // Returns the first X509TrustManager the factory offers, or fails if none exists.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
            throw new KeyManagementException("No X509TrustManager available");
        }
    }
}
