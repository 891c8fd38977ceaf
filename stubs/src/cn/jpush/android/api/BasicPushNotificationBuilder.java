// Stand-in for the JPush SDK (cn.jpush.android.api.BasicPushNotificationBuilder), which Maven Central does not serve.
package cn.jpush.android.api;

import android.content.Context;

/**
 * How push notifications look: their status bar icon and Notification defaults.
 */
public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
