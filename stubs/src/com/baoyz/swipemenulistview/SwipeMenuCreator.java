// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview.SwipeMenuCreator), which Maven Central does not serve.
package com.baoyz.swipemenulistview;

/**
 * Fills the swipe menu of a row with its items.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
