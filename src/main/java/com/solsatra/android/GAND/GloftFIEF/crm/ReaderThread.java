/*
 * Reads the input stream on its own thread and appends each message as a byte array to the shared
 * queue. Without length prefixing, each read of up to 2048 bytes becomes one message. With it,
 * bytes build up in buffer from readPos and are split by 2-byte lengths. The reader stops at end
 * of stream or on a read error, which it reports to the owner unless a disconnect was requested.
 */
package com.solsatra.android.GAND.GloftFIEF.crm;

import java.io.InputStream;
import java.util.Vector;

final class ReaderThread extends Thread
{

	private InputStream input;

	boolean running;

	private final ConnectionThread owner;

	private byte readBuffer[];

	private byte[] buffer;

	private int readPos;

	private int len;

	private Vector queue;

	private boolean lengthPrefixed;

	private ConnectionThread errorSink;

	public ReaderThread(ConnectionThread initialOwner, InputStream iStream, Vector messageQueue, boolean isLengthPrefixed,
			ConnectionThread exceptionListener)
	{
		owner = initialOwner;
		input = iStream;
		queue = messageQueue;
		readBuffer = new byte[2048];
		lengthPrefixed = isLengthPrefixed;
		errorSink = exceptionListener;
	}

	private void readChunk()
	{
		// Starting at -2 means a read that throws still leaves len negative and stops the reader,
		// even when a requested disconnect suppresses the error report.
		len = -2;
		try
		{
			if (lengthPrefixed)
			{
				len = input.read(readBuffer, 0, readBuffer.length);
			}
			else
			{
				len = input.read(readBuffer, 0, readBuffer.length);
			}
		}
		catch (Exception e)
		{
			if (!owner.disconnectRequested)
			{
				owner.failed = true;
				errorSink.ex = e;
				running = false;
			}
		}
		if (len < 0)
		{
			running = false;
		}
		else if (len != 0)
		{
			if (lengthPrefixed)
			{
				// The unread tail is kept ahead of the new bytes. For example, a 5-byte buffer
				// with readPos 3 plus a 4-byte read gives a 6-byte buffer, with readPos reset to
				// 0.
				byte[] res = new byte[len + buffer.length - readPos];
				System.arraycopy(buffer, readPos, res, 0, buffer.length - readPos);
				System.arraycopy(readBuffer, 0, res, buffer.length - readPos, len);
				readPos = 0;
				buffer = res;
			}
			Thread.yield();
		}
	}

	/**
	 * Reads a big-endian unsigned 16-bit length prefix once both its bytes are in, or returns -1
	 * once the reader stopped.
	 */
	private int readLength()
	{
		while (running && buffer.length - readPos < 2)
		{
			readChunk();
		}
		// Bytes 0x01 and 0x2C give (1 << 8) | 44 = 300.
		return running ? ((buffer[readPos++] & 0xff) << 8) | (buffer[readPos++] & 0xff) : -1;
	}

	/**
	 * Returns null when the reader stops before count bytes are buffered.
	 */
	private byte[] getBytes(int count)
	{
		while (running && buffer.length - readPos < count)
		{
			readChunk();
		}
		// The wait loop can also end because running turned false, so the buffered count is
		// checked again.
		if (buffer.length - readPos < count)
		{
			return null;
		}
		byte[] tmp = new byte[count];
		System.arraycopy(buffer, readPos, tmp, 0, count);
		readPos += count;
		return tmp;
	}

	@Override
	public final void run()
	{
		// The buffer starts empty on each run, so the first prefix read always triggers readChunk.
		buffer = new byte[0];
		readPos = 0;
		while (running)
		{
			byte[] bytes;
			if (lengthPrefixed)
			{
				int len = readLength();
				if (len == -1)
				{
					running = false;
					continue;
				}
				// A zero length produces no message and the loop reads the next prefix.
				if (len <= 0)
				{
					continue;
				}
				bytes = getBytes(len);
				// A message cut short by the end of the stream is dropped.
				if (bytes == null)
				{
					continue;
				}
			}
			else
			{
				readChunk();
				if (len <= 0)
				{
					continue;
				}
				// A copy is needed because readBuffer is overwritten by the next read.
				bytes = new byte[len];
				System.arraycopy(readBuffer, 0, bytes, 0, len);
			}
			synchronized (queue)
			{
				queue.addElement(bytes);
			}
			try
			{
				// Each queued message is followed by a 300 ms pause before the next read.
				sleep(300);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	@Override
	public final void start()
	{
		// running is set before the thread starts, not inside run. ConnectionThread checks
		// reader.running right after calling start and would otherwise end its loop at once.
		running = true;
		super.start();
	}
}
