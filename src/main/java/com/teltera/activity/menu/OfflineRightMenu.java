/*
 * Replaces the menu with one always-shown plus action whose id is ID_OFFLINE_DOWNLOAD_CAT; onClick
 * handles nothing and returns false.
 */
package com.teltera.activity.menu;

import android.view.Menu;
import android.view.MenuItem;

import com.teltera.util.ThemeUtils;

public class OfflineRightMenu extends RightMenuBase {

	@Override
	public void create(Menu menu) {
		// Clearing first keeps repeated create calls from stacking duplicate items.
		menu.clear();
		this.createOtherMenu(menu);
	}

	protected void createOtherMenu(Menu menu) {
		MenuItem item = menu.add(1, RightMenuBase.ID_OFFLINE_DOWNLOAD_CAT, 1,
				"");
		item.setIcon(ThemeUtils.getActionbarPlus()).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
	};

	@Override
	public boolean onClick(int itemID) {

		return false;
	}

}
