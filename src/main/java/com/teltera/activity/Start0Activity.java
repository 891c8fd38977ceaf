/*
 * Start-up variant that hides app recommendations, flags the device as a pad and registers its own
 * class with KiteUtils.
 */
package com.teltera.activity;

import com.teltera.util.ConfigUtils;
import com.teltera.util.KiteUtils;

public class Start0Activity extends StartActivity {

	@Override
	protected void initConfigInfo() {
		ConfigUtils.setShowAppRecType(ConfigUtils.APP_REC_TYPE_HIDE);
		ConfigUtils.setPad(true);
		KiteUtils.setAppClass(getClass());
	}
	
}
