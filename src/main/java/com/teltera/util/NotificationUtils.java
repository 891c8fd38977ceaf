/*
 * Posts status-bar notifications through the platform NotificationManager under a fixed title. One
 * method opens a caller-chosen activity with the given extras and posts under id 1, so each call
 * replaces the previous notification with that id. The other posts a tip under id 100 that opens
 * the main activity and is cancelled from a background thread shortly afterwards.
 */
package com.teltera.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class NotificationUtils {

	public static boolean isNotificationWeeklyInApp(Context context) {

		// Returns true whatever the context.
		return true;
	}

	public static void sendNotification(Context context, Class<?> activityClass,
			String tip, Map<String, Serializable> intentParams) {

		NotificationManager m_NotificationManager;
		m_NotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent m_Intent = new Intent(context, activityClass);
		if (intentParams != null) {
			Set<Map.Entry<String,Serializable>> entries=intentParams.entrySet();
			for(Map.Entry<String,Serializable> entry:entries){
				m_Intent.putExtra(entry.getKey(), entry.getValue());
			}
		}

		// Request code 0: a later call for the same activity class gets the existing PendingIntent
		// back, and FLAG_UPDATE_CURRENT replaces its extras with the new ones.
		PendingIntent m_PendingIntent = PendingIntent.getActivity(context, 0,
				m_Intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification m_Notification = new Notification();
		m_Notification.icon = R.drawable.notification_icon;
		m_Notification.tickerText = tip;

		// Auto-cancel removes the notification once the user taps it.
		m_Notification.flags |= Notification.FLAG_AUTO_CANCEL;
		m_Notification.setLatestEventInfo(context, "推酷", tip, m_PendingIntent);

		m_NotificationManager.notify(1, m_Notification);
	}

	public static void sendNotificationTip(Activity activity, String tip) {
		// Final because the anonymous Runnable below reads it, and Java requires locals captured
		// by an anonymous class to be final or effectively final.
		final NotificationManager m_NotificationManager;
		m_NotificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent m_Intent = new Intent(activity, MyMainActivity2.class);
		PendingIntent m_PendingIntent = PendingIntent.getActivity(activity, 0,
				m_Intent, 0);
		Notification m_Notification = new Notification();
		m_Notification.icon = R.drawable.notification_icon;
		m_Notification.tickerText = tip;
		m_Notification.flags |= Notification.FLAG_AUTO_CANCEL;

		m_Notification.setLatestEventInfo(activity, "推酷", tip, m_PendingIntent);

		m_NotificationManager.notify(100, m_Notification);
		// Cancelling runs on a new thread after KiteUtils.sleep(800), so the caller is not held up
		// while the tip stays visible.
		new Thread(new Runnable() {
			@Override
			public void run() {
				KiteUtils.sleep(800);
				m_NotificationManager.cancel(100);
			}
		}).start();
	}

}
