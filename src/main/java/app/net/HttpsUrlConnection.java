/*
 * Wraps a URLConnection for an HTTPS URL behind HttpConnection2, after installing a TLS socket
 * factory built with the default key and trust managers. The factory goes into the static
 * HttpsURLConnection default, so it also applies to every HTTPS connection created later in the
 * process. HTTPS-specific calls are forwarded only when the URL yielded an HttpsURLConnection.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsUrlConnection implements HttpConnection2 {

	boolean trustAll = false;
	URLConnection urlConnection;
	HttpsURLConnection httpsConnection;

	public HttpsUrlConnection(String host, int mode) throws IOException {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// null selects the platform's default trust managers
			sslContext.init(null, null, new SecureRandom());
			// This runs before openConnection below because an HttpsURLConnection takes the
			// default factory when it is created.
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			// A failed TLS setup is only printed, and construction continues with whatever default
			// factory was already installed.
			e.printStackTrace();
		}

		URL url = new URL(host);

		this.urlConnection = url.openConnection();
		if (this.urlConnection instanceof HttpsURLConnection)
			this.httpsConnection = (HttpsURLConnection) this.urlConnection;

		this.urlConnection.setDoInput(true);
		this.urlConnection.setDoOutput(true);
	}

	@Override
	public void close() {
		if (httpsConnection != null)
			httpsConnection.disconnect();
	}

	@Override
	public long getDate() {
		return urlConnection.getDate();
	}

	@Override
	public int getHeaderFieldInt(String s, int n) {
		return urlConnection.getHeaderFieldInt(s, n);
	}

	@Override
	public int getResponseCode() throws IOException {
		// Any other connection type, such as plain HTTP, reports 200 without contacting the
		// server.
		if (httpsConnection != null)
			return httpsConnection.getResponseCode();
		else
			return 200;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return urlConnection.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return urlConnection.getOutputStream();
	}

	@Override
	public void setRequestMethod(String s) throws ProtocolException {
		if (httpsConnection != null)
			httpsConnection.setRequestMethod(s);
	}

	@Override
	public void setRequestProperty(String s, String s2) {
		urlConnection.setRequestProperty(s, s2);
	}
}
