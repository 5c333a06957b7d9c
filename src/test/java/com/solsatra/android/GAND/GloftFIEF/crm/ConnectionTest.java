package com.solsatra.android.GAND.GloftFIEF.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.net.HttpConnection2;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The socket message channel against a local server started for the run, which answers each
 * message in upper case; its length-prefixed reader; HTTP requests against a local echo server.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@Test
	public void messagesAreSentAndTheAnswersReceived() throws Exception {
		// Port 0 takes any free port. The server accepts one client and answers each read in upper
		// case until the stream ends.
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					InputStream in = client.getInputStream();
					byte[] buffer = new byte[256];
					// The thread ends quietly on any exception once the client disconnects.
					for (int n; (n = in.read(buffer)) > 0;)
						client.getOutputStream().write(new String(buffer, 0, n, "UTF-8").toUpperCase().getBytes("UTF-8"));
				} catch (Exception e) {
				}
			}).start();

			ConnectionThread channel = new ConnectionThread("socket://localhost:" + server.getLocalPort(), false);
			channel.connect();
			channel.send("hello".getBytes("UTF-8"));
			// Answers arrive on the channel's own thread, and up to 10 s are waited.
			CrmTest.waitFor(() -> channel.recMessages.size() > 0);
			assertEquals("HELLO", new String(channel.pollReceived(), "UTF-8"));
			channel.disconnect();
			assertFalse(channel.failed);
		}
	}

	@Test
	public void aLengthPrefixSplitAcrossChunksIsReadAndAMessageCutShortIsDropped() throws Exception {
		Vector queue = new Vector();
		// Port 1 is never connected, because the channel only serves as the reader's owner.
		ConnectionThread owner = new ConnectionThread("socket://localhost:1", true);
		// The first chunk ends after a prefix's first byte; the last message lacks 3 of its bytes.
		ReaderThread reader = new ReaderThread(owner, new SequenceInputStream(new ByteArrayInputStream(new byte[] {0}),
				new ByteArrayInputStream(new byte[] {2, 'h', 'i', 0, 5, 'c', 'u'})), queue, true, owner);
		// With running set, run() works on this thread and returns at the stream's end.
		reader.running = true;
		reader.run();
		assertEquals(1, queue.size());
		assertEquals("hi", new String((byte[]) queue.get(0), "UTF-8"));
	}

	@Test
	public void aPostSendsItsMultiByteTextWholeAndAnAnswerOfUnknownLengthIsReadFully() throws Exception {
		HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		echo.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// A length of 0 makes the server send the answer chunked, with no Content-Length.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		echo.start();
		try {
			String url = "http://localhost:" + echo.getAddress().getPort() + "/";
			HttpRequest http = new HttpRequest(false);
			http.setReadFully(true);
			// é takes two bytes in UTF-8, so the body has more bytes than characters, and the echo
			// must return every byte.
			http.execute(url, "name=\u00e9t\u00e9", 1);
			http.waitWhileInProgress();
			assertArrayEquals("name=\u00e9t\u00e9".getBytes(), http.responseData);
			// A header that the answer lacks gives the caller's default.
			HttpConnection2 connection = (HttpConnection2) android.support.v4.a.Connector.open(url);
			assertEquals(200, connection.getResponseCode());
			assertEquals(7, connection.getHeaderFieldInt("X-ETS-delay", 7));
			connection.close();
		} finally {
			echo.stop(0);
		}
	}
}
