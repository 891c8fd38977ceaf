/*
 * Declares the article data operations: fetching late, recommended, liked and searched article
 * lists by a ListCondition, marking articles late or read, liking and zan actions, logging,
 * upgrade lookup and cache cleanup. Most calls take an AppContext, and results come back as
 * BaseObject or ArticleList wrappers.
 */
package com.teltera.dao;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.UpgradeInfo;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;

public interface ArticleDAO {
	/**
	 * There are two log overloads: one with ip and uid returns a BaseObject, the other with
	 * phoneInfo returns nothing.
	 */
	BaseObject log(String ip,long uid);
	
	void log(String phoneInfo);
	
	ArticleList getLateArticles(ListCondition condition,AppContext context);
	
	BaseObject markLate(Article article,AppContext context);
	
	BaseObject markRead(Article article,AppContext context);
	
	boolean isLateInCache(String articleId);
	
	ArticleList getRecArticles(ListCondition condition,AppContext context);
	
	ArticleList getMyLikeArticles(ListCondition condition,AppContext context);
	
	ArticleList search(ListCondition condition,AppContext context);
	
	BaseObject logShare(String articleId,int shareType);
	
	/**
	 * doLikeArticle is overloaded with and without a likeTag argument.
	 */
	BaseObject doLikeArticle(Article article,String likeTag,AppContext context);
	
	BaseObject doLikeArticle(Article article,AppContext context);
	
	BaseObject doUnlikeArticle(Article article,AppContext context);
	
	BaseObject doZan(Article article,AppContext context);
	
	BaseObject doUnZan(Article article,AppContext context);
	
	LikeResult checkLiked(String articleId,AppContext context);
	
	int getLateArticleCount(AppContext context);
	
	UpgradeInfo getUpgradeInfo(String version);
	
	void clearCache();
	
	void clearUnLoginUserInfos();

}
