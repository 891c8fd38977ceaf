/*
 * Topic-management screen that gives the shared source-management activity its title and a
 * TopicManageFragment bound to itself.
 */
package com.teltera.activity.topic;

import android.support.v4.app.Fragment;

import com.teltera.activity.source.SourceManageActivity;

public class MyTopicManageActivity extends SourceManageActivity {

	@Override
	protected String getTopTitle() {
		return "主题管理";
	}

	@Override
	protected Fragment createFragment() {
		return TopicManageFragment.newInstance(this);
	}

}
