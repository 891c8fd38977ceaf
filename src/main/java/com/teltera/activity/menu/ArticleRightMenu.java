/*
 * Builds a menu by clearing it and calling the createOtherMenu hook, which adds nothing here;
 * onClick handles no ids.
 */
package com.teltera.activity.menu;

import android.view.Menu;

public class ArticleRightMenu extends RightMenuBase {

	@Override
	public void create(Menu menu) {
		menu.clear();
		this.createOtherMenu(menu);
	}

	protected void createOtherMenu(Menu menu) {

	};

	@Override
	public boolean onClick(int itemID) {
		return false;
	}
}
