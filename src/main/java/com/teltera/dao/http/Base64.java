/*
 * Turns text into its UTF-8 bytes and encodes them as standard Base64 on a single line, with no
 * line breaks inserted.
 */
package com.teltera.dao.http;

import java.nio.charset.Charset;

/**
 * Base64 of a string's UTF-8 bytes, for the Basic authorization header.
 */
public class Base64 {

	public static String encode(String s) {
		byte[] bytes = s.getBytes(Charset.forName("UTF-8"));
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}

}
