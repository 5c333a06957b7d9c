package com.solsatra.android.GAND.GloftFIEF;

import android.os.Build;

import com.solsatra.android.wrapper.WrapperState;

/**
 * The device's version and ids, as the tracking packages and the global device id request carry
 * them.
 */
public final class DeviceInfo
{
	/**
	 * These return WrapperState's values as they are, null included.
	 */
	public final String getDeviceVersion()
	{
		return WrapperState.getOsVersion();
	}

	public final String getAndroidId()
	{
		return WrapperState.getAndroidId();
	}

	public final String getHdidfv()
	{
		return WrapperState.getHdidfv();
	}

	public final String getImei()
	{
		return WrapperState.getDeviceId();
	}

	/**
	 * Android keeps the Wi-Fi MAC address from apps since version 6, so there is none to send.
	 */
	public final String getMacAddress()
	{
		return null;
	}

	public static String getSerialNumber()
	{
		return Build.SERIAL;
	}
}
