/*
 * Replaces the menu with one overflow submenu for the site list. Its entries cover discovery,
 * subscription management, sort order and mark all read, and its anchor item shows the more icon.
 */
package com.teltera.activity.menu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.teltera.util.ThemeUtils;

public class SiteRightMenu extends RightMenuBase {

	@Override
	public void create(Menu menu) {
		// Clearing first keeps repeated create calls from duplicating the submenu.
		menu.clear();
		this.createOtherMenu(menu);
	}

	protected void createOtherMenu(Menu menu) {
		SubMenu sub = menu.addSubMenu("");
		sub.addSubMenu(1, RightMenuBase.ID_SITE_CAT_HOT, 2, "订阅发现");
		sub.addSubMenu(1, ID_SITE_MY_MANAGE, 3, "订阅管理");
		sub.addSubMenu(1, ID_SITE_SORT, 3, "排序方式");
		sub.addSubMenu(1, ID_SITE_MARK_READ, 4, "全部已读");
		MenuItem i = sub.getItem();
		i.setIcon(ThemeUtils.getActionbarMore());
		i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	};

	@Override
	public boolean onClick(int itemID) {
		return false;
	}

}
