/*
 * X509 trust manager for the HTTPS branch of HttpRequestTask. Client and server chain checks go to
 * the platform's default trust manager, which the constructor loads once through
 * NullIssuerTrustManager's static loader. The list of accepted issuers is always reported as an
 * empty array.
 */
package com.solsatra.android2d.iap.utils;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class EmptyIssuerTrustManager implements X509TrustManager {
    private final X509TrustManager platformTrustManager;

    EmptyIssuerTrustManager(final HttpRequestTask httpRequestTask) throws GeneralSecurityException {
        this.platformTrustManager = NullIssuerTrustManager.loadPlatformTrustManager();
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
        // This returns an empty array where NullIssuerTrustManager returns null; the two classes
        // otherwise behave the same.
        return new X509Certificate[0];
    }
}
