/*
 * Declares a store of clicked item ids with add, a membership test and retrieval of every id.
 */
package com.teltera.dao;

import java.util.Collection;

public interface ClickedItemDAO {
	void add(String id);
	boolean contains(String id);
	Collection<String> gets(); 
}
