package com.solsatra.android.wrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The wrapper's shared state: the activity that hosts the game, the resolution folder, the device,
 * the game's resources and a state kept for the game.
 */
public final class WrapperState
{
	/**
	 * This is set by setActivity. Until then getContext returns null, and the helpers that use it
	 * throw.
	 */
	private static Activity activity;
	public static String resolutionFolder = "";
	/** The web view's user agent, which UserAgentFetcher reads once there is a host. */
	public static String userAgent;

	public static void setActivity(Activity hostActivity)
	{
		activity = hostActivity;
		// The user agent is fetched on the UI thread, and only while none is known.
		if (userAgent == null) {
			hostActivity.runOnUiThread(new UserAgentFetcher());
		}
	}

	public static Context getContext()
	{
		return activity;
	}

	public static Activity getActivity()
	{
		return activity;
	}

	public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context)
	{
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
	}

	public static String getPreferenceString(String key, String defaultValue, String prefsName)
	{
		return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	/**
	 * The device's locale, as "en_US".
	 */
	public static String getDeviceLocale()
	{
		return Locale.getDefault().toString();
	}

	public static String getDeviceLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	/**
	 * A resource of the game, from the assets ("/name" and "name" are the same), or null when
	 * there is none.
	 */
	public static InputStream getResourceAsStream(String name)
	{
		try {
			// Asset names take no leading slash, so "/a.png" opens "a.png".
			return getContext().getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		} catch (IOException e) {
			return null;
		}
	}

	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName()
	{
		// Manufacturer and model are joined by an underscore.
		return Build.MANUFACTURER + "_" + Build.MODEL;
	}

	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The state that the wrapper keeps for the game in its preferences, or null; remove takes it
	 * out.
	 */
	public static String readState(boolean remove)
	{
		SharedPreferences prefs = getContext().getSharedPreferences("wrapper", Context.MODE_PRIVATE);
		String state = prefs.getString("state", null);
		if (remove) {
			// commit writes at once, so a state that was taken out stays gone even if the process
			// dies next.
			prefs.edit().remove("state").commit();
		}
		return state;
	}

	public static boolean isNetworkAvailable()
	{
		NetworkInfo network = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The network must be connected, not just present. A network that is still connecting
		// counts as none.
		return network != null && network.isConnected();
	}

	/**
	 * The phone's IMEI, or "" where the platform keeps it from apps.
	 */
	public static String getDeviceId()
	{
		try {
			String imei = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// A null from the platform also gives "".
			return imei != null ? imei : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getAndroidId()
	{
		String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "";
	}

	/**
	 * The id of this device for the game's maker: made once and kept in the wrapper's preferences.
	 */
	public static String getHdidfv()
	{
		SharedPreferences prefs = getContext().getSharedPreferences("wrapper", Context.MODE_PRIVATE);
		String id = prefs.getString("hdidfv", null);
		if (id == null) {
			// The id is a random UUID, so clearing the app's data gives the device a new id.
			id = UUID.randomUUID().toString();
			prefs.edit().putString("hdidfv", id).commit();
		}
		return id;
	}

	/**
	 * The last known network location, or null where there is none or the app may not read it.
	 */
	private static Location getLocation()
	{
		try {
			// Only the network provider is asked.
			return ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * 0 when a location is known, 1 when none is.
	 */
	public static int getGeolocationStatus()
	{
		// The getters below read the location again on each call.
		return getLocation() != null ? 0 : 1;
	}

	public static double getLatitude()
	{
		// Call this only when getGeolocationStatus is 0.
		return getLocation().getLatitude();
	}

	public static double getLongitude()
	{
		return getLocation().getLongitude();
	}

	public static float getAccuracy()
	{
		return getLocation().getAccuracy();
	}

	/**
	 * The SHA-1 of the text's UTF-8 bytes, in lower-case hex.
	 */
	public static String sha1Hex(String text)
	{
		return digestHex("SHA-1", text);
	}

	/**
	 * The digest (SHA-1, SHA-256...) of the text's UTF-8 bytes, in lower-case hex.
	 */
	public static String digestHex(String algorithm, String text)
	{
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xFF));
			return hex.toString();
		} catch (Exception e) {
			// An unknown algorithm name surfaces as a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	public static void debugLog(String message)
	{
		Log.d("Wrapper", message);
	}
}
