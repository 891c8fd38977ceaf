/*
 * Sends the weekly-push subscribe or cancel request to the server on the KiteUtils task executor,
 * so the caller never blocks on the network. Only a subscribe that the server accepts leaves a
 * trace: the call time in SharedPreferenceManager.
 */
package com.teltera.activity.util;

import android.content.Context;

import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

/**
 * Turns the weekly push on or off at the server, off the calling thread.
 */
public class PushUtils {

	/**
	 * Once the server accepts, the call time is stored, so start-up does not ask again.
	 */
	public static void openWeekly(Context context) {
		// The Runnable runs after this method returns, so it keeps the application context instead
		// of holding on to the caller's Activity.
		final Context appContext = context.getApplicationContext();
		KiteUtils.getTaskExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					int result = DAOFactory.getWeeklyDAO().openWeekly();
					KiteUtils.info("openWeekly result=" + result);
					if (result == 1) {
						SharedPreferenceManager.setWeeklyCallTime(System.currentTimeMillis(), appContext);
					}
				} catch (Exception e) {
					KiteUtils.error("openWeekly", e);
				}
			}
		});
	}

	public static void cancelWeekly(Context context) {
		KiteUtils.getTaskExecutor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					DAOFactory.getWeeklyDAO().cancelWeekly();
				} catch (Exception e) {
					KiteUtils.error("cancelWeekly", e);
				}
			}
		});
	}
}
