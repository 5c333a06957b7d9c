package android.support.v4.a;

import app.net.HttpUrlConnection;
import app.net.HttpsUrlConnection;
import app.net.SocketConnection;
import java.io.IOException;

/**
 * J2ME's Connector: b opens a URL for reading and writing, by its scheme.
 */
public final class a_2 {
    public static Object b(String url) throws IOException {
        if (url.startsWith("https:"))
            return new HttpsUrlConnection(url, 3);
        if (url.startsWith("http:"))
            return new HttpUrlConnection(url, 3);
        // socket://host:port
        return new SocketConnection(url);
    }
}
