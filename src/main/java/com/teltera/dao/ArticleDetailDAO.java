/*
 * Declares storage of article details keyed by article id: online and offline loading, checking,
 * deleting and pruning, with each call given an Android Context.
 */
package com.teltera.dao;

import android.content.Context;

import com.teltera.core.article.Article;

public interface ArticleDetailDAO {
	Article getArticleDetail(String articleId,Context context);
	Article getOfflineArticleDetail(String articleId,Context context);
	void checkContains(String articleId,Context context);
	void delete(String articleId,Context context);
	boolean contains(String articleId,Context context);
	/**
	 * full keeps only the newest 250 details instead of 1000.
	 */
	void clear(boolean full,Context context);

}
