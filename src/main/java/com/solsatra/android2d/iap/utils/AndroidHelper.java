package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android.wrapper.WrapperState;
import com.solsatra.android2d.iap.IapManager;

import game.engine.app.GameSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Random;

/**
 * The billing's helpers: the activity it runs in, its strings and JAD settings, the assets, the
 * device's line, number parsing, hashes and the proofs of a purchase.
 */
public final class AndroidHelper
{
	/**
	 * Every helper reads through this context, so each of them throws NullPointerException until
	 * setContext has run.
	 */
	private static Context context;

	public static void setContext(Context activity)
	{
		context = activity;
	}

	public static Context getContext()
	{
		return context;
	}

	public static String getString(int id)
	{
		return context.getString(id);
	}

	public static String getStringForLanguage(int id, String language)
	{
		// Works on a copy of the configuration, so the app's own locale stays as it is.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(new Locale(language));
		return context.createConfigurationContext(config).getString(id);
	}

	/**
	 * A JAD attribute (the manifest's meta-data), or null.
	 */
	public static String getJadProperty(String name)
	{
		return GameSettings.getSetting(context, name);
	}

	/**
	 * The bytes of an asset, or of a private file when asset is false; null when there is none.
	 */
	public static byte[] readAsset(String name, boolean asset)
	{
		try {
			// Any failure, a missing file included, gives null.
			InputStream in = asset ? context.getAssets().open(name) : context.openFileInput(name);
			byte[] bytes = readBytes(in);
			in.close();
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean checkResource(String name)
	{
		try {
			// Opens and closes the asset only to learn whether it exists.
			context.getAssets().open(name).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The key of the keys asset's variant for the product.
	 */
	public static String selectKey(String productId, int variant)
	{
		// The first 16 hex characters of the SHA-256 of the id with the variant appended, e.g. of
		// "gem1" for "gem" and 1.
		return hash(productId + variant).substring(0, 16);
	}

	private static TelephonyManager telephony()
	{
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The subscriber id (IMSI), or "" where the device keeps it from the app.
	 */
	public static String getSubscriber()
	{
		try {
			String id = telephony().getSubscriberId();
			// A null id gives "" too, as does a denied permission.
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getCarrier()
	{
		String operator = telephony().getSimOperator();
		return operator == null ? "" : operator;
	}

	/**
	 * The phone's number, which the D header carries, or null where it is unknown.
	 */
	public static String getDHeader()
	{
		try {
			String number = telephony().getLine1Number();
			// An empty number counts as unknown, as does a denied permission.
			return isNotEmpty(number) ? number : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	public static boolean isLineEnabled()
	{
		return getDHeader() != null;
	}

	/**
	 * An operator's proxy applies on mobile data only.
	 */
	public static boolean useProxy()
	{
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives false.
		return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isActive()
	{
		// False when the context is no activity or the activity is finishing.
		return context instanceof Activity && !((Activity) context).isFinishing();
	}

	/**
	 * A device key: four digits, as the order SMS carries it in 14 bits and a declining reply
	 * quotes it reversed.
	 */
	public static String generateId()
	{
		// nextInt(9000) gives 0..8999, so the key is 1000..9999: always four digits, below 16383,
		// the 14-bit maximum.
		return String.valueOf(1000 + new Random().nextInt(9000));
	}

	public static boolean isNotEmpty(String text)
	{
		return text != null && text.length() > 0;
	}

	public static float parseFloat(String text)
	{
		try {
			// Null, blank or unparsable text gives 0.
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The number, or -1 when the text is none.
	 */
	public static int toInt(String text)
	{
		try {
			// Unparsable text, e.g. "12a" or a number past int's range, also gives -1.
			return Integer.parseInt(text.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	public static long parseLongSafe(String text)
	{
		try {
			return Long.parseLong(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double parseDoubleSafe(String text)
	{
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static byte[] readBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	public static String readFully(InputStream in) throws IOException
	{
		return new String(readBytes(in), "UTF-8");
	}

	/**
	 * Replaces {0}, {1}... with the values.
	 */
	public static String formatString(String template, String[] values)
	{
		for (int i = 0; i < values.length; i++)
			template = template.replace("{" + i + "}", values[i] == null ? "" : values[i]);
		return template;
	}

	public static String getTimestampParam()
	{
		// Whole seconds, not milliseconds.
		return "ts=" + System.currentTimeMillis() / 1000;
	}

	public static String getLimitParam()
	{
		return "game=" + IapManager.getGameCodeIgp() + "&" + getTimestampParam();
	}

	/**
	 * The SHA-256 of the text, in lower-case hex.
	 */
	public static String hash(String text)
	{
		return WrapperState.digestHex("SHA-256", text);
	}

	/**
	 * Whether value is the billing server's proof for the key: the hash of the key with the salt
	 * from the IAP keys. Without the keys no proof passes.
	 */
	public static boolean verifyHash(String value, String key)
	{
		String salt = IapManager.getJadValue(getString(R.string.k_SaltKey));
		// Needs both the salt and the value. The proof is the first 16 hex characters of hash(key
		// + salt).
		return salt != null && value != null && value.equals(hash(key + salt).substring(0, 16));
	}

	/**
	 * A receipt as it is stored: ciphered.
	 */
	public static String encryptReceipt(String receipt)
	{
		return TeaCipher.encryptDefault(receipt);
	}

	/**
	 * The further check of the feed is not available here, so it fails.
	 */
	public static boolean isExtraCheckAvailable()
	{
		return false;
	}

	public static boolean runExtraCheck()
	{
		return false;
	}
}
