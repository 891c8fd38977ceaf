// Stand-in for the Umeng social SDK (com.umeng.socialize.weixin.view.WXCallbackActivity), which Maven Central does not serve.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen that the WeChat app calls back. No WeChat app answers here, so it only closes.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
