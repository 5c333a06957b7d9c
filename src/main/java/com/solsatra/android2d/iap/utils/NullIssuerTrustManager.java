/*
 * X509 trust manager whose client and server chain checks are handed to the platform's default
 * trust manager, and whose static loader EmptyIssuerTrustManager also uses. The constructor
 * ignores its argument and throws GeneralSecurityException when no X509 manager can be obtained.
 */
package com.solsatra.android2d.iap.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class NullIssuerTrustManager implements X509TrustManager {
    private final X509TrustManager platformTrustManager;

    NullIssuerTrustManager(final HttpRequestTask httpRequestTask) throws GeneralSecurityException {
        this.platformTrustManager = loadPlatformTrustManager();
    }

    // Returns the system's trust manager backed by the default trust store
    static X509TrustManager loadPlatformTrustManager() throws GeneralSecurityException {
        // Initialising with a null KeyStore makes the factory use the system's default trust
        // anchors.
        final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // The factory can return several managers; the first X509 one is returned, and a
        // KeyStoreException is thrown if there is none.
        for (final TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        this.platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        this.platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Reports null for accepted issuers, where EmptyIssuerTrustManager returns an empty array.
        return null;
    }
}
