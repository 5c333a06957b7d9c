/*
 * Fetches a named config over HTTP and reads its etsv2 and gdid values from the JSON reply.
 * getEtsv2 starts a GET on a reused HttpRequestThread and sets state to 1. parseConfigResponse
 * must then be polled: once the request stops running, it parses the body and sets state back to
 * 0. After etsv2 is stored, getEtsv2 returns it without a request.
 */
package com.solsatra.android.GAND.GloftFIEF;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader
{
	private int state;
    private String etsv2Value;
    private String configName;
    String gdidValue;
    
    public ConfigLoader( String _name )
    {
    	configName = _name;
    }
    
	/**
	 * Reads etsv2 & gdid from the config response once the request has finished.
	*/
    public final boolean parseConfigResponse()
	{
		boolean result = false;
		// Only state 1, set by getEtsv2, does any parsing; in state 0 the method just reports
		// whether etsv2 is stored.
		switch( state )
		{
			case 1:
				if( !connection.isRunning() )
				{
					if( connection.responseBody != null )
					{
						try
						{
							JSONObject configResponse = new JSONObject( connection.responseBody );
							etsv2Value = configResponse.getString( "etsv2" );
							gdidValue = configResponse.getString( "gdid" );
							
							if( etsv2Value != null || gdidValue != null )
							{
								state = 0;
							}				
						}
						catch ( JSONException e ) 
						{	
							StorageUtils.logLine( e.toString() );
						}
					}
					else
					{
						if( connection.responseBody == null )
							StorageUtils.logLine( "RESPONSE NULL " + "(" + "http://config.example:20001" + "/" + "config" + "/" + configName + ")" + " - " + connection.responseCode );
					}
				}		
				break;
		}
		
		// The result depends only on etsv2, so it stays true on later calls after one successful
		// parse.
		if( etsv2Value != null )
			result = true;
		
		return result;
	}
	
    public final String getEtsv2()
    {
		if( etsv2Value != null )
	       	return etsv2Value;
	    
        state = 1;
		final String _url = "http://config.example:20001";
		final String _endpoint = "/" + "config" + "/" + configName;
		if( connection == null )
			connection = new HttpRequestThread();
		connection.startGet( _url, _endpoint );
		
	   // Returns "0" while no value is stored, and each such call starts the GET again.
	   return "0";
    }
    
    private HttpRequestThread connection = null;
}
