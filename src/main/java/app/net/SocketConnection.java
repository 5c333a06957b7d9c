package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection implements ReadableConnection {

	Socket socket;

	public SocketConnection(String host) throws IOException {

		int hostStart = host.indexOf("://") + 3;

		// If "://" is missing, indexOf returns -1 and hostStart becomes 2. If there is no port,
		// the last colon is the scheme's, hostStart is past portStart - 1, and substring throws. A
		// non-numeric port makes parseInt throw.
		int portStart = host.lastIndexOf(":") + 1;

		String hostName = host.substring(hostStart, portStart - 1);

		int port = Integer.parseInt(host.substring(portStart));

		this.socket = new Socket(hostName, port);
	}

	@Override
	public void close() throws IOException {
		this.socket.close();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return this.socket.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return this.socket.getOutputStream();
	}
}
