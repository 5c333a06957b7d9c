package app.net;

import java.io.IOException;

/**
 * J2ME's Connection: anything opened that holds a resource until it is closed.
 */
public interface ResourceHandle {
	/**
	 * Releases what was opened. Failures while releasing surface as IOException.
	 */
	public abstract void close() throws IOException;
}
