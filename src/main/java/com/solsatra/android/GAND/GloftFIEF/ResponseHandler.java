/*
 * Polls one HTTP request to an event hub URL and reports its outcome to an EventSenderThread
 * callback. checkResponse is called repeatedly, and it does nothing until the HttpRequestThread
 * stops running. It then turns the response code into success or failure, passes any positive
 * server delay to the callback, and notifies the callback. Finally it drops the connection, so
 * later calls do nothing. Non-200 replies and reportError go to the AnalyticsSession listener with
 * the callback's package UUID, so both must be set before either is reached.
 */
package com.solsatra.android.GAND.GloftFIEF;

public final class ResponseHandler
{
	AnalyticsSession listener = null;
	EventSenderThread callback = null;
	String url;
	String pendingData;
	boolean finished;
	HttpRequestThread connection;
	
	public ResponseHandler( String eventHubUrl )
	{
		url = eventHubUrl;
		connection = new HttpRequestThread( this );
	}

	// CallBack method
	private void notifyResult( String responseCode, boolean success )
	{
		if( callback != null )
			callback.onResponse( responseCode, success );
	}
	
	final void checkResponse()
	{
		String responseStr = null;
		boolean success = false;
		
		if( ( connection ) != null )
		{
			if( !finished )
			{
				if( !connection.isRunning() )
				{
					if( connection.responseCode > 0 ) // Only process valid responses - 0 and negative numbers are discarded.
						responseStr = String.valueOf( connection.responseCode );

					if( responseStr == null ) //If response code retrieval failed, assume failure
					{
						StorageUtils.log( "RESPONSE NULL CONNECTION FAILED >>>>>>>>>>> Response code: " + connection.responseCode );
						notifyResult( responseStr, success );
					}
					else
					{
						// The code is checked as text, so any code whose digits contain "200"
						// counts as success.
						if( responseStr.indexOf( "200" ) != -1 )
						{
							success = true;
							StorageUtils.log( "RESPONSE OK CONNECTION SUCCESS >>>>>>>>>>> " + responseStr );
							
							int serverDelay = connection.serverDelay;
							if( callback != null && serverDelay > 0 )
								callback.setDelay( serverDelay );
							
							notifyResult( responseStr, success );
						}
						else //If response was not 200 OK, report the error and notify the callback
						{
							success = false;
							StorageUtils.log( "RESPONSE FAILED >>>>>>>>>>> " + responseStr + " Response code: " + connection.responseCode );
							listener.trackError( 1405, "[Connection]: (!) Received non-200 HTTP status code! Code was: " + connection.responseCode, callback.getPackageUuid() );
							notifyResult( responseStr, success );
						}
					}
						
					// Marking the request finished and nulling the connection makes each request
					// report only once; nothing in this class creates another connection.
					finished = true;
					if( pendingData != null )
						pendingData = null;
						
					connection.reset();
					connection = null;
				}
			}
		}				
	}
	
	// Forwards a connection error to the listener together with the current package UUID.
	final void reportError( int errorCode, String errorMessage )
	{
		listener.trackError( errorCode, errorMessage, callback.getPackageUuid() );
	}
}
