package com.solsatra.android.GAND.GloftFIEF.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a URL's query as one parameter value (enc=1): its UTF-8 bytes in URL-safe Base64,
 * without padding.
 */
public final class DataEncoder
{
	public static String encode(String query)
	{
		try
		{
			// URL_SAFE uses - and _ in place of + and /, so the value needs no escaping in a
			// query.
			return Base64.encodeToString(query.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8.
			throw new RuntimeException(e);
		}
	}
}
