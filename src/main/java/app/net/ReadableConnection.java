/*
 * Adds input-stream access to a closable, writable connection.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;

public interface ReadableConnection extends ResourceHandle, WritableConnection {
	public abstract InputStream getInputStream() throws IOException;
}
