/*
 * Translates side menu item ids into right-menu tab ids, and activity types into side menu item
 * ids. Both lookups return 0 when nothing matches.
 */
package com.teltera.activity.a;

import com.teltera.activity.ActivityType;
import com.teltera.activity.R;
import com.teltera.activity.menu.RightMenuBase;

public class MyMainUtils {

	/**
	 * 通过 菜单 ID 获取对应 标签页 ID
	 * 
	 * @param checkedId
	 * @return
	 */
	public static int getTabIdByMenuId(long checkedId) {
		// Remains 0 for ids with no branch, such as R.id.night.
		int id = 0;
		if (checkedId == R.id.article_hot) {
			id = RightMenuBase.ID_ARTICLE_CAT_HOT;

		} else if (checkedId == R.id.topic) {
			id = RightMenuBase.ID_TOPIC_CAT_MY;
		} else if (checkedId == R.id.site) {
			id = RightMenuBase.ID_SITE_CAT_MY;
		} else if (checkedId == R.id.read_late) {// 稍后阅读
			id = RightMenuBase.ID_ARTICLE_CAT_LATE;
		} else if (checkedId == R.id.cang) {// 喜欢的文章
			id = RightMenuBase.ID_ARTICLE_CAT_LIKE;
		} else if (checkedId == R.id.other) {// 其它
			id = RightMenuBase.ID_OTHER_CAT;
		} else if (checkedId == R.id.app) {// 应用推荐
			id = RightMenuBase.ID_APP_CAT;
		}
		else if(checkedId==R.id.offline){//离线阅读
			id=RightMenuBase.ID_OFFLINE_DOWNLOAD_CAT;
		}
		
		return id;
	}

	/**
	 * 通过ActivityType 获取对应 菜单 ID
	 * 
	 * @param type
	 * @return
	 */
	public static long getSideCheckedId(ActivityType type) {

		// LateArticle, CangArticle and AppRec map to read_late, cang and app, which
		// SideNavigationItemLoader2 never adds, so for those types no row's id matches and no row
		// is highlighted.
		long id = 0;
		if (type == ActivityType.HotArticle) {// 最热文章
			id = R.id.article_hot;
		} else if (type == ActivityType.MyTopic) {// 我的主题
			id = R.id.topic;
		} else if (type == ActivityType.MySite) {// 我的站点
			id = R.id.site;
		} else if (type == ActivityType.LateArticle) {// 稍后阅读
			id = R.id.read_late;
		} else if (type == ActivityType.CangArticle) {// 喜欢的文章
			id = R.id.cang;
		} else if (type == ActivityType.Other) {// 其它
			id = R.id.other;
		} else if (type == ActivityType.AppRec) {
			id = R.id.app;
		} else if (type == ActivityType.offlineDownload) {
			id = R.id.offline;
		}

		return id;
	}

}
