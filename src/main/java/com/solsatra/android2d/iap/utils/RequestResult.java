package com.solsatra.android2d.iap.utils;

/**
 * The proxy that requests go through: success when one is set, its host and port.
 */
public final class RequestResult
{
	/**
	 * Plain public fields filled in place; nothing here checks or limits them.
	 */
	public boolean success;
	public String message;
	public int code;
}
