/*
 * Hostname verifier that HttpRequestTask installs as the process-wide HTTPS default; it ignores
 * its constructor argument and passes every check to Apache's BrowserCompatHostnameVerifier.
 */
package com.solsatra.android2d.iap.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

final class CheckedHostnameVerifier implements HostnameVerifier {
    private final HostnameVerifier verifier = new BrowserCompatHostnameVerifier();

    CheckedHostnameVerifier(final HttpRequestTask httpRequestTask) {
    }

    @Override
    public final boolean verify(final String hostname, final SSLSession sslSession) {
        return this.verifier.verify(hostname, sslSession);
    }
}
