// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which Maven Central does not serve.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Update checks against a service that has no newer version: every check answers "no update"
 * (status 1) to the listener that is set when the answer arrives on the main thread.
 */
public class UmengUpdateAgent {
	public static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		// The answer comes later, like a network reply, so a listener set right after the
		// call still receives it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void forceUpdate(Context context) {
		update(context);
	}

	/**
	 * Called only for status 0, which this service never reports.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
