/*
 * Two-call contract: search receives a query, and clearSearch drops the results shown for the
 * previous one.
 */
package com.teltera.activity.search;

/**
 * A tab of the search screen: SearchPagerAdapter hands it the query and clears it when the query
 * changes.
 */
public interface SearchResultCallback {

	void search(String query);

	void clearSearch();
}
