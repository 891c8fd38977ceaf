/*
 * Keeps one list of live activities behind a singleton. addActivity ignores duplicates, and
 * finishActivity drops one activity and finishes it if it is still running. finishAllActivity
 * empties the list and finishes the rest, and AppExit just calls it.
 */
package com.teltera.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens of the app, in the order they were created. Every screen adds itself in
 * onCreate and is taken off again in onDestroy.
 */
public class AppManager {

	private static final AppManager appManager = new AppManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return appManager;
	}

	public synchronized void addActivity(Activity activity) {
		// contains compares with equals, so the same activity is never listed twice.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Takes the screen off the list and finishes it unless it is finishing or destroyed already,
	 * as it is when called from onDestroy.
	 */
	public synchronized void finishActivity(Activity activity) {
		activities.remove(activity);
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		List<Activity> list;
		synchronized (this) {
			// The copy is taken under the lock and finish is called outside it. That way an
			// onDestroy that calls finishActivity during the loop neither blocks on the lock nor
			// changes the list being walked.
			list = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * Closes every screen. The process itself is left to the system.
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		KiteUtils.info("AppExit");
	}
}
