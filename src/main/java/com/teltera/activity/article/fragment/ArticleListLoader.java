/*
 * Loader whose loadData does nothing.
 */
package com.teltera.activity.article.fragment;

public class ArticleListLoader extends BaseArticleListLoader {

	public void loadData() {
	}

}
