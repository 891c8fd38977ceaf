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
	 * needSendNotification chooses whether clearing also sends a notification.
	 */
	void clear(boolean needSendNotification,Context context);

}
