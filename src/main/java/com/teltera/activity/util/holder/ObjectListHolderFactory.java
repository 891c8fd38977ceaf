/*
 * Holds one MapObjectListHolderImpl in a static field, created when the class loads, so every
 * caller gets the same instance.
 */
package com.teltera.activity.util.holder;

/**
 * Gives out the shared in-memory list holders.
 */
public class ObjectListHolderFactory {
	private static final ObjectListHolder articleListHolder = new MapObjectListHolderImpl();

	/**
	 * The one holder for article lists, keyed by list type.
	 */
	public static ObjectListHolder getArticleListHolder() {
		return articleListHolder;
	}
}
