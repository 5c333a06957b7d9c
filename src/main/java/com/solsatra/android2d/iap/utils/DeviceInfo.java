package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.WrapperState;

/**
 * The device's line and network, as the billing's requests send them, and the proxy (an
 * operator's) that a request goes through.
 */
public final class DeviceInfo
{
	final String proxyServer;
	final String proxyPort;

	public DeviceInfo()
	{
		this(null, null);
	}

	public DeviceInfo(String proxyServer, String proxyPort)
	{
		this.proxyServer = proxyServer;
		this.proxyPort = proxyPort;
	}

	private static TelephonyManager telephony()
	{
		return (TelephonyManager) AndroidHelper.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Reads nothing ahead: every getter asks the system.
	 */
	public static void initialize()
	{
	}

	public static boolean isNetworkAvailable()
	{
		return WrapperState.isNetworkAvailable();
	}

	/**
	 * Whether the game's config (with its feed) is still to come: not before the CRM has it.
	 */
	public static boolean isDataPending()
	{
		return !com.solsatra.android.GAND.GloftFIEF.crm.DisplayBridge.isStateReached(2);
	}

	public static String getIdentifier(String type)
	{
		return type.equals("IMEI") ? getImei() : getHdidfv();
	}

	public static String getImei()
	{
		return WrapperState.getDeviceId();
	}

	public static String getHdidfv()
	{
		return WrapperState.getHdidfv();
	}

	public static String getAndroidId()
	{
		return WrapperState.getAndroidId();
	}

	public static String getUserAgent()
	{
		return WrapperState.userAgent;
	}

	public static String getSubscriberNo()
	{
		return AndroidHelper.getSubscriber();
	}

	public static String getSimOperator()
	{
		return telephony().getSimOperator();
	}

	public static String getSimOperatorName()
	{
		return telephony().getSimOperatorName();
	}

	public static String getSimCountryIso()
	{
		return telephony().getSimCountryIso();
	}

	public static String getNetworkOperator()
	{
		return telephony().getNetworkOperator();
	}

	public static String getNetworkOperatorName()
	{
		return telephony().getNetworkOperatorName();
	}

	public static String getNetworkCountryIso()
	{
		return telephony().getNetworkCountryIso();
	}

	public static String getNetworkRoaming()
	{
		return telephony().isNetworkRoaming() ? "1" : "0";
	}
}
