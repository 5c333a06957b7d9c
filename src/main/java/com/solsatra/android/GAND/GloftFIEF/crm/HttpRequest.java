/*
 * Performs one HTTP GET, POST or DELETE at a time on a background thread and leaves the outcome in
 * public fields. execute waits for any earlier request, clears old results, builds the final URL
 * and starts a thread running run. run opens the connection, applies the queued request headers,
 * writes a POST body, follows a 302 by calling execute again, copies the registered response
 * headers and reads the body into responseData and result. Callers poll isInProgress or block in
 * waitWhileInProgress, then check failed, responseCode and exception. cancel closes the connection
 * and is also the normal teardown at the end of run, which is what clears inProgress after a
 * successful read.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HttpRequest implements Runnable {
    private Thread thread;
    private String url;
    private String query;
    private InputStream inputStream;
    private OutputStream outputStream;
    public String result;
    /**
     * Volatile because the worker thread clears it while callers read it without a lock in
     * waitWhileInProgress and isInProgress.
     */
    private volatile boolean inProgress;
    /**
     * Set by cancel and checked by run before connecting, before reading and before each chunk; it
     * stays true after a finished run until the next execute resets it.
     */
    private boolean cancelled;
    public long responseDate;
    public int responseCode;
    private HttpURLConnection connection;
    public byte[] responseData;
    private int method;
    /**
     * Set just before run hands a 302 to execute, so the finally block does not tear down the
     * follow-up request started on this same object; reset right after.
     */
    private boolean redirected;
    private boolean readFully;
    public boolean failed;
    public String responseMessage;
    /**
     * Holds the last exception seen, including ones caught while waiting or closing streams;
     * cleanup does not clear it.
     */
    public Exception exception;
    /**
     * Applied by the next run and then cleared, so headers must be added again before each
     * execute.
     */
    private Hashtable requestHeaders;
    /**
     * Names to copy from the next response into responseHeaders; emptied after each run that
     * reaches the header step.
     */
    private Vector responseHeaderNames;
    public Hashtable responseHeaders;
    private long startTime;
    private boolean usesFormPrefix;
    private String contentType;
    /**
     * Decimal hash code of this object, used to tag log lines and in toString.
     */
    private String requestId;

    public HttpRequest() {
        this(true);
    }

    /**
     * With usesFormPrefix false a POST body is the query as given; otherwise it is sent as b=
     * followed by the query.
     */
    public HttpRequest(boolean usesFormPrefix) {
        this.usesFormPrefix = usesFormPrefix;
        this.contentType = "application/x-www-form-urlencoded";
        this.requestId = new StringBuffer().append(this.hashCode()).toString();
    }

    /**
     * Polls every 50 ms because nothing in this class calls notify; an interrupt or other error is
     * kept in exception and polling goes on until inProgress turns false.
     */
    public void waitWhileInProgress() {
        while (this.inProgress) {
            try {
                synchronized (this) {
                    this.wait(50L);
                }
            }
            catch (Exception exception) {
                this.exception = exception;
            }
        }
    }

    // method: 0 = GET, 1 = POST, 2 = DELETE
    public final void execute(String url, String query, int method) {
        this.method = method;
        // A method outside 0 to 2 throws here, before any state is touched.
        String[] methodNames = new String[]{"GET", "POST", "DELETE"};
        GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: ").append(methodNames[method]).append(": url [").append(url).append("] [").append(query).append("] ").toString());
        this.startTime = GLLib.getCurrentTime();
        // Waiting and then cleanup make each object run one request at a time; cleanup cancels the
        // finished connection and clears the previous result.
        this.waitWhileInProgress();
        this.cleanup();
        this.inProgress = true;
        this.cancelled = false;
        // POST keeps the query apart so run can send it as the body; GET and DELETE append it to
        // the URL, and a null or empty query leaves the URL as is.
        if (method == 1) {
            this.url = url;
            this.query = query;
        } else if (query == null || "".equals(query)) {
            this.url = url;
        } else {
            if (url.indexOf("?") == -1 && query.indexOf("?") == -1) {
                query = new StringBuffer("?").append(query).toString();
            }
            String suffix = url.endsWith("?") || query.startsWith("?") || url.endsWith("&") || query.startsWith("&") ? query : new StringBuffer("&").append(query).toString();
            this.url = new StringBuffer().append(url).append(suffix).toString();
        }
        this.failed = false;
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Registers a header to capture from the next response; duplicates are ignored, and the table
     * is created here because run only stores into an existing one.
     */
    public final void addResponseHeader(String name) {
        if (this.responseHeaderNames == null) {
            this.responseHeaderNames = new Vector();
        }
        if (!this.responseHeaderNames.contains(name)) {
            this.responseHeaderNames.addElement(name);
        }
        if (this.responseHeaders == null) {
            this.responseHeaders = new Hashtable();
        }
    }

    /**
     * Synchronized and guarded by cancelled so closing happens once per request; each close step
     * stores its own failure and the remaining steps still run.
     */
    public final synchronized void cancel() {
        if (!this.cancelled) {
            this.cancelled = true;
            if (this.connection != null) {
                GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: cancel").toString());
                if (this.inputStream != null) {
                    try {
                        synchronized (this.connection) {
                            this.inputStream.close();
                        }
                    }
                    catch (Exception exception) {
                        this.exception = exception;
                    }
                }
                if (this.connection != null) {
                    try {
                        synchronized (this.connection) {
                            this.connection.disconnect();
                        }
                    }
                    catch (Exception exception) {
                        this.exception = exception;
                    }
                }
                if (this.outputStream != null) {
                    try {
                        synchronized (this.outputStream) {
                            this.outputStream.close();
                        }
                    }
                    catch (Exception exception) {
                        this.exception = exception;
                    }
                }
                this.outputStream = null;
            }
            // Clearing inProgress here is what releases waitWhileInProgress when a request ends
            // normally, since the success path of run never clears it itself.
            this.inputStream = null;
            this.connection = null;
            this.inProgress = false;
            this.thread = null;
        }
    }

    /**
     * responseCode, responseMessage, responseDate and exception are not reset and keep the
     * previous request's values until a new response arrives.
     */
    public final void cleanup() {
        this.cancel();
        this.failed = false;
        this.result = null;
        this.responseData = null;
        if (this.responseHeaders != null) {
            this.responseHeaders.clear();
        }
    }

    public final boolean isInProgress() {
        return this.inProgress;
    }

    public final void addRequestHeader(String name, String value) {
        if (this.requestHeaders == null) {
            this.requestHeaders = new Hashtable();
        }
        this.requestHeaders.put(name, value);
    }

    /**
     * When true, the body is kept only as raw bytes capped at Content-Length (when the response
     * gives one), and result stays null.
     */
    public final void setReadFully(boolean readFully) {
        this.readFully = readFully;
    }

    @Override
    public final void run() {
        // A missing URL, or a POST without a query, fails at once without connecting.
        if (this.url == null) {
            GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run: URL is null").toString());
            this.cancel();
            this.failed = true;
            this.inProgress = false;
        } else if (this.method == 1 && this.query == null) {
            GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run: Query is null").toString());
            this.cancel();
            this.failed = true;
            this.inProgress = false;
        } else {
            try {
                byte[] buffer;
                int totalRead;
                this.failed = false;
                GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run:connecting to [").append(this.url).append("]").toString());
                // A cancel that lands after execute but before connecting ends the run with failed
                // still false.
                if (this.cancelled) {
                    this.inProgress = false;
                    return;
                }
                String protocol = GLLib.getUrlProtocol(this.url);
                String host = GLLib.getUrlHost(this.url);
                String port = GLLib.getUrlPort(this.url);
                String file = GLLib.getUrlFile(this.url);
                // Without an explicit port, https uses 443 and any other protocol 80; a
                // non-numeric port makes parseInt throw into the catch block.
                if (port == null) {
                    port = "https".equals(protocol) ? "443" : "80";
                }
                this.connection = (HttpURLConnection)new URL(protocol, host, Integer.parseInt(port), file).openConnection();
                if (this.method == 1) {
                    this.connection.setDoOutput(true);
                } else {
                    this.connection.setDoOutput(false);
                }
                if (this.method == 2) {
                    this.connection.setRequestMethod("DELETE");
                }
                if (this.method == 1) {
                    this.connection.setRequestMethod("POST");
                } else if (this.method == 0) {
                    this.connection.setRequestMethod("GET");
                }
                String headerName = null;
                String headerValue = null;
                if (this.requestHeaders != null && this.requestHeaders.size() > 0) {
                    Enumeration enumeration = this.requestHeaders.keys();
                    while (enumeration.hasMoreElements()) {
                        headerName = (String)enumeration.nextElement();
                        headerValue = (String)this.requestHeaders.get(headerName);
                        this.connection.setRequestProperty(headerName, headerValue);
                        GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: Set header field ").append(headerName).append(":").append(headerValue).toString());
                    }
                    this.requestHeaders.clear();
                }
                if (this.method == 1) {
                    // Set after the custom headers, so it replaces any Content-Type added through
                    // addRequestHeader.
                    this.connection.setRequestProperty("Content-Type", this.contentType);
                    String body;
                    if (this.usesFormPrefix) {
                        body = new StringBuffer("b=").append(this.query).toString();
                    } else {
                        body = this.query;
                    }
                    // Content-Length and the write count the body's bytes, not its chars.
                    this.connection.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
                    this.outputStream = this.connection.getOutputStream();
                    // getBytes without a charset uses the platform default, the same call used for
                    // Content-Length, so the header and the written length agree.
                    byte[] bodyBytes = body.getBytes();
                    this.outputStream.write(bodyBytes, 0, bodyBytes.length);
                    this.outputStream.flush();
                }
                GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run: receive").toString());
                this.responseCode = this.connection.getResponseCode();
                this.responseMessage = this.connection.getResponseMessage();
                // getDate gives the Date header in milliseconds since the epoch, or 0 when the
                // response has none.
                this.responseDate = this.connection.getDate();
                // Only 302 is followed; other 3xx codes reach the failure branch below.
                if (this.responseCode == 302) {
                    // follow the redirect with the same query and method
                    this.inProgress = false;
                    // Clearing inProgress on the line above lets the execute call below, which
                    // runs on this worker thread, pass its waitWhileInProgress instead of waiting
                    // on itself.
                    this.redirected = true;
                    String location = this.connection.getHeaderField("Location");
                    this.execute(location, this.query, this.method);
                    return;
                }
                // Only registered names that the response actually carries are stored.
                if (this.responseHeaderNames != null && this.responseHeaderNames.size() > 0) {
                    for (int index = 0; index < this.responseHeaderNames.size(); ++index) {
                        String name = (String)this.responseHeaderNames.elementAt(index);
                        String value = this.connection.getHeaderField(name);
                        if (value == null) continue;
                        GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: Get header field ").append(name).append(":").append(value).toString());
                        this.responseHeaders.put(name, value);
                    }
                    this.responseHeaderNames.removeAllElements();
                }
                // Only 200 and 202 count as success; every other status, other 2xx codes included,
                // marks the request failed without reading the body.
                if (this.responseCode == 200 || this.responseCode == 202) {
                    if (this.cancelled) {
                        this.inProgress = false;
                        return;
                    }
                    // Taken under the same lock that cancel holds while closing this stream and
                    // disconnecting.
                    synchronized (this.connection) {
                        this.inputStream = this.connection.getInputStream();
                    }
                    Thread.yield();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // If Content-Length is missing or not positive, the whole body is kept.
                    int expectedLength = Integer.MAX_VALUE;
                    if (this.readFully) {
                        int contentLength = this.connection.getContentLength();
                        if (contentLength > 0) {
                            expectedLength = contentLength;
                        }
                    }
                    buffer = new byte[256];
                    int bytesRead = 0;
                    totalRead = 0;
                    while (bytesRead != -1) {
                        if (this.cancelled) {
                            this.inProgress = false;
                            return;
                        }
                        bytesRead = this.inputStream.read(buffer, 0, 256);
                        if (bytesRead == -1) {
                            break;
                        }
                        if (!this.readFully) {
                            stream.write(buffer, 0, bytesRead);
                            continue;
                        }
                        if (bytesRead <= 0) continue;
                        // In readFully mode a chunk that would take the total past expectedLength
                        // is neither written nor counted; with Content-Length 300, chunks of 256
                        // and 44 are kept for 300 and any later chunk is dropped.
                        if (totalRead + bytesRead > expectedLength) {
                            GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run: file size [ ").append(expectedLength).append(" ] is smaller than the file received [ ").append(totalRead + bytesRead).append(" ]").toString());
                            continue;
                        }
                        stream.write(buffer, 0, bytesRead);
                        totalRead += bytesRead;
                    }
                    if (this.readFully) {
                        if (expectedLength > 0) {
                            this.responseData = stream.toByteArray();
                        }
                        GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run: total bytes read: [").append(totalRead).append("]").toString());
                    } else {
                        GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run: received [").append(stream.toString()).append("]").toString());
                        GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run: total bytes read: [").append(stream.size()).append("]").toString());
                    }
                    if (!this.readFully) {
                        this.responseData = stream.toByteArray();
                        // Text mode decodes the whole body as UTF-8 into result, and responseData
                        // keeps the same bytes.
                        this.result = new String(this.responseData, "UTF-8");
                    }
                } else {
                    GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]:  Error: response code: ").append(this.responseCode).toString());
                    GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]:  Error: message: ").append(this.responseMessage).toString());
                    this.cancel();
                    this.failed = true;
                    this.inProgress = false;
                }
            }
            catch (Exception exception) {
                GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run: exception : ").append(exception.toString()).toString());
                // Any exception, from URL parsing to the read loop, ends the request as failed and
                // is kept in exception.
                this.failed = true;
                this.inProgress = false;
                this.exception = exception;
            }
            finally {
                GLLib.debugLog(new StringBuffer("HTTP:[").append(this.requestId).append("]: run: finally").toString());
                // cancel closes the streams and clears inProgress; after a redirect it is skipped
                // because execute has already started a new thread on this object.
                if (!this.redirected) {
                    this.cancel();
                }
                this.redirected = false;
            }
        }
    }

    @Override
    public final String toString() {
        // After a redirect the URL shown is the followed location.
        return new StringBuffer().append(this.requestId).append(": ").append(this.url).toString();
    }
}
