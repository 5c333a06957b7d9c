package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.telephony.TelephonyManager;

import com.solsatra.android.wrapper.WrapperState;

/**
 * The device's line and network, as the billing's requests send them, and the proxy (an
 * operator's) that a request goes through.
 */
public final class DeviceInfo
{
	/**
	 * Volatile: the network callback writes it on another thread while the flow polls it.
	 */
	private static volatile boolean switched;
	private static ConnectivityManager.NetworkCallback mobileNetwork;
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

	private static ConnectivityManager connectivity()
	{
		return (ConnectivityManager) AndroidHelper.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * An operator's billing goes over mobile data: on Wi-Fi the app asks for a mobile network and
	 * binds its connections to it until restoreConnection.
	 */
	public static boolean shouldSwitchConnection()
	{
		NetworkInfo network = connectivity().getActiveNetworkInfo();
		// Only Wi-Fi calls for the switch. No active network gives false.
		return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void startConnectionSwitch()
	{
		// Reset before the request, so a poll cannot see an earlier switch.
		switched = false;
		mobileNetwork = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(Network network)
			{
				// True only when the binding took. All of the process's new connections then go
				// over the mobile network.
				switched = connectivity().bindProcessToNetwork(network);
			}
		};
		connectivity().requestNetwork(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), mobileNetwork);
	}

	/**
	 * The mobile network is asked for at once; isConnectionSwitched tells when it is there.
	 */
	public static boolean isSwitchingConnection()
	{
		return false;
	}

	public static boolean isConnectionSwitched()
	{
		return switched;
	}

	public static void restoreConnection()
	{
		// Null binds the process back to the default network. The callback must come from
		// startConnectionSwitch, as unregistering a null or unknown one throws.
		connectivity().bindProcessToNetwork(null);
		connectivity().unregisterNetworkCallback(mobileNetwork);
		switched = false;
	}

	/**
	 * Unbinding is immediate.
	 */
	public static boolean isRestoringConnection()
	{
		return false;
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
		// Any type but "IMEI" gives the HDIDFV.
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
