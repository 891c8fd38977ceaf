/*
 * Holds app-wide static settings: tablet and debug flags, an app-recommendation display mode, and
 * the distribution channel read from the manifest meta-data.
 */
package com.teltera.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConfigUtils {
	private static boolean isPad = false;

	private static String channelName;

	private static boolean isDebugged = false;

	private static int showAppRecType;

	/**
	 * showAppRecType starts at 0, the HIDE value, until it is set.
	 */
	public static int APP_REC_TYPE_UNKNOWN = 2;
	public static int APP_REC_TYPE_SHOW = 1;
	public static int APP_REC_TYPE_HIDE = 0;

	public static boolean isPad() {
		return isPad;
	}

	public static void setPad(boolean p_isPad) {
		isPad = p_isPad;
	}

	public static String getChannelName() {
		// An empty name gives null; a name not yet read gives a fixed channel string when
		// KiteUtils.hasSmartBar() is true, and null otherwise.
		return ConfigUtils.channelName != null ? (ConfigUtils.channelName
				.length() < 1 ? null : ConfigUtils.channelName)
				: (KiteUtils.hasSmartBar() ? "meizu" : channelName);
	}

	/**
	 * Compares the stored field directly, so before setChannelName this is false even where
	 * getChannelName falls back to a value.
	 */
	public static boolean isGoogleChannel() {
		return channelName == null ? false : channelName.equals("google");
	}

	public static boolean isMeizuChannel() {

		return channelName == null ? false : channelName.equals("meizu");
	}

	public static void setChannelName(Activity activity) {
		try {
			ApplicationInfo appInfo = activity
					.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				ConfigUtils.channelName = appInfo.metaData
						.getString("UMENG_CHANNEL");

				KiteUtils.info("setChannelName:" + ConfigUtils.channelName);

			}
		} catch (Exception e) {
			KiteUtils.fatal(activity, e);
		}
		// After this call the field is never null: a missing meta-data bundle, a missing key or an
		// exception leaves the empty string.
		if (ConfigUtils.channelName == null) {
			ConfigUtils.channelName = "";
		}
	}

	public static void setDebugged(boolean p_isDebugged) {
		isDebugged = p_isDebugged;
	}

	public static boolean isDebugged() {
		return isDebugged;
	}

	public static int getShowAppRecType() {

		return showAppRecType;
	}

	public static void setShowAppRecType(int showAppRecType) {

		ConfigUtils.showAppRecType = showAppRecType;
	}

}
