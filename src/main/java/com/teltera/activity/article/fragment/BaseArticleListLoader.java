/*
 * Base for loaders that keep a settable article list fragment reference and implement loadData.
 */
package com.teltera.activity.article.fragment;

public abstract class BaseArticleListLoader {
	protected BaseArticleListFragment fragment;
	
	public BaseArticleListFragment getFragment() {
		return fragment;
	}

	public void setFragment(BaseArticleListFragment fragment) {
		this.fragment = fragment;
	}
	
	public abstract void loadData();
}
