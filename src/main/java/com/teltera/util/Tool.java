/*
 * A single static test for missing text.
 */
package com.teltera.util;

/**
 * Small string checks.
 */
public class Tool {

	/**
	 * Null, empty or only blanks.
	 */
	public static boolean isEmpty(String s) {
		// The null test must come first, or trim would throw.
		return s == null || s.trim().length() == 0;
	}
}
