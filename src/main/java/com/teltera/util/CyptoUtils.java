/*
 * getCipher turns the key text into a 16-byte AES key via its MD5 digest and prepares a cipher for
 * one direction. encode runs it over the UTF-8 bytes and Base64s the result, and decode undoes
 * both steps. Neither throws: any failure is logged and the input is returned as it came.
 */
package com.teltera.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of stored values (AES, keyed by the MD5 of the given key; Base64 text).
 */
public class CyptoUtils {

	private static Cipher getCipher(String key, int mode) throws Exception {
		// Any key text, whatever its length, gives exactly 16 bytes, the AES-128 key size.
		byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
		return cipher;
	}

	/**
	 * The data itself if it cannot be encrypted.
	 */
	public static String encode(String key, String data) {
		try {
			byte[] bytes = getCipher(key, Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			KiteUtils.error("encode", e);
			return data;
		}
	}

	/**
	 * The data itself if it is no text that encode made.
	 */
	public static String decode(String key, String data) {
		try {
			// Text that is not valid Base64, or was not made with the same key, fails here and
			// falls into the catch.
			byte[] bytes = getCipher(key, Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			KiteUtils.error("decode", e);
			return data;
		}
	}
}
