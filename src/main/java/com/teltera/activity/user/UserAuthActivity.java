/*
 * Hosts UserAuthFragment under an action bar titled 分享设置 with slide-back enabled; the base class
 * calls createFragment for the content.
 */
package com.teltera.activity.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltera.activity.base2.BaseFragmentActionbarActivity;

public class UserAuthActivity extends BaseFragmentActionbarActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("分享设置");
	}

	@Override
	protected boolean needSlideBack() {
		return true;
	}
	
	@Override
	protected Fragment createFragment() {
		return UserAuthFragment.newInstance(this);
	}
	
}
