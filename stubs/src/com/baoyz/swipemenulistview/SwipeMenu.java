// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview.SwipeMenu), which Maven Central does not serve.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items that a swiped row shows, from left to right.
 */
public class SwipeMenu {
	final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
