/*
 * Opens a connection with Connector.open on its own thread, then loops to write queued outgoing
 * messages, while a ReaderThread fills recMessages for callers to take with pollReceived. Callers
 * queue bytes with send, start the work with connect and end it with disconnect. Both threads
 * report errors through the shared failed and ex fields. When the loop ends, cleanup closes the
 * streams and connection and empties both queues.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.net.ReadableConnection;

public final class ConnectionThread extends Thread
{

	private ReadableConnection connection = null;

	private InputStream inURI = null;

	private OutputStream outURI = null;

	public boolean disconnectRequested;

	public boolean failed = false;

	public Exception ex;

	protected Vector recMessages = new Vector();

	private Vector messages = new Vector();

	private String url;

	private boolean lengthPrefixed;

	private boolean connected;

	private ReaderThread reader;

	public ConnectionThread(String url, boolean flag)
	{
		this.url = url;
		// Length-prefixed framing is always disabled, whatever the flag says.
		lengthPrefixed = false;
	}

	private void cleanup()
	{
		if (reader != null)
			reader.running = false;
		try
		{
			if (inURI != null)
				inURI.close();
		}
		catch (Exception localException)
		{
		}
		try
		{
			if (outURI != null)
				outURI.close();
		}
		catch (Exception localException1)
		{
		}
		try
		{
			if (connection != null)
				connection.close();
		}
		catch (Exception localException2)
		{
		}
		inURI = null;
		outURI = null;
		connection = null;
		// Both queues are locked on the same Vector objects that send, pollReceived and
		// ReaderThread use, so clearing does not interleave with their adds and removes.
		synchronized (messages)
		{
			while (messages.size() > 0)
				messages.removeElementAt(0);
		}
		// Received messages not yet taken by pollReceived are discarded here.
		synchronized (recMessages)
		{
			while (recMessages.size() > 0)
				recMessages.removeElementAt(0);
		}
	}

	public final byte[] pollReceived()
	{
		byte abyte0[] = null;
		synchronized (recMessages)
		{
			if (recMessages.size() > 0)
			{
				abyte0 = (byte[]) recMessages.firstElement();
				recMessages.removeElementAt(0);
			}
		}
		return abyte0;
	}

	public final void connect()
	{
		if (connected)
			return;
		disconnectRequested = false;
		try
		{
			// run executes on the new thread, so connect returns before the connection is opened;
			// failed and ex show the outcome later.
			new Thread(this).start();
		}
		catch (Exception localException)
		{
		}
	}

	public final void disconnect()
	{
		disconnectRequested = true;
	}

	public final void send(byte[] message)
	{
		synchronized (messages)
		{
			messages.addElement(message);
		}
	}

	@Override
	public final void run()
	{
		connected = false;
		failed = false;
		try
		{
			// Any failure to open the connection or either stream sets failed, records the
			// exception if there is one, and returns, closing what was opened.
			connection = (ReadableConnection) android.support.v4.a.Connector.open(url);
			if (connection == null)
			{
				failed = true;
				return;
			}
		}
		catch (Exception e)
		{
			failed = true;
			ex = e;
			return;
		}
		outURI = null;
		try
		{
			outURI = connection.getOutputStream();
			if (outURI == null)
			{
				failed = true;
				cleanup();
				return;
			}
		}
		catch (Exception e)
		{
			failed = true;
			ex = e;
			cleanup();
			return;
		}
		inURI = null;
		try
		{
			inURI = connection.getInputStream();
			if (inURI == null)
			{
				failed = true;
				cleanup();
				return;
			}
		}
		catch (Exception e)
		{
			failed = true;
			ex = e;
			cleanup();
			return;
		}
		connected = true;
		// The reader gets this object both as owner and as error sink, so it writes failed and ex
		// here and checks disconnectRequested.
		reader = new ReaderThread(this, inURI, recMessages, lengthPrefixed, this);
		reader.start();
		// The loop ends when a requested disconnect finds the outgoing queue empty, when a write
		// fails, or when the reader stops at end of stream or on a read error.
		while (connected && reader.running)
		{
			byte[] bytes = null;
			synchronized (messages)
			{
				if (messages.size() > 0)
				{
					bytes = (byte[]) messages.firstElement();
					messages.removeElementAt(0);
				}
				else
				{
					// A disconnect only takes effect once the outgoing queue is empty, so messages
					// queued before it are still written.
					if (disconnectRequested)
						connected = false;
				}
			}
			if (bytes != null)
			{
				try
				{
					outURI.write(bytes);
				}
				catch (Exception e)
				{
					failed = true;
					ex = e;
					connected = false;
				}
			}
			try
			{
				// Each pass writes at most one message and then sleeps, so three queued messages
				// take about 900 ms to go out.
				sleep(300L);
			}
			catch (InterruptedException e)
			{
			}
		}
		connected = false;
		cleanup();
	}
}
