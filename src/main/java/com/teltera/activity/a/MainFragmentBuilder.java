/*
 * Maps an activity type to a new fragment for the main screen's content area. MyTopic, MySite,
 * HotArticle and offlineDownload each get a fragment, and any other type yields null.
 */
package com.teltera.activity.a;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.teltera.activity.ActivityType;
import com.teltera.activity.article.HotArticleFragment;
import com.teltera.activity.article.download.OfflineDownLoadFragment;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.activity.site.MySiteListFragment;
import com.teltera.activity.topic.MyTopicListFragment;
import com.teltera.core.ListCondition;
import com.teltera.util.KiteUtils;

public class MainFragmentBuilder {
	public Fragment getFragment(ActivityType action, Activity act) {
		KiteUtils.info("getFragment " + action);
		BaseFragment f = null;
		if (action == ActivityType.MyTopic) {
			// The cast requires act to be a BaseActionbarActivity for MyTopic and MySite; any
			// other activity throws ClassCastException.
			f = MyTopicListFragment.newInstance((BaseActionbarActivity) act);
		} else if (action == ActivityType.MySite) {
			f = MySiteListFragment.newInstance((BaseActionbarActivity) act);
		} else if (action == ActivityType.HotArticle) {
			f = HotArticleFragment.newInstance(act,
					ListCondition.TYPE_HOT);
		} 
		else if (action==ActivityType.offlineDownload){
			f=OfflineDownLoadFragment.newInstance(act);
		}
		// Null for unmapped types such as LateArticle, so callers must handle it.
		return f;
	}
}
