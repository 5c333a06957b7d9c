/*
 * Holds an event's id, type and JSON data; toString returns only the data JSON, without id or
 * type.
 */
package com.solsatra.android.GAND.GloftFIEF;

import org.json.JSONObject;

public final class GameEvent
{
	public int type;
	public int id;
	public JSONObject data;

	public GameEvent()
	{
		data = new JSONObject();		
	}
	
	public GameEvent( int _id, int _type )
	{
		id = _id;
		type = _type;
		data = new JSONObject();		
	}

	@Override
	public final String toString()
    {
		return data.toString();
    }
}
