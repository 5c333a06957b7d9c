/*
 * Extends the readable, writable, closable connection contract with HTTP operations: setting the
 * request method and headers, and reading the response code, date and integer headers.
 */
package app.net;

import java.io.IOException;
import java.net.ProtocolException;

public interface HttpConnection2 extends ReadableConnection {
	public abstract int getHeaderFieldInt(String name, int defaultValue);

	public abstract long getDate();

	public abstract void setRequestMethod(String method) throws ProtocolException;

	public abstract void setRequestProperty(String field, String newValue);

	public abstract int getResponseCode() throws IOException;
}
