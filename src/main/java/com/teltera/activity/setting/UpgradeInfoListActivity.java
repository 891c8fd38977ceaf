/*
 * Screen hosting UpgradeInfoFragment, with slide-back enabled and the upgrade log title set once
 * the base creation finishes.
 */
package com.teltera.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltera.activity.base2.BaseFragmentActionbarActivity;

public class UpgradeInfoListActivity extends BaseFragmentActionbarActivity {

	@Override
	protected Fragment createFragment() {
		// Passes itself, so the fragment starts with a host activity.
		return UpgradeInfoFragment.newInstance(this);
	}
	@Override
	protected boolean needSlideBack() {
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("更新日志");
	}
	
}
