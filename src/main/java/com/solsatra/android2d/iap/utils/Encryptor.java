package com.solsatra.android2d.iap.utils;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signature of a web payment's page request: AES-128 (CBC, PKCS#5) with the 16-character key
 * and the secret's first 16 bytes as the IV, shown in hex.
 */
public final class Encryptor
{
	private final byte[] key;
	private final byte[] iv;

	public Encryptor(String key, String secret)
	{
		// copyOf fills a shorter key or secret with zero bytes and cuts a longer one to 16.
		// getBytes uses the platform's charset.
		this.key = Arrays.copyOf(key.getBytes(), 16);
		this.iv = Arrays.copyOf(secret.getBytes(), 16);
	}

	public final byte[] encrypt(String text) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		// PKCS#5 pads to whole 16-byte blocks: 20 bytes of text give 32.
		return cipher.doFinal(text.getBytes());
	}

	public static String toHex(byte[] data)
	{
		return TeaCipher.bytesToHex(data);
	}
}
