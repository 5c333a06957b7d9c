package com.solsatra.android2d.iap.utils;

import com.solsatra.android.GAND.GloftFIEF.R;
import com.solsatra.android2d.iap.IapManager;

import java.io.UnsupportedEncodingException;

/**
 * XXTEA (corrected block TEA) over bytes, with 128-bit keys made from strings. A ciphered block
 * holds the plain length first, so any length comes back whole.
 */
public final class TeaCipher
{
	/**
	 * The XXTEA round constant; sums wrap in int, as the algorithm expects.
	 */
	private static final int DELTA = 0x9E3779B9;

	/**
	 * The key's UTF-8 bytes, cut or padded with zeros to 16; null gives 16 zeros.
	 */
	public static byte[] toKeyBytes(String key)
	{
		byte[] bytes = new byte[16];
		if (key != null) {
			byte[] text = utf8(key);
			System.arraycopy(text, 0, bytes, 0, Math.min(16, text.length));
		}
		return bytes;
	}

	private static int[] toInts(byte[] bytes, int count)
	{
		int[] ints = new int[count];
		for (int i = 0; i < bytes.length; i++)
			ints[i >>> 2] |= (bytes[i] & 0xFF) << ((i & 3) << 3);
		return ints;
	}

	private static byte[] toBytes(int[] ints, int length)
	{
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++)
			bytes[i] = (byte) (ints[i >>> 2] >>> ((i & 3) << 3));
		return bytes;
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k)
	{
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}

	/**
	 * Ciphers data with the 16-byte key: the length (4 bytes) and the data, padded to whole words.
	 */
	public static byte[] xxteaEncrypt(byte[] data, byte[] key)
	{
		// Room for the 4-byte length plus data, rounded up to whole words, never under two words.
		// Example: 5 bytes gives (5 + 4 + 3) & ~3 = 12; 0 bytes gives 4, raised to 8.
		byte[] plain = new byte[Math.max(8, (data.length + 4 + 3) & ~3)];
		plain[0] = (byte) data.length;
		plain[1] = (byte) (data.length >>> 8);
		plain[2] = (byte) (data.length >>> 16);
		plain[3] = (byte) (data.length >>> 24);
		System.arraycopy(data, 0, plain, 4, data.length);
		int[] v = toInts(plain, plain.length / 4);
		int[] k = toInts(key, 4);
		int n = v.length, z = v[n - 1], y, sum = 0;
		// Fewer rounds for longer data. Example: 2 words give 6 + 26 = 32 rounds; 3 words give 23.
		for (int rounds = 6 + 52 / n; rounds > 0; rounds--) {
			sum += DELTA;
			int e = (sum >>> 2) & 3;
			for (int p = 0; p < n; p++) {
				y = v[(p + 1) % n];
				z = v[p] += mx(sum, y, z, p, e, k);
			}
		}
		return toBytes(v, plain.length);
	}

	public static byte[] xxteaDecrypt(byte[] data, byte[] key)
	{
		// Empty data makes n zero, and 52 / n throws ArithmeticException.
		int[] v = toInts(data, data.length / 4);
		int[] k = toInts(key, 4);
		// The sum starts where encryption ended and walks back one DELTA per round.
		int n = v.length, z, y = v[0], rounds = 6 + 52 / n, sum = rounds * DELTA;
		for (; rounds > 0; rounds--) {
			int e = (sum >>> 2) & 3;
			for (int p = n - 1; p >= 0; p--) {
				z = v[(p + n - 1) % n];
				y = v[p] -= mx(sum, y, z, p, e, k);
			}
			sum -= DELTA;
		}
		byte[] plain = toBytes(v, data.length);
		int length = (plain[0] & 0xFF) | (plain[1] & 0xFF) << 8 | (plain[2] & 0xFF) << 16 | (plain[3] & 0xFF) << 24;
		// Only a length outside the buffer is caught here. A wrong key whose garbage length lands
		// inside it still returns bytes.
		if (length < 0 || length > plain.length - 4)
			return null;
		byte[] result = new byte[length];
		System.arraycopy(plain, 4, result, 0, length);
		return result;
	}

	public static byte[] encryptWithKey(byte[] data, String key)
	{
		return xxteaEncrypt(data, toKeyBytes(key));
	}

	/**
	 * The plain bytes, or null when data was not ciphered with the key.
	 */
	public static byte[] decryptWithKey(byte[] data, String key)
	{
		return xxteaDecrypt(data, toKeyBytes(key));
	}

	public static String bytesToHex(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b & 0xFF));
		return hex.toString();
	}

	private static byte[] hexToBytes(String hex)
	{
		// An odd trailing digit is dropped; a non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	private static byte[] utf8(String text)
	{
		try {
			// Every Java platform supports UTF-8, so the catch only satisfies the checked
			// exception.
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String encryptHex(String text, String key)
	{
		return bytesToHex(encryptWithKey(utf8(text), key));
	}

	/**
	 * The plain text, or null when hex was not ciphered with the key.
	 */
	public static String decryptHex(String hex, String key)
	{
		try {
			byte[] plain = decryptWithKey(hexToBytes(hex), key);
			return plain == null ? null : new String(plain, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * With the default key of the IAP keys.
	 */
	public static String encryptDefault(String text)
	{
		return encryptHex(text, IapManager.getJadValue(AndroidHelper.getString(R.string.k_kdefaultKey)));
	}

	public static String decryptDefault(String hex)
	{
		return decryptHex(hex, IapManager.getJadValue(AndroidHelper.getString(R.string.k_kdefaultKey)));
	}
}
