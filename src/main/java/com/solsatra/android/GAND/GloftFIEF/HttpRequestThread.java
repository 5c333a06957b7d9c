/*
 * Performs one HTTP GET or POST on its own worker thread, for a caller that calls startGet or
 * startPost repeatedly. The first call launches the worker; later calls made while it runs only
 * check the timeout and pause for 50 ms, and closeConnection cancels a request that takes too
 * long. The worker leaves responseCode, serverDate, serverDelay and responseBody in public fields
 * and reports some failures through the ResponseHandler's reportError. The cancelled flag lets the
 * worker notice a close made from another thread.
 */
package com.solsatra.android.GAND.GloftFIEF;

import app.net.HttpConnection2;
import com.solsatra.android.wrapper.WrapperState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class HttpRequestThread implements Runnable {
	private static String userAgent = "GLOTv3/";
	/**
	 * Measured from the second start call, not from launch; see startGet.
	 */
	private static final long timeoutMs = GameConfig.pollDelayMs;		// Timeout for the whole requests to be finished!
	private Thread worker = null;
	private HttpConnection2 connection = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private String url;
	private String requestBody;
	private boolean isPost = false;
	/**
	 * True from launch until closeConnection or an early exit in run(); start calls use it to
	 * choose between launching and checking the timeout.
	 */
	private boolean running = false;
	/**
	 * Set by closeConnection and read by run() before opening and between reads, so a timed-out
	 * request stops.
	 */
	private boolean cancelled = false;
	private ResponseHandler listener = null;
	public String responseBody;
	public int responseCode;
	public int serverDelay;
	public long serverDate;
	private long startTime;

	public HttpRequestThread()
	{
	}
	public HttpRequestThread(ResponseHandler callback)
	{
		this.listener = callback;
	}
	
	/**
	 * Also clears responseBody, so a request that ends without reading a body leaves it null.
	 */
	public final void reset() 
	{
		this.closeConnection();
		this.responseBody 					 	= null;
	}
	
	/**
	 * Synchronized and guarded by cancelled so that the worker and a timing-out caller can both
	 * call it while the streams are closed only once. It also clears running, so isRunning turns
	 * false however the request ends. Only the worker itself drops its handle, so the next start
	 * waits for a worker that timed out.
	 */
	public final synchronized void closeConnection() 
	{
		if (!this.cancelled) 
		{
			this.cancelled = true;						// Make sure close is only called ONCE!
			
			if (this.connection != null) 
			{
				try {
					synchronized (this.connection) {
						this.inputStream.close();
					}
				} catch (Exception e0) { }
				try {
					synchronized (this.connection) {
						this.connection.close();
					}
				} catch (Exception e1) { }
				try {
					synchronized (this.outputStream) {
						this.outputStream.close();
					}
				} catch (Exception e2) { }
				
				this.outputStream = null;
			}
			
			this.inputStream = null;
			this.connection = null;
			
			this.running = false;
			if (Thread.currentThread() == this.worker)
				this.worker = null;
			
			System.gc();
		}
	}
	
	public final boolean isRunning() {
		return this.running;
	}
	
	/**
	 * The first call stores startTime, then zeroes it on launch; the next call stores it again and
	 * timeouts are measured from there. With 50 ms polls, the timeout therefore counts from about
	 * the second call.
	 */
	public final void startGet(String baseUrl, String path) 
	{
		if (this.startTime == 0)
			this.startTime = System.currentTimeMillis();
		
		if (!this.running) 
		{
			this.startTime = 0;
			
			StorageUtils.log("CONNECT TO SERVER: " + baseUrl + path);
			
			// Make sure we never spawn multiple threads for this object!! A worker that timed out
			// ends, cancelled, before this request's fields are set.
			if (this.worker != null) 
			{
				try {
					this.worker.join();
				} catch (Exception e) { }
			}
			
			this.isPost = false;
			// reset must come before running and cancelled are set, because its closeConnection
			// sets cancelled and clears running.
			this.reset();
			this.running = true;
			this.cancelled = false;
			
			this.url = baseUrl + path;

			this.worker = new Thread(this);
			this.worker.start();
		} 
		else 
		{	
			// Check connection timeout
			try {
				long current = System.currentTimeMillis();
				// On timeout closeConnection cancels and clears running, so the next start call
				// joins the old worker and launches a new request.
				if (current - this.startTime > timeoutMs)
				{	
					this.startTime = 0;
					this.closeConnection();
				
				}
				synchronized(this)
				{
					this.wait(50);
				}
			} catch (Exception e) 
			{ 
			}
		}
	}
	
	/**
	 * Same launch and timeout flow as startGet, with message kept as the POST body.
	 */
	public final void startPost(String baseUrl, String message) 
	{
		if (this.startTime == 0)
			this.startTime = System.currentTimeMillis();

		if (!this.running) 
		{
			this.startTime = 0;
			
			StorageUtils.log("CONNECT TO SERVER: " + baseUrl);

			// Make sure we never spawn multiple threads for this object!! A worker that timed out
			// ends, cancelled, before this request's fields are set.
			if (this.worker != null) 
			{
				try 
				{
					this.worker.join();
				} catch (Exception e) { }
			}
			
			this.isPost = true;
			System.gc();
			this.reset();
			this.running = true;
			this.cancelled = false;
			
			this.url = baseUrl;
			this.requestBody = message;

			this.worker = new Thread(this);
			this.worker.start();
		} 
		else
		{
			// Check connection timeout
			try 
			{
				long current = System.currentTimeMillis();
				if (current - this.startTime > timeoutMs)
				{	
					this.startTime = 0;
					this.closeConnection();
				}
				synchronized(this)
				{
					this.wait(50);
				}	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}
	}

	@Override
	public final void run()
	{
		// A missing URL, or a POST with no body, ends without any listener report.
		if(this.url == null) 
		{
			this.closeConnection();
			this.running = false;
			return;
		}
		
	    if(this.isPost && this.requestBody == null)
	    {
	    	this.closeConnection();
	        this.running = false;
	        return;
	    }

	    try 
	    {
	    	// A close that came before the worker ran skips opening the connection.
	    	if (this.cancelled) 
	    	{
	    		this.running = false;
	    		return;
	    	}
	        
	        this.connection = (HttpConnection2)android.support.v4.a.Connector.open(this.url);
	    } catch (Exception e1) {
	    	this.running = false;
	    	StorageUtils.log("[Network]: (!) Failed on open HTTP connection!");
	    	e1.printStackTrace();
	    	return;
	    }
	    
		try 
		{
			if (this.isPost)
				this.connection.setRequestMethod("POST");
			else 
				this.connection.setRequestMethod("GET");

			this.connection.setRequestProperty("Connection", "close");
			
			if (userAgent != null)
				this.connection.setRequestProperty("User-Agent", userAgent);

			if (this.isPost) 
			{
				this.connection.setRequestProperty("Content-Type", "application/json");
				// Content-Length counts UTF-8 bytes, not characters, so a body containing "é" is
				// one byte longer than its length().
				byte[] connectBytes = this.requestBody.getBytes("UTF-8");
				int contentLength = connectBytes.length;
				this.connection.setRequestProperty("Content-Length", String.valueOf(contentLength));
				this.connection.setRequestProperty("Accept-Charset", "UTF-8");
				this.connection.setRequestProperty("X-ETS-platform", "android");
				this.connection.setRequestProperty("X-ETS-ggi", String.valueOf(AnalyticsSession.getGgi()));
				this.connection.setRequestProperty("X-ETS-ver", AnalyticsSession.getVersion());
				this.connection.setRequestProperty("X-ETS-sha1", WrapperState.sha1Hex(this.requestBody));
				this.outputStream = this.connection.getOutputStream();
				this.outputStream.write(connectBytes, 0, contentLength);
				this.outputStream.flush();
			}
		} catch (Exception e1) {
			this.running = false;
			this.closeConnection();
	    	StorageUtils.log("[Network]: (!) Failed on writing outputstream!");
	    	e1.printStackTrace();

			if (this.listener != null)
				this.listener.reportError(1403, "[Network]: (!) Failed on writing outputstream!");
			return;
		}

		try 
		{
			this.responseCode = this.connection.getResponseCode();
			this.serverDate   = this.connection.getDate();
			// X-ETS-delay falls back to 0 when absent; serverDelay holds the value for the caller.
			this.serverDelay  = this.connection.getHeaderFieldInt("X-ETS-delay", 0);
		} catch (Exception e1) {
			this.running = false;
			this.closeConnection();
	    	StorageUtils.log("[Network]: (!) Failed on connecting to endpoint!");
	    	e1.printStackTrace();

			if (this.listener != null)
				this.listener.reportError(1402, "[Network]: (!) Failed on connecting to endpoint!");
			return;
		}
		
		// A non-200 answer ends with responseBody null and responseCode holding the code, and no
		// listener report.
		if (this.responseCode != 200) 
		{
			this.closeConnection();
			this.running = false;
			return;
		}
		
		if (this.cancelled) 
		{
			this.running = false;
			return;
		}
		
		try 
		{
			synchronized (this.connection) {
				this.inputStream = this.connection.getInputStream();
			}
			
			Thread.yield();

			// Since we can't be sure of the length, create buffer container, read data into it until read error or eof happens
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Reads in 16-byte chunks and checks cancelled before each one, so a timeout stops the
			// read between chunks.
			byte tempData[] = new byte[16];
			int len = 0;
			while (len != -1) {
				// Returning here still runs the finally block, whose closeConnection does nothing
				// once cancelled is set.
				if (this.cancelled) 
				{
					this.running = false;
					return;
				}
				
				len = this.inputStream.read(tempData, 0, tempData.length);
				if (len != -1) {
					buffer.write(tempData, 0, len);
				}
			}
			
			// Decodes the bytes with the platform default charset.
			this.responseBody = buffer.toString();
		} 
		catch (Exception e) 
		{
			this.running = false;
	    	StorageUtils.log("[Network]: (!) Failed on reading content body!");
	    	e.printStackTrace();

			if (this.listener != null)
				this.listener.reportError(1409, "[Network]: (!) Failed on reading content body!");
			return;
		}
		finally 
		{
			// Every path out of the read step, with or without an error, closes the connection
			// here.
			this.closeConnection();
		}
	}
}
