/*
 * Dispatches a selected options-menu item by comparing its id with RightMenuBase constants. Most
 * ids open another activity through KiteUtils.startActivity. The language ids change the
 * hot-article list language, and the sort ids open a sort dialog. The two mark-read ids run a DAO
 * update through AsyncRequestHandler and then resume the host MyMainActivity2 fragment. Several
 * actions first check DAOFactory.isLogin and show only a toast when no user is logged in.
 */
package com.teltera.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.teltera.activity.article.ArticleHotListFragmentFinder;
import com.teltera.activity.article.ArticleListActivity2;
import com.teltera.activity.article.ArticleRecLangActivity;
import com.teltera.activity.article.download.OfflineDownLoadActivity;
import com.teltera.activity.channel.ChannelActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.search.SearchWrapperActivity;
import com.teltera.activity.site.HotSiteActivity;
import com.teltera.activity.site.MySiteManageActivity;
import com.teltera.activity.source.MySourceSortTypeHanlder;
import com.teltera.activity.topic.HotTopicActivity;
import com.teltera.activity.topic.MyTopicManageActivity;
import com.teltera.activity.weekly.WeeklyListActivity;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.BaseObject;
import com.teltera.core.ListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

public class OptionsItemSelectedHandler {

	/**
	 * Compares the id against each constant in order and runs the first match. An id that matches
	 * none reaches the final else, does nothing there, and still returns true, so the caller
	 * treats every item as consumed.
	 */
	public static boolean handle(MenuItem item, final Activity activity) {
		// The three language branches only update ArticleHotListFragmentFinder in place; they
		// start no activity.
		if (item.getItemId() == RightMenuBase.ID_HOT_ARTICLE_LANG_ZH) {
			ArticleHotListFragmentFinder.updateLang(ListCondition.LANG_ZH);
		} else if (item.getItemId() == RightMenuBase.ID_HOT_ARTICLE_LANG_EN) {
			ArticleHotListFragmentFinder.updateLang(ListCondition.LANG_EN);
		} else if (item.getItemId() == RightMenuBase.ID_HOT_ARTICLE_LANG_ALL) {
			ArticleHotListFragmentFinder.updateLang(ListCondition.LANG_ALL);
		} else if (item.getItemId() == RightMenuBase.ID_SEARCH) {
			Intent intent = new Intent(activity, SearchWrapperActivity.class);
			KiteUtils.startActivity(intent, activity);
		} else if (item.getItemId() == RightMenuBase.ID_ARTICLE_CAT_LATE) {
			Intent intent = new Intent(activity, ArticleListActivity2.class);
			// Both list entries open ArticleListActivity2, and only the INTENT_TYPE extra tells it
			// which list to show: TYPE_LATE here, TYPE_LIKE below.
			intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_LATE);
			KiteUtils.startActivity(intent, activity);
		} else if (item.getItemId() == RightMenuBase.ID_ARTICLE_CAT_LIKE) {
			Intent intent = new Intent(activity, ArticleListActivity2.class);
			intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_LIKE);
			KiteUtils.startActivity(intent, activity);
		} else if (item.getItemId() == RightMenuBase.ID_SITE_CAT_HOT) {
			Intent intent = new Intent(activity, HotSiteActivity.class);
			KiteUtils.startActivity(intent, activity);
		} else if (item.getItemId() == RightMenuBase.ID_TOPIC_CAT_HOT) {
			Intent intent = new Intent(activity, HotTopicActivity.class);
			KiteUtils.startActivity(intent, activity);
		} else if (item.getItemId() == RightMenuBase.ID_TOPIC_MY_MANAGE) {
			Intent intent = new Intent(activity, MyTopicManageActivity.class);
			KiteUtils.startActivity(intent, activity);
		} else if (item.getItemId() == RightMenuBase.ID_TOPIC_MARK_READ) {
			// The cast requires the host to be a MyMainActivity2, because the callback after
			// marking calls its resumeFragment; the site mark-read branch has the same
			// requirement.
			markTopicReadAll((MyMainActivity2)activity);
		} else if (item.getItemId() == RightMenuBase.ID_SITE_MY_MANAGE) {
			Intent intent = new Intent(activity, MySiteManageActivity.class);
			KiteUtils.startActivity(intent, activity);
		} else if (item.getItemId() == RightMenuBase.ID_SITE_MARK_READ) {
			markSiteReadAll((MyMainActivity2)activity);
		} else if (item.getItemId() == RightMenuBase.ID_SITE_SORT) {
			// When no user is logged in, only a toast is shown. Otherwise the sort dialog opens
			// with 1 for sites, and the topic branch below passes 2.
			if (!DAOFactory.isLogin()) {
				KiteUtils.showToast(activity, "请登录后操作");
			} else {
				MySourceSortTypeHanlder.showDialog(1);
			}
		} else if (item.getItemId() == RightMenuBase.ID_TOPIC_SORT) {
			if (!DAOFactory.isLogin()) {
				KiteUtils.showToast(activity, "请登录后操作");
			} else {
				MySourceSortTypeHanlder.showDialog(2);
			}
		} else if (item.getItemId() == RightMenuBase.ID_OFFLINE_DOWNLOAD_CAT) {
			Intent intent = new Intent(activity, OfflineDownLoadActivity.class);
			KiteUtils.startActivity(intent, activity);
		} else if (item.getItemId() == RightMenuBase.ID_ARTICLE_MENU) {
			Intent intent = new Intent(activity, ChannelActivity.class);
			KiteUtils.startActivity(intent, activity);
		} else {
			// Settings and weekly are tested by separate ifs inside this fallback. In the settings
			// branch, a logged-out user gets a toast and an early return, which ends the method
			// before the weekly test.
			if (item.getItemId() == RightMenuBase.ID_ARTICLE_SETTING) {
				if (!DAOFactory.isLogin()) {
					KiteUtils.showToast(activity, "请登录后操作");
					return true;
				}
				Intent intent = new Intent(activity, ArticleRecLangActivity.class);
				KiteUtils.startActivity(intent, activity);
			}
			if (item.getItemId() == RightMenuBase.ID_ARTICLE_WEEKLY) {
				if (!DAOFactory.isLogin()) {
					KiteUtils.showToast(activity, "请登录后查看");
				} else {
					Intent intent = new Intent(activity, WeeklyListActivity.class);
					KiteUtils.startActivity(intent, activity);
				}
			}
		} 
		return true;
	}

	/**
	 * Wraps the site mark-read in an AsyncCallBack. request() calls markAllRead on the site DAO
	 * and returns an empty BaseObject. callback() ignores that result and calls resumeFragment on
	 * the host. Nothing runs until handle() is called.
	 */
	private static void markSiteReadAll(final MyMainActivity2 activity) {
		AsyncRequestHandler handler = new AsyncRequestHandler(activity, new AsyncCallBack() {
			
			@Override
			public Object request() {
				DAOFactory.getSiteDAO().markAllRead();
				return new BaseObject();
			}
			
			@Override
			public void callback(Object result) {
				activity.resumeFragment();
			}
		});
		handler.handle();
	}
	/**
	 * Follows the same flow as markSiteReadAll, but calls markAllRead on the topic DAO.
	 */
	private static void markTopicReadAll(final MyMainActivity2 activity) {
		AsyncRequestHandler handler = new AsyncRequestHandler(activity, new AsyncCallBack() {
			
			@Override
			public Object request() {
				DAOFactory.getTopicDAO().markAllRead();
				return new BaseObject();
			}
			
			@Override
			public void callback(Object result) {
				activity.resumeFragment();
			}
		});
		handler.handle();
	}

}
