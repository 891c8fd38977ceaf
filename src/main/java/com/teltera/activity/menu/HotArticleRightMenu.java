/*
 * Fills the hot-article menu with an always-shown search action and an overflow filter submenu.
 * The submenu holds language choices, read-later, channel management, settings and weekly entries,
 * under the more icon.
 */
package com.teltera.activity.menu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.teltera.util.ThemeUtils;

public class HotArticleRightMenu extends ArticleRightMenu {
	@Override
	protected void createOtherMenu(Menu menu) {
		// Search uses order 1 and the filter submenu order 2, so search comes first within group
		// 1.
		MenuItem item = menu.add(1, RightMenuBase.ID_SEARCH, 1, "");
		item.setIcon(ThemeUtils.getActionbarSearch()).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Filter submenu. Its order values 1–7 set item position.
		SubMenu sub = menu.addSubMenu(1, RightMenuBase.ID_ARTICLE_FILTER, 2,
				"");
		sub.addSubMenu(1, RightMenuBase.ID_HOT_ARTICLE_LANG_ZH, 1, "仅中文");
		sub.addSubMenu(1, ID_HOT_ARTICLE_LANG_EN, 2, "仅英文");
		sub.addSubMenu(1, ID_HOT_ARTICLE_LANG_ALL, 3, "中英混合");
		sub.addSubMenu(1, ID_ARTICLE_CAT_LATE, 4, "待读文章");
		sub.addSubMenu(1, ID_ARTICLE_MENU, 5, "频道管理");
		sub.addSubMenu(1, ID_ARTICLE_SETTING, 6, "推荐设置");
		sub.addSubMenu(1, ID_ARTICLE_WEEKLY, 7, "一周拾遗");
		// The submenu's anchor item carries the more icon and is always shown in the action bar.
		MenuItem i = sub.getItem();
		i.setIcon(ThemeUtils.getActionbarMore());
		i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	};
}
