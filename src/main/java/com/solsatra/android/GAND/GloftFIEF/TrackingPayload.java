/*
 * Builds the JSON body of a tracking message. It holds device identifiers, the game id and
 * protocol fields, a new random uuid, the location when it is available, and an events array that
 * addEvent fills with GameEvent data. A payload can also be rebuilt from its toString text.
 * getEventCount and getUuid read values back from the JSON and return 0 or "" when the key is
 * missing.
 */
package com.solsatra.android.GAND.GloftFIEF;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.android.wrapper.WrapperState;

public final class TrackingPayload
{
	public JSONObject payload;
	
	public TrackingPayload( int ggid, String imei, String mac, String hdidfv, String gdid, String protoVersion, String anonId, String fedAccessToken, String aid, String sn, String clientId )
	{
		try
		{
			payload = new JSONObject();

			// mac, imei, aid and sn are added only when they are non-empty, while hdidfv and gdid
			// further down are added whenever they are non-null, even if empty.
			if( mac != null && !mac.equals( "" ) )
				payload.put( "mac", mac );

			if( imei != null && !imei.equals( "" ) )
				payload.put( "imei", imei );
				
			if( aid != null && !aid.equals( "" ) )
				payload.put( "aid", aid );

			if( sn != null && !sn.equals( "" ) )
				payload.put( "sn", sn );

			payload.put( "ggid", ggid );
			payload.put( "proto_ver", protoVersion );
			payload.put( "platform", "android" );
			payload.put( "client_id", clientId );
			// A new uuid is made for each payload; it is put before the location step so that the
			// failure log there can include it.
			payload.put( "uuid", UUID.randomUUID().toString() );

			//Gather geolocation data
			int geoLocationStatus = WrapperState.getGeolocationStatus();			
			// Location is added only on status 0; any other status skips all three fields and logs
			// the status instead.
			if( geoLocationStatus == 0 )
			{
				payload.put( "latitude", WrapperState.getLatitude() );
				payload.put( "longitude", WrapperState.getLongitude() );
				payload.put( "accuracy", WrapperState.getAccuracy() );	
			}		
			else
			{
				StorageUtils.logLine( "[Message][GeoLocation]: (!) Failed for package UUID: " + getUuid() + " with status code: " + geoLocationStatus );			
			}		
			
			payload.put( "glot_rev", "311" );
			payload.put( "ver", AnalyticsSession.getVersion() );
			
			if( hdidfv != null )
				payload.put( "hdidfv", hdidfv );

			if( gdid != null )
				payload.put( "gdid", gdid );
				
			// A null or empty anonId is sent as "0", which the fed_access_token branch below logs
			// as a wrong value.
			if( ( anonId == null ) || ( anonId.equals( "" ) ) )
				anonId = "0";
				
			payload.put( "anon_id", anonId );

			if( ( fedAccessToken != null ) && ( ! fedAccessToken.equals( "" ) ) )
			{
				if( AnalyticsSession.useFedAccessToken() )
				{
					if( anonId.equals( "0" ) )
						StorageUtils.logLine( "Warning!!! ... Try to include fed_access_token but the anon_id has wrong value" );
					
					payload.put( "fed_access_token", fedAccessToken );
				}
			}
		}
		catch( JSONException e )
		{
		}	
	}

	/**
	 * Rebuilds a payload from its toString text. On bad JSON the error is logged and thrown, so no
	 * payload is made.
	 */
	public TrackingPayload( String buffer ) throws JSONException
	{
		try
		{
			payload = new JSONObject( buffer );
		}
		catch (JSONException e)
		{
			StorageUtils.logException( e );
			throw e;
		}
	}
		
	public final int getEventCount()
	{
		int eventCount = 0;
		
		try 
		{
			JSONArray events = payload.getJSONArray( "events" );
			eventCount = events.length();
		} 
		catch (JSONException e) 
		{
		}
		
		return eventCount;
	}
	
	public final String getUuid()
	{
		String uuid = "";
		
		try 
		{
			if( payload.has( "uuid" ) )
			{
				uuid = payload.getString( "uuid" );
			}
		} 
		catch (JSONException e) 
		{
		}
		
		return uuid;
	}
	
	final boolean addEvent( GameEvent _event ) 
	{
		boolean result = false;
		if( _event != null )
		{
			try
			{
				// Putting an empty array first makes accumulate append into it, so even a single
				// event is stored as an array that getEventCount can read with getJSONArray.
				if( !payload.has( "events" ) )
				{
					JSONArray events = new JSONArray();
					payload.put( "events", events );
				}
				
				payload.accumulate( "events", _event.data );
				result = true;
			}
			catch (JSONException e)
			{
			}
		}
		return result;
	}

	@Override
	public final String toString()
	{
		return payload.toString();
	}	
}
