// Stand-in for the Meizu Flyme SDK (com.meizu.flyme.reflect.StatusBarProxy), which Maven Central does not serve.
package com.meizu.flyme.reflect;

import android.content.Context;

/**
 * Status bar facts of the device.
 */
public class StatusBarProxy {

	/**
	 * The height of the system status bar in pixels, or 0 when the system does not say.
	 */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
