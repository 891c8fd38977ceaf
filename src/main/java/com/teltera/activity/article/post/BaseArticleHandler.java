/*
 * Abstract holder for the detail activity: subclasses assign the protected field, and callers read
 * it back through getActivity.
 */
package com.teltera.activity.article.post;

import com.teltera.activity.article.details.BaseArticleDetailActivity;

/**
 * Parent of the article detail handlers: holds the detail activity that they act on.
 */
public abstract class BaseArticleHandler {

	protected BaseArticleDetailActivity activity;

	public BaseArticleDetailActivity getActivity() {
		return activity;
	}
}
