/*
 * Runs one HTTP or HTTPS request at a time on a background thread and reports the body or a status
 * code to an HttpRequest callback. sendRequest waits for any earlier request to finish and builds
 * the final URL from the base, the query string and HttpRequest.textMode. It then schedules a
 * TimeoutTask and starts a thread that executes run. run opens a plain or secure connection,
 * optionally through an HTTP proxy, and adds device, account and app headers. It then reads the
 * status and body and calls onResponse or onError. The inProgress, failed and response fields are
 * shared between the caller and the worker, and IapManager.feedEtag carries over between requests.
 */
package com.solsatra.android2d.iap.utils;

import android.os.Build;
import android.text.TextUtils;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.GAND.GloftFIEF.ScreenFacade;
import com.solsatra.android2d.iap.IapManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

public final class HttpRequestTask implements Runnable {
    /**
     * This array is indexed by mode. mode is set to 0 in the constructor and nowhere else, so
     * every request uses GET.
     */
    private static String[] httpMethods;
    private String acceptEncoding;
    private HttpRequest callback;
    private InputStream inputStream;
    /**
     * Set by sendRequest before the worker starts and cleared when run ends or cancel is called;
     * sendRequest polls it so that only one request runs at a time.
     */
    boolean inProgress;
    /**
     * Cleared at the start of each request and set on any status other than 200 or 201, or on any
     * caught exception, so callers can check it once inProgress is false.
     */
    public boolean failed;
    private boolean keepAlive;
    private int mode;
    private OutputStream outputStream;
    /**
     * Holds the body of the last successful request only; failed requests leave the earlier value
     * in place, including 429 and 403 error bodies.
     */
    public String response;
    private HttpURLConnection plainConnection;
    private HttpsURLConnection secureConnection;
    private Thread thread;
    /**
     * Created in sendRequest; run calls stop on it at every exit, so run started before any
     * sendRequest would throw NullPointerException there.
     */
    private TimeoutTask timeoutTimer;
    /**
     * The complete URL with the query string and text-mode flag appended, written by sendRequest
     * before the worker thread reads it.
     */
    private String url;

    static {
        HttpRequestTask.httpMethods = new String[] { "GET", "POST", "PUT" };
    }

    /**
     * Stores the callback and settings, then replaces the process-wide HTTPS defaults. The earlier
     * field assignments are overwritten by the constructor arguments.
     */
    public HttpRequestTask(final HttpRequest callback, final boolean keepAlive, final String acceptEncoding) {
        this.callback = null;
        this.timeoutTimer = null;
        this.mode = 0;
        this.acceptEncoding = "";
        this.thread = null;
        this.plainConnection = null;
        this.secureConnection = null;
        this.inputStream = null;
        this.outputStream = null;
        this.inProgress = false;
        this.failed = false;
        this.callback = callback;
        this.keepAlive = keepAlive;
        this.acceptEncoding = acceptEncoding;
        // Any SSL setup exception is swallowed, so construction never fails and the previous HTTPS
        // defaults stay in effect.
        try {
            this.setupSslDefaults();
        }
        catch (Exception ex) {
        }
    }

    /**
     * These are static defaults of HttpsURLConnection, so they apply to every HTTPS connection the
     * process opens afterwards, not only this task's. The secure branch of run overwrites them
     * again on each request.
     */
    private void setupSslDefaults() throws GeneralSecurityException {
        final TrustManager[] array = { new NullIssuerTrustManager(this) };
        final SSLContext instance = SSLContext.getInstance("TLS");
        // An explicit SecureRandom is passed here, whereas run passes null and lets SSLContext
        // choose its default source.
        instance.init(null, array, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(instance.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier(new CheckedHostnameVerifier(this));
    }

    /**
     * Only resets fields; it does not disconnect or interrupt a running worker. With thread
     * nulled, the next sendRequest skips its join.
     */
    public final void cancel() {
        this.inputStream = null;
        this.thread = null;
        this.inProgress = false;
    }

    public final boolean isInProgress() {
        return this.inProgress;
    }

    @Override
    public final void run() {
        // This is a substring test on the whole URL. No occurrence of "https" runs this plain
        // block and returns; any occurrence falls through to the secure block below.
        if (this.url.indexOf("https") == -1) {
            try {
                this.failed = false;
                final RequestResult result = HttpRequest.getResult();
                // Turns off connection reuse process-wide through the system property, whatever
                // keepAlive was passed to the constructor.
                System.setProperty("http.keepAlive", "false");
                final URL url = new URL(this.url);
                InetAddress byName;
                InetSocketAddress inetSocketAddress;
                Proxy proxy;
                // The proxy is used only when HttpRequest.getResult reports success and
                // AndroidHelper.useProxy agrees; the result's message is resolved as the host and
                // its code is used as the port.
                if (result.success && AndroidHelper.useProxy()) {
                    byName = InetAddress.getByName(result.message);
                    inetSocketAddress = new InetSocketAddress(byName, result.code);
                    proxy = new Proxy(Proxy.Type.HTTP, inetSocketAddress);
                    this.plainConnection = (HttpURLConnection)url.openConnection(proxy);
                }
                else {
                    this.plainConnection = (HttpURLConnection)url.openConnection();
                }
                this.plainConnection.setRequestMethod(HttpRequestTask.httpMethods[this.mode]);
                this.plainConnection.setDoInput(true);
                this.plainConnection.setRequestProperty("Connection", "close");
                // A user agent set in IapManager wins; null or empty falls back to DeviceInfo,
                // after prepareDeviceInfo, which run calls before every DeviceInfo getter.
                if (IapManager.userAgent == null || IapManager.userAgent.equals("")) {
                    HttpRequest.prepareDeviceInfo();
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerUserAgent), DeviceInfo.getUserAgent());
                }
                else {
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerUserAgent), IapManager.userAgent);
                }
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerBuildModel), Build.MODEL);
                HttpRequest.prepareDeviceInfo();
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerSubno), DeviceInfo.getSubscriberNo());
                // The flavor gates the device identifiers: IMEI is sent unless the flavor is 2 and
                // HDIDFV unless it is 0, so flavor 1 sends both.
                if (IapManager.getFlavor() != 2) {
                    HttpRequest.prepareDeviceInfo();
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerIMEI), DeviceInfo.getImei());
                }
                if (IapManager.getFlavor() != 0) {
                    HttpRequest.prepareDeviceInfo();
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerHDIDFV), DeviceInfo.getHdidfv());
                }
                // In line mode the subscriber number goes out twice more, as LineID and MSISDN,
                // plus the D header when it is non-null.
                if (AndroidHelper.isLineEnabled()) {
                    if (AndroidHelper.getDHeader() != null) {
                        this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerD), AndroidHelper.getDHeader());
                    }
                    HttpRequest.prepareDeviceInfo();
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerLineID), DeviceInfo.getSubscriberNo());
                    HttpRequest.prepareDeviceInfo();
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerMSISDN), DeviceInfo.getSubscriberNo());
                }
                String credential = ScreenFacade.getScreenValueZ();
                // An empty value or the literal "null:null" in any case is sent as an empty header
                // rather than omitted.
                if (TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")) {
                    credential = "";
                }
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerCredential), credential);
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerFedClientID), ScreenFacade.getScreenValueY());
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerFederationDC), ScreenFacade.getScreenValueX());
                HttpRequest.prepareDeviceInfo();
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerSimOperator), DeviceInfo.getSimOperator());
                HttpRequest.prepareDeviceInfo();
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerSimOperatorName), DeviceInfo.getSimOperatorName());
                HttpRequest.prepareDeviceInfo();
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerSimCountryIso), DeviceInfo.getSimCountryIso());
                HttpRequest.prepareDeviceInfo();
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerNetworkOperator), DeviceInfo.getNetworkOperator());
                HttpRequest.prepareDeviceInfo();
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerNetworkOperatorName), DeviceInfo.getNetworkOperatorName());
                HttpRequest.prepareDeviceInfo();
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerNetworkCountryIso), DeviceInfo.getNetworkCountryIso());
                HttpRequest.prepareDeviceInfo();
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerNetworkRoaming), new StringBuilder().append(DeviceInfo.getNetworkRoaming()).toString());
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerTime), "1");
                String string = AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameGGI));
                // A missing GGI property is sent as "0".
                if (string == null) {
                    string = "0";
                }
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerGGI), string);
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerPurchaseID), PrefsStore.getPurchaseIdOrNull());
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerAccept), IapManager.contentType);
                this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerIfNoneMatch), IapManager.feedEtag);
                // In this plain branch only defaultEnabled adds the app headers; the secure branch
                // also accepts crmMode and sends XApp and the Amazon user id as well.
                if (IapManager.defaultEnabled) {
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerXAppVersion), IapManager.getCarrierId());
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerXAppProductId), AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameProductId)));
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerXAppNounce), this.callback.getNonce());
                }
                // An empty acceptEncoding means no encoding header is sent here and the body is
                // later read as plain text.
                if (!this.acceptEncoding.equalsIgnoreCase("")) {
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerAcceptEncoding), this.acceptEncoding);
                }
                final String accountName = IapManager.getAccountName();
                // Uses the same empty and "null:null" filter as the credential, but a filtered
                // account name leaves the header out entirely.
                if (!TextUtils.isEmpty(accountName) && !accountName.equalsIgnoreCase("null:null")) {
                    this.plainConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerGLAnonCredentials), accountName);
                }
                // Remember the server's ETag for the next If-None-Match header
                final String headerField = this.plainConnection.getHeaderField(AndroidHelper.getString(R.string.k_headerEtag));
                // The getHeaderField call just above connects and sends the request, so every
                // request property must already be set. A null result keeps the stored ETag.
                if (headerField != null) {
                    IapManager.feedEtag = headerField;
                }
                if (IapManager.defaultEnabled) {
                    // setInAppHash receives null when the response lacks that header.
                    this.callback.setInAppHash(this.plainConnection.getHeaderField(AndroidHelper.getString(R.string.k_headerXInAppHash)));
                }
                // Only 200 and 201 count as success. 429, 403 and 304 reach the callback through
                // onError, and 429 and 403 also pass the error-stream text to onResponse. Any
                // other status, for example 500, ends with failed set and no callback.
                if (this.plainConnection.getResponseCode() != 200 && this.plainConnection.getResponseCode() != 201) {
                    if (this.plainConnection.getResponseCode() == 429 || this.plainConnection.getResponseCode() == 403 || this.plainConnection.getResponseCode() == 304) {
                        this.callback.onError(this.plainConnection.getResponseCode());
                        if (this.plainConnection.getResponseCode() != 304) {
                            final String fully = AndroidHelper.readFully(this.plainConnection.getErrorStream());
                            this.callback.onResponse(fully);
                        }
                    }
                    // This error exit does its own cleanup and stops the timer, because the return
                    // skips the shared cleanup at the end of the branch.
                    this.cancel();
                    this.failed = true;
                    this.inProgress = false;
                    this.timeoutTimer.stop();
                    return;
                }
                synchronized (this.plainConnection) {
                    this.inputStream = this.plainConnection.getInputStream();
                }
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Copies the body in 16-byte chunks until read returns -1; each pass writes only
                // the n bytes actually read.
                final byte[] b = new byte[16];
                int n = 0;
                while (n != -1) {
                    n = this.inputStream.read(b, 0, 16);
                    if (n != -1) {
                        byteArrayOutputStream.write(b, 0, n);
                    }
                }
                if (this.acceptEncoding.equalsIgnoreCase("")) {
                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    this.response = byteArrayOutputStream.toString();
                }
                else {
                    // With a non-empty acceptEncoding, the raw bytes go through Connector.gunzip
                    // instead of the default-charset conversion.
                    this.response = android.support.v4.a.Connector.gunzip(byteArrayOutputStream.toByteArray());
                }
                this.callback.onResponse(this.response);
            }
            catch (SocketException ex) {
                // SocketException and UnknownHostException, including an unresolvable proxy host,
                // report -2 through onError. Any other exception, for example a malformed URL,
                // only sets failed and never reaches the callback.
                this.failed = true;
                this.inProgress = false;
                this.callback.onError(-2);
            }
            catch (UnknownHostException ex2) {
                this.failed = true;
                this.inProgress = false;
                this.callback.onError(-2);
            }
            catch (Exception ex3) {
                this.failed = true;
                this.inProgress = false;
            }
            // Shared cleanup after success or a caught exception; the return keeps the secure
            // block below from running.
            this.cancel();
            this.inProgress = false;
            this.timeoutTimer.stop();
            return;
        }
        // The secure branch reinstalls the process-wide HTTPS defaults for this request, using an
        // EmptyIssuerTrustManager and a plain BrowserCompatHostnameVerifier in place of what the
        // constructor set.
        try {
            this.failed = false;
            final SSLContext instance = SSLContext.getInstance("TLS");
            // A null SecureRandom lets SSLContext pick its default randomness source.
            instance.init(null, new TrustManager[] { new EmptyIssuerTrustManager(this) }, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(instance.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new BrowserCompatHostnameVerifier());
            // From here on the branch mirrors the plain one step by step; only the app-header
            // block around crmMode differs.
            final RequestResult result2 = HttpRequest.getResult();
            System.setProperty("http.keepAlive", "false");
            final URL url2 = new URL(this.url);
            InetAddress byName2;
            InetSocketAddress inetSocketAddress2;
            Proxy proxy2;
            if (result2.success && AndroidHelper.useProxy()) {
                byName2 = InetAddress.getByName(result2.message);
                inetSocketAddress2 = new InetSocketAddress(byName2, result2.code);
                proxy2 = new Proxy(Proxy.Type.HTTP, inetSocketAddress2);
                this.secureConnection = (HttpsURLConnection)url2.openConnection(proxy2);
            }
            else {
                this.secureConnection = (HttpsURLConnection)url2.openConnection();
            }
            this.secureConnection.setRequestMethod(HttpRequestTask.httpMethods[this.mode]);
            this.secureConnection.setDoInput(true);
            this.secureConnection.setRequestProperty("Connection", "close");
            if (IapManager.userAgent == null || IapManager.userAgent.equals("")) {
                HttpRequest.prepareDeviceInfo();
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerUserAgent), DeviceInfo.getUserAgent());
            }
            else {
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerUserAgent), IapManager.userAgent);
            }
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerBuildModel), Build.MODEL);
            HttpRequest.prepareDeviceInfo();
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerSubno), DeviceInfo.getSubscriberNo());
            if (IapManager.getFlavor() != 2) {
                HttpRequest.prepareDeviceInfo();
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerIMEI), DeviceInfo.getImei());
            }
            if (IapManager.getFlavor() != 0) {
                HttpRequest.prepareDeviceInfo();
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerHDIDFV), DeviceInfo.getHdidfv());
            }
            if (AndroidHelper.isLineEnabled()) {
                if (AndroidHelper.getDHeader() != null) {
                    this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerD), AndroidHelper.getDHeader());
                }
                HttpRequest.prepareDeviceInfo();
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerLineID), DeviceInfo.getSubscriberNo());
                HttpRequest.prepareDeviceInfo();
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerMSISDN), DeviceInfo.getSubscriberNo());
            }
            String credential = ScreenFacade.getScreenValueZ();
            if (TextUtils.isEmpty(credential) || credential.equalsIgnoreCase("null:null")) {
                credential = "";
            }
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerCredential), credential);
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerFedClientID), ScreenFacade.getScreenValueY());
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerFederationDC), ScreenFacade.getScreenValueX());
            HttpRequest.prepareDeviceInfo();
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerSimOperator), DeviceInfo.getSimOperator());
            HttpRequest.prepareDeviceInfo();
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerSimOperatorName), DeviceInfo.getSimOperatorName());
            HttpRequest.prepareDeviceInfo();
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerSimCountryIso), DeviceInfo.getSimCountryIso());
            HttpRequest.prepareDeviceInfo();
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerNetworkOperator), DeviceInfo.getNetworkOperator());
            HttpRequest.prepareDeviceInfo();
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerNetworkOperatorName), DeviceInfo.getNetworkOperatorName());
            HttpRequest.prepareDeviceInfo();
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerNetworkCountryIso), DeviceInfo.getNetworkCountryIso());
            HttpRequest.prepareDeviceInfo();
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerNetworkRoaming), new StringBuilder().append(DeviceInfo.getNetworkRoaming()).toString());
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerTime), "1");
            String string2 = AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameGGI));
            if (string2 == null) {
                string2 = "0";
            }
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerGGI), string2);
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerPurchaseID), PrefsStore.getPurchaseIdOrNull());
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerAccept), IapManager.contentType);
            this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerIfNoneMatch), IapManager.feedEtag);
            // Unlike the plain branch, crmMode alone is enough here, and two more headers, XApp
            // and the Amazon user id, are added.
            if (IapManager.crmMode || IapManager.defaultEnabled) {
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerXApp), IapManager.getGameCodeIgp());
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerXAppVersion), IapManager.getCarrierId());
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerXAppProductId), AndroidHelper.getJadProperty(AndroidHelper.getString(R.string.k_getJADGameProductId)));
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerXAppNounce), this.callback.getNonce());
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerXAmazonUserId), PrefsStore.getAmazonUserId());
            }
            if (!this.acceptEncoding.equalsIgnoreCase("")) {
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerAcceptEncoding), this.acceptEncoding);
            }
            final String accountName2 = IapManager.getAccountName();
            if (!TextUtils.isEmpty(accountName2) && !accountName2.equalsIgnoreCase("null:null")) {
                this.secureConnection.setRequestProperty(AndroidHelper.getString(R.string.k_headerGLAnonCredentials), accountName2);
            }
            // Remember the server's ETag for the next If-None-Match header
            final String headerField2 = this.secureConnection.getHeaderField(AndroidHelper.getString(R.string.k_headerEtag));
            if (headerField2 != null) {
                IapManager.feedEtag = headerField2;
            }
            // The in-app hash is also read under crmMode, matching the wider header condition
            // above.
            if (IapManager.crmMode || IapManager.defaultEnabled) {
                this.callback.setInAppHash(this.secureConnection.getHeaderField(AndroidHelper.getString(R.string.k_headerXInAppHash)));
            }
            // Status handling matches the plain branch: 200 and 201 succeed, 429 and 403 send a
            // code and body, 304 sends the code only, and anything else sends nothing.
            if (this.secureConnection.getResponseCode() != 200 && this.secureConnection.getResponseCode() != 201) {
                if (this.secureConnection.getResponseCode() == 429 || this.secureConnection.getResponseCode() == 403 || this.secureConnection.getResponseCode() == 304) {
                    this.callback.onError(this.secureConnection.getResponseCode());
                    if (this.secureConnection.getResponseCode() != 304) {
                        final String fully2 = AndroidHelper.readFully(this.secureConnection.getErrorStream());
                        this.callback.onResponse(fully2);
                    }
                }
                this.cancel();
                this.failed = true;
                this.inProgress = false;
                this.timeoutTimer.stop();
                return;
            }
            synchronized (this.secureConnection) {
                this.inputStream = this.secureConnection.getInputStream();
            }
            final ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            final byte[] b2 = new byte[16];
            int n2 = 0;
            while (n2 != -1) {
                n2 = this.inputStream.read(b2, 0, 16);
                if (n2 != -1) {
                    byteArrayOutputStream2.write(b2, 0, n2);
                }
            }
            if (this.acceptEncoding.equalsIgnoreCase("")) {
                this.response = byteArrayOutputStream2.toString();
            }
            else {
                this.response = android.support.v4.a.Connector.gunzip(byteArrayOutputStream2.toByteArray());
            }
            // The callback receives the decoded body before the final cleanup below clears
            // inProgress.
            this.callback.onResponse(this.response);
            final String[] split = this.response.split("\n");
        }
        catch (SocketException ex4) {
            // As in the plain branch, only socket and host-resolution failures report -2; SSL
            // handshake or certificate failures fall to the generic catch and only set failed.
            this.failed = true;
            this.inProgress = false;
            this.callback.onError(-2);
        }
        catch (UnknownHostException ex5) {
            this.failed = true;
            this.inProgress = false;
            this.callback.onError(-2);
        }
        catch (Exception ex6) {
            this.failed = true;
            this.inProgress = false;
        }
        // Final cleanup for the secure branch, reached after success or any caught exception.
        this.cancel();
        this.inProgress = false;
        this.timeoutTimer.stop();
    }

    /**
     * Blocks the caller until no request is in progress, then starts a new worker thread. str is
     * appended verbatim as the query string.
     */
    public final void sendRequest(final String url, final String str) {
        // Wait for a running request, dropping it once it has taken longer than a minute
        while (this.inProgress) {
            try {
                // startTime comes from the callback; for example, 61,000 ms elapsed exceeds the
                // 60,000 ms limit, so cancel clears inProgress and the loop ends on its next test.
                if (System.currentTimeMillis() - this.callback.startTime > 60000L) {
                    this.cancel();
                }
                // wait requires holding this object's monitor; nothing shown calls notify, so each
                // pass just pauses for up to 50 ms.
                synchronized (this) {
                    this.wait(50L);
                }
            }
            catch (Exception ex) {
            }
        }
        // Claimed before the worker starts, so another caller's sendRequest waits in the loop
        // above.
        this.inProgress = true;
        if (url.indexOf("?") != -1) {
            this.url = url + "&" + str;
        }
        else {
            this.url = url + "?" + str;
        }
        if (HttpRequest.textMode.equals("TextHtml") || HttpRequest.textMode.equals("texthtml") || HttpRequest.textMode.equals("TEXTHTML")) {
            this.url += "&texthtml=1";
        }
        else if (HttpRequest.textMode.equals("TextPlain") || HttpRequest.textMode.equals("textplain") || HttpRequest.textMode.equals("TEXTPLAIN")) {
            this.url += "&textplain=1";
        }
        // Waits for the previous worker thread to end before a new one is started; after cancel,
        // thread is null and the join is skipped.
        if (this.thread != null) {
            try {
                this.thread.join();
            }
            catch (Exception ex2) {}
        }
        (this.timeoutTimer = new TimeoutTask()).schedule(60000L, this);
        // The timer above is scheduled for 60,000 ms with this task, the same limit the wait loop
        // uses. failed is cleared before the worker starts so pollers do not see the previous
        // outcome.
        this.failed = false;
        (this.thread = new Thread(this)).start();
    }
}
