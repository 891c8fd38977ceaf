/*
 * Screen hosting the settings fragment, with slide-back dismissal enabled and its bar title set
 * once the base activity has been created.
 */
package com.teltera.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltera.activity.base2.BaseFragmentActionbarActivity;

public class SettingActivity extends BaseFragmentActionbarActivity {
	@Override
	protected Fragment createFragment() {
		return SettingFragment.newInstance(this);
	}

	@Override
	protected boolean needSlideBack() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("相关设置");
	}

}
