/*
 * Holds the menu item id constants shared by the menu classes and their activities, plus the
 * create and onClick contract. Static lookups map activity types to titles, navigation resource
 * ids to menu ids, and menu ids back to activity types. Each lookup is a chain of equality checks
 * that ends in a fallback value.
 */
package com.teltera.activity.menu;

import android.view.Menu;
import android.view.MenuItem;

import com.teltera.activity.ActivityType;
import com.teltera.activity.R;
import com.teltera.util.Constants;

public abstract class RightMenuBase {

	/**
	 * These ids are compared by value in the lookups below and in click handling, so a value must
	 * stay distinct among ids that appear in the same menu or mapping.
	 */
	public static int ID_REC_LANG_ZH = 1; // 仅中文
	public static int ID_REC_LANG_EN = 2; // 仅英文
	public static int ID_REC_LANG_ALL = 3; // 中英混合
	public static int ID_TOPIC_ARTICLE_LANG_ZH = 4;
	public static int ID_TOPIC_ARTICLE_LANG_EN = 5;
	public static int ID_TOPIC_ARTICLE_LANG_ALL = 6;
	public static int ID_TOPIC_ARTICLE_FOLLOW = 39;
	public static int ID_HOT_ARTICLE_LANG_ZH = 40;
	public static int ID_HOT_ARTICLE_LANG_EN = 41;
	public static int ID_HOT_ARTICLE_LANG_ALL = 42;
	public static int ID_REC_CAT_ALL = 7;
	public static int ID_REC_CAT_KEJI = 8;
	public static int ID_REC_CAT_CHUANG = 9;
	public static int ID_REC_CAT_SHUMA = 10;
	public static int ID_REC_CAT_GURU = 11;
	public static int ID_REC_CAT_DESIGN = 12;
	public static int ID_REC_CAT_MARKETING = 13;
	public static int ID_ARTICLE_CAT_REC = 20;
	public static int ID_ARTICLE_CAT_HOT = 21;
	public static int ID_ARTICLE_CAT_NEWEST = 50;
	public static int ID_ARTICLE_CAT_LATE = 22;
	public static int ID_ARTICLE_CAT_LIKE = 23;
	public static int ID_TOPIC_CAT_MY = 24;
	public static int ID_TOPIC_CAT_HOT = 25;
	public static int ID_SITE_CAT_MY = 26;
	public static int ID_SITE_CAT_HOT = 27;
	public static int ID_OTHER_CAT = 29;
	public static int ID_REGISTER = 30;
	public static int ID_ARTICLE_FILTER = 31;
	public static int ID_SEARCH = 32;
	public static int ID_OFFLINE_DOWNLOAD_CAT = 33;
	public static int ID_APP_CAT = 34;

	public static int ID_TUIKAN_EDIT = 51;
	public static int ID_TUIKAN_DELETE = 52;

	public static int ID_ARTICLE_SETTING = 53;

	public static int ID_ARTICLE_SEARCH = 56;
	public static int ID_TOPIC_MY_MANAGE = 57;
	public static int ID_SITE_MY_MANAGE = 58;

	// 离线下载的选项
	public static int ID_OFFLINE_DOWNLOAD_MANAGE = 59;
	public static int ID_OFFLINE_DOWNLOAD_HELP = 60;

	public static int ID_SITE_MARK_READ = 61;
	public static int ID_TOPIC_MARK_READ = 62;

	public static int ID_SITE_SORT = 63;
	public static int ID_TOPIC_SORT = 64;

	// 文章阅读的选项
	public static int ID_ARTICLE_TEXT_LATE = 35;
	public static int ID_ARTICLE_TEXT_FAV = 36;
	public static int ID_ARTICLE_TEXT_SHARE = 37;
	public static int ID_ARTICLE_TEXT_MORE = 38;

	public static int ID_ARTICLE_TEXT_FONT = 70;
	public static int ID_ARTICLE_TEXT_BACK = 71;
	public static int ID_ARTICLE_TEXT_BG = 78;
	public static int ID_ARTICLE_TEXT_COMMENT = 72;

	public static int ID_SOURCE_FOLLOW = 73;
	public static int ID_SOURCE_SHARE = 74;

	public static int ID_ARTICLE_WEEKLY = 75;
	public static int ID_ARTICLE_BEST = 76;

	public static int ID_ARTICLE_FLIPON = 77;
	public static int ID_NIGHT_MODE = 78;

	public static int ID_ARTICLE_MENU = 79;

	/**
	 * Fills the given menu; each subclass shown clears it before adding items.
	 */
	public abstract void create(Menu menu);

	/**
	 * Returns whether the item id was handled.
	 */
	public abstract boolean onClick(int itemID);

	/**
	 * Types not listed, such as LateArticle or CangArticle, yield null, so callers must handle a
	 * missing title.
	 */
	public static String getTitleByActivityType(ActivityType type) {
		return type == ActivityType.HotArticle ? Constants.TITLE_ARTICLE
				: type == ActivityType.MyTopic ? Constants.TITLE_TOPIC_MY
						: type == ActivityType.HotTopic ? Constants.TITLE_TOPIC_HOT
								: type == ActivityType.MySite ? Constants.TITLE_SITE_MY
										: type == ActivityType.HotSite ? Constants.TITLE_SITE_HOT
												: type == ActivityType.Other ? Constants.TITLE_OTHER
														: type == ActivityType.offlineDownload ? Constants.TITLE_OFFLINE
																: null;
	}

	/**
	 * Takes a long resource id and compares it with int resource ids; any unmatched id falls back
	 * to ID_OTHER_CAT, e.g. R.id.night gives ID_NIGHT_MODE (78).
	 */
	public static int getIdByItemId(long itemId) {
		return (itemId == R.id.article_hot) ? ID_ARTICLE_CAT_HOT
				: (itemId == R.id.article) ? ID_ARTICLE_CAT_REC
						: (itemId == R.id.topic) ? ID_TOPIC_CAT_MY
								: (itemId == R.id.site) ? ID_SITE_CAT_MY
										: (itemId == R.id.app) ? ID_APP_CAT
												: (itemId == R.id.offline) ? ID_OFFLINE_DOWNLOAD_CAT
														: (itemId == R.id.search) ? ID_ARTICLE_SEARCH
																: (itemId == R.id.night) ? ID_NIGHT_MODE
																		: ID_OTHER_CAT;
	}

	public static ActivityType getActivityTypeById(int id) {
		// Ids not listed give null; ID_ARTICLE_CAT_REC (20), returned for R.id.article above, has
		// no entry here, while R.id.app maps through ID_APP_CAT back to AppRec.
		return id == ID_ARTICLE_CAT_HOT ? ActivityType.HotArticle
				: id == ID_ARTICLE_CAT_LATE ? ActivityType.LateArticle
						: id == ID_ARTICLE_CAT_LIKE ? ActivityType.CangArticle
								: id == ID_TOPIC_CAT_MY ? ActivityType.MyTopic
										: id == ID_TOPIC_CAT_HOT ? ActivityType.HotTopic
												: id == ID_SITE_CAT_MY ? ActivityType.MySite
														: id == ID_SITE_CAT_HOT ? ActivityType.HotSite
																: id == ID_OTHER_CAT ? ActivityType.Other
																		: id == ID_OFFLINE_DOWNLOAD_CAT ? ActivityType.offlineDownload
																				: id == ID_APP_CAT ? ActivityType.AppRec
																						: id == ID_NIGHT_MODE ? ActivityType.Night
																								: id == ID_ARTICLE_SEARCH ? ActivityType.SEARCH
																										: null;
	}

	protected void setIcon(MenuItem item, int iconID) {
		// Sets the icon and shows the item always, with text when space allows.
		item.setIcon(iconID).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	};
}
