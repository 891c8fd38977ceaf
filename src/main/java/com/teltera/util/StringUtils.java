/*
 * Parses text as a long, giving zero for anything unparseable.
 */
package com.teltera.util;

/**
 * String conversions.
 */
public class StringUtils {

	/**
	 * 0 when the text is no number.
	 */
	public static long toLong(String s) {
		try {
			// Surrounding blanks are trimmed first, so " 42 " gives 42; null, "", "4.2" and
			// out-of-range digits all throw and end at 0.
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
