/*
 * Owns one instance of each menu class and picks one by activity type to fill the action-bar menu.
 * Clicks are delegated to the recommended-article menu.
 */
package com.teltera.activity.menu;

import android.view.Menu;

import com.teltera.activity.ActivityType;

public class RightMenuHandler {
	private final RecArticleRightMenu recArticleRightMenu = new RecArticleRightMenu();
	private final ArticleRightMenu articleRightMenu = new ArticleRightMenu();
	private final TopicRightMenu topicRightMenu = new TopicRightMenu();
	private final SiteRightMenu siteRightMenu = new SiteRightMenu();
	private final OfflineRightMenu offlineRightMenu = new OfflineRightMenu();
	private ArticleRightMenu hotArticleRightMenu = new HotArticleRightMenu();

	public void create(Menu menu, ActivityType type) {
		// HotArticle selects the hot menu and MyTopic the topic menu. CangArticle and LateArticle
		// get the plain article menu, which only clears. MySite and offlineDownload get their own
		// menus. Any other type leaves the menu untouched.
		if (type == ActivityType.HotArticle) {
			this.hotArticleRightMenu.create(menu);
		} else if (type == ActivityType.MyTopic) {
			this.topicRightMenu.create(menu);
		} else if ((type != ActivityType.CangArticle)
				&& (type != ActivityType.LateArticle)) {
			if (type == ActivityType.MySite) {
				this.siteRightMenu.create(menu);
			} else if (type == ActivityType.offlineDownload) {
				this.offlineRightMenu.create(menu);
			}
		} else {
			this.articleRightMenu.create(menu);
		}
	}

	public boolean onClick(int itemID) {
		// RecArticleRightMenu inherits ArticleRightMenu.onClick, so this returns false for every
		// id.
		return this.recArticleRightMenu.onClick(itemID);
	}
}
