/*
 * Turns ErrorCheckContainer's error limit into one of two state strings and compares it with the
 * one stored in SharedPreferenceManager. Only a change is stored and logged, and only the error
 * state is pushed to the main activity.
 */
package com.teltera.activity.util;

import android.app.Activity;

import com.teltera.activity.MyMainActivity2;
import com.teltera.core.ErrorCheckContainer;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

/**
 * Called after a load error. When requests keep failing although the network is up, the service
 * is taken to be down and the main screen shows a tip, once per outage: the state last told is
 * kept in SharedPreferenceManager, and a state without the error limit clears it.
 */
public class ServiceStateChecker {
	private static final String STATE_ERROR = "服务器暂时无法访问，我们正在处理，请稍后再试。";
	private static final String STATE_OK = "";

	public static void check(Activity activity) {
		String state = ErrorCheckContainer.isErrorLimit() ? STATE_ERROR : STATE_OK;
		if (state.equals(SharedPreferenceManager.getServiceState(activity))) {
			return;
		}
		SharedPreferenceManager.setServiceState(state, activity);
		KiteUtils.info("service state changed:" + state);
		// The main activity may not exist yet. The ok state is only stored, so no message is sent
		// when the service comes back.
		if (STATE_ERROR.equals(state) && MyMainActivity2.getMainActivity2() != null) {
			MyMainActivity2.getMainActivity2().sendServiceStateMessage(state);
		}
	}
}
