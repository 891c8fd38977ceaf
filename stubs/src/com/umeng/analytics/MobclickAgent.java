// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which Maven Central does not serve.
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics entry points that the app calls. Nothing is collected or sent: each call returns at
 * once so the callers run on.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void reportError(Context context, String error) {
	}

	public static void reportError(Context context, Throwable error) {
	}
}
