/*
 * Keeps four process-wide sets of article ids, one per list handed out by the static getters, for
 * membership checks and counts. Every method locks on its own instance, so threads sharing one
 * list see consistent adds, removals and counts, and the four lists never block each other.
 */
package com.teltera.dao.wrapper;

import java.util.HashSet;
import java.util.Set;

public class ArticleCacheManager {

	private static ArticleCacheManager lateArticleCacheManager = new ArticleCacheManager();

	private static ArticleCacheManager downlaodArticleCacheManager = new ArticleCacheManager();

	private static ArticleCacheManager faArticleCacheManager = new ArticleCacheManager();

	private static ArticleCacheManager zanArticleCacheManager = new ArticleCacheManager();

	public static ArticleCacheManager getZanArticleCacheManager() {
		return zanArticleCacheManager;
	}

	public static ArticleCacheManager getFavArticleCacheManager() {
		return faArticleCacheManager;
	}

	public static ArticleCacheManager getLateArticleCacheManager() {
		return lateArticleCacheManager;
	}

	public static ArticleCacheManager getDownloadArticleCacheManager() {
		return downlaodArticleCacheManager;
	}

	/**
	 * Ids are compared with equals, so adding the same id twice leaves count unchanged and
	 * removing an absent id does nothing.
	 */
	private final Set<String> articles = new HashSet<String>();

	public synchronized int count() {
		return articles.size();
	}
	
	public synchronized boolean contains(String articleId){
		return articles.contains(articleId);
	}

	public synchronized void remove(String articleId) {
		articles.remove(articleId);
	}

	public synchronized void add(String articleId) {
		articles.add(articleId);

	}

}
