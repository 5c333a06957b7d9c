/*
 * Adapts a java.net URLConnection to HttpConnection2, opening it from a URL string with both input
 * and output enabled. HTTP-only calls go to the HttpURLConnection view when the URL produced one.
 * For other schemes they do nothing or return fixed values, so callers can treat any URL the same
 * way. The request method and properties must be set before a stream or the response code is
 * requested, because those calls open the connection.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public final class HttpUrlConnection implements HttpConnection2 {

	private URLConnection urlConnection;
	private HttpURLConnection httpConnection;

	public HttpUrlConnection(String host, int mode) throws IOException {
		URL url = new URL(host);

		this.urlConnection = url.openConnection();
		if (this.urlConnection instanceof HttpURLConnection) {
			this.httpConnection = (HttpURLConnection) this.urlConnection;
			this.httpConnection.setRequestMethod("GET");
		}

		this.urlConnection.setDoInput(true);
		this.urlConnection.setDoOutput(true);
	}

	@Override
	public final void close() {
		if (httpConnection != null)
			httpConnection.disconnect();
	}

	@Override
	public final long getDate() {
		return urlConnection.getDate();
	}

	@Override
	public final int getHeaderFieldInt(final String s, final int n) {
		return urlConnection.getHeaderFieldInt(s, n);
	}

	@Override
	public final int getResponseCode() throws IOException {
		// A non-HTTP connection has no status line, so 200 is reported and callers carry on as if
		// the request succeeded.
		if (httpConnection != null)
			return httpConnection.getResponseCode();
		else
			return 200;
	}

	@Override
	public final InputStream getInputStream() throws IOException {
		return urlConnection.getInputStream();
	}

	@Override
	public final OutputStream getOutputStream() throws IOException {
		return urlConnection.getOutputStream();
	}

	@Override
	public final void setRequestMethod(final String s) throws ProtocolException {
		if (httpConnection != null)
			httpConnection.setRequestMethod(s);
	}

	@Override
	public final void setRequestProperty(final String s, final String s2) {
		urlConnection.setRequestProperty(s, s2);
	}
}
