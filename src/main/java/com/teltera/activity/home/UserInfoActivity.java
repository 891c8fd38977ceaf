/*
 * Hosts a UserInfoListFragment as its fragment, forwards activity results to it, and offers
 * reloadData() for EditUserNameHandler to call after a successful rename.
 */
package com.teltera.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltera.activity.base2.BaseFragmentActionbarActivity;
import com.teltera.util.KiteUtils;

public class UserInfoActivity extends BaseFragmentActionbarActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("编辑个人信息");
	}

	@Override
	protected Fragment createFragment() {
		return UserInfoListFragment.newInstance(this);
	}

	@Override
	protected boolean needSlideBack() {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KiteUtils.info("onActivityResult data:" + data + "resultCode="
				+ resultCode + " requestCode=" + requestCode);
		// The null check skips forwarding when the base class holds no fragment.
		if (null != fragment) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Casts the base class's fragment, so it relies on that fragment being the
	 * UserInfoListFragment from createFragment.
	 */
	public void reloadData() {
		((UserInfoListFragment)fragment).reloadData();
	}
	
}
