/*
 * One-method interface that the side menu queries for the currently checked item id.
 */
package com.teltera.activity.a;

/**
 * Tells the side menu adapter which item id is checked.
 */
public interface SideNavigationItemChecker {

	public long getCheckedId();
}
