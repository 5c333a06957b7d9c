/*
 * Base contract for connections that can provide an output stream.
 */
package app.net;

import java.io.IOException;
import java.io.OutputStream;

public interface WritableConnection extends ResourceHandle {

	public abstract OutputStream getOutputStream() throws IOException;
}
