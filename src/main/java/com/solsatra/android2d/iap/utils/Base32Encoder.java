package com.solsatra.android2d.iap.utils;

/**
 * Base32 (RFC 4648 alphabet, no padding), the form the purchase SMS carries its ciphered order in.
 */
public final class Base32Encoder
{
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();

	public final byte[] encodeBase32(byte[] data)
	{
		StringBuilder out = new StringBuilder();
		int buffer = 0, bits = 0;
		for (byte b : data) {
			// Only the lowest "bits" bits are unread; & 31 drops the higher ones. Five bytes give
			// eight characters.
			buffer = (buffer << 8) | (b & 0xFF);
			bits += 8;
			while (bits >= 5) {
				out.append(ALPHABET[(buffer >>> (bits - 5)) & 31]);
				bits -= 5;
			}
		}
		if (bits > 0)
			out.append(ALPHABET[(buffer << (5 - bits)) & 31]);
		return out.toString().getBytes();
	}
}
