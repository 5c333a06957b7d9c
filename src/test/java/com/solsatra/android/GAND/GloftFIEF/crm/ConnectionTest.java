package com.solsatra.android.GAND.GloftFIEF.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The socket message channel against a local server started for the run, which answers each
 * message in upper case.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@Test
	public void messagesAreSentAndTheAnswersReceived() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					InputStream in = client.getInputStream();
					byte[] buffer = new byte[256];
					for (int n; (n = in.read(buffer)) > 0;)
						client.getOutputStream().write(new String(buffer, 0, n, "UTF-8").toUpperCase().getBytes("UTF-8"));
				} catch (Exception e) {
				}
			}).start();

			ConnectionThread channel = new ConnectionThread("socket://localhost:" + server.getLocalPort(), false);
			channel.connect();
			channel.send("hello".getBytes("UTF-8"));
			CrmTest.waitFor(() -> channel.recMessages.size() > 0);
			assertEquals("HELLO", new String(channel.pollReceived(), "UTF-8"));
			channel.disconnect();
			assertFalse(channel.failed);
		}
	}
}
