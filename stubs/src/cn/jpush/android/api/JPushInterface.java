// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), which Maven Central does not serve.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Push set-up and lifecycle calls. There is no push service here, so each call returns at once
 * and no push ever arrives.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
	}

	public static void setLatestNotificationNumber(Context context, int maxNum) {
	}

	public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
