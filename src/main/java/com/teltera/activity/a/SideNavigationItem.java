/*
 * Mutable holder with no logic. Fields that are never set stay 0, and text stays null.
 */
package com.teltera.activity.a;

/**
 * One row of the left side menu: the menu item id, its label and its normal and checked icons.
 */
public class SideNavigationItem {
	/**
	 * The id is an int, while SideNavigationItemChecker reports the checked id as a long.
	 */
	private int id;
	private String text;
	private int icon;
	private int checkedIcon;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getCheckedIcon() {
		return checkedIcon;
	}

	public void setCheckedIcon(int checkedIcon) {
		this.checkedIcon = checkedIcon;
	}
}
