/*
 * Adds one overflow submenu with best, filter, read-later, favorites, settings and weekly entries,
 * using orders 2 to 7. Its anchor shows the more icon.
 */
package com.teltera.activity.menu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.teltera.util.ThemeUtils;

public class RecArticleRightMenu extends ArticleRightMenu {

	@Override
	protected void createOtherMenu(Menu menu) {
		SubMenu sub = menu.addSubMenu("");
		sub.addSubMenu(1, RightMenuBase.ID_ARTICLE_BEST, 2, "推荐精华");
		sub.addSubMenu(1, RightMenuBase.ID_ARTICLE_FILTER, 3, "文章筛选");
		sub.addSubMenu(1, ID_ARTICLE_CAT_LATE, 4, "我的待读");
		sub.addSubMenu(1, ID_ARTICLE_CAT_LIKE, 5, "我的收藏");
		sub.addSubMenu(1, ID_ARTICLE_SETTING, 6, "推荐设置");
		sub.addSubMenu(1, ID_ARTICLE_WEEKLY, 7, "一周拾遗");

		// The anchor item is the only part shown in the action bar; the entries open from it.
		MenuItem i = sub.getItem();
		i.setIcon(ThemeUtils.getActionbarMore());
		i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	};
}
