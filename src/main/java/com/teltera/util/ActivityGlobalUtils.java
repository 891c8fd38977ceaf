/*
 * Each getter creates its set of strings on first call and returns that same mutable set
 * afterwards, so callers add and remove entries on it directly.
 */
package com.teltera.util;

import java.util.HashSet;
import java.util.Set;

public class ActivityGlobalUtils {
	private static Set<String> signupSites;
	private static Set<String> signupTopics;

	public static Set<String> getSignupTopics() {
		if (signupTopics == null) {
			signupTopics = new HashSet<String>();
		}
		return signupTopics;
	}

	public static Set<String> getSignupSites() {
		if (signupSites == null) {
			signupSites = new HashSet<String>();
		}
		return signupSites;
	}
}
