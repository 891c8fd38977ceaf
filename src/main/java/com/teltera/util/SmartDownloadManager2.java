/*
 * Queues articles for background checking against the article detail DAO. Callers push articles
 * onto a bounded list, and a worker thread started by start() takes them newest-first and calls
 * checkContains with each article's id. Adding and removing are synchronized on the manager. The
 * list's own monitor is used only to wake the worker when new work arrives.
 */
package com.teltera.util;

import android.content.Context;

import com.teltera.activity.MyMainActivity2;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.dao.DAOFactory;

import java.util.ArrayList;
import java.util.List;

public class SmartDownloadManager2 {

	private static SmartDownloadManager2 instance = new SmartDownloadManager2();

	private Thread thread = null;

	private List<Article> queue = new ArrayList<Article>();

	public static SmartDownloadManager2 getInstance() {
		return instance;
	}

	/**
	 * Each call creates and starts a new thread running the never-ending handle loop. Calling this
	 * twice leaves two workers draining the same list.
	 */
	public void start() {
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				handle();
			}
		});
		thread.start();
	}

	public void add(ArticleList articleList) {
		for (int i = 0; i < articleList.size(); i++) {
			try {
				Article article = articleList.get(i);
				if (ConfigUtils.isDebugged()) {
					KiteUtils.info("start handle smart downlaod:" + article.getId() + " index=" + i + " title=" + article.getTitle());
				}
				add(article);
			} catch (Exception e) {
				KiteUtils.error("", e);
			}
		}
	}
	
	/**
	 * Queues a window of four articles starting at pos; for example, pos 10 in a list of 30 queues
	 * indexes 10 to 13. A negative pos starts at 0 and adds five to the end, so pos -1 queues 0 to
	 * 7. The end is clipped to the list size. Nothing is queued when pos is the last index or
	 * beyond.
	 */
	public void add(ArticleList articleList, int pos) {
		int size = articleList.size();
		if (pos < size - 1) {
			int index = pos;
			int end = index + 4;
			if (index < 0) {
				index = 0;
				end +=5;
			}
			if (end > size) {
				end = size;
			}

			for (int i = index; i < end; i++) {
				try {
					Article article = articleList.get(i);
					if (ConfigUtils.isDebugged()) {
						KiteUtils.info("start handle smart downlaod:" + article.getId() + " index=" + i + " title=" + article.getTitle());
					}
					add(article);
				} catch (Exception e) {
					KiteUtils.error("", e);
				}
			}
		}
	}

	/**
	 * Once more than 30 articles are waiting, the new one is dropped with only a log line, so the
	 * list holds at most 31.
	 */
	public synchronized void add(Article article) {
		try {
			if (this.queue.size() > 30) {
				KiteUtils.info("too large queue size=" + queue.size());
			} else {
				this.queue.add(article);
				synchronized (queue) {
					queue.notifyAll();
				}
			}
		} catch (Exception e) {
			KiteUtils.error("", e);
		}
	}

	/**
	 * Takes from the tail, so the most recently added article is handled first.
	 */
	private synchronized Article removeLast() {
		return this.queue.isEmpty() ? null : this.queue.remove(this.queue.size() - 1);
	}

	public void handle() {
		while (true) {
			Article article = removeLast();
			if (article == null) {
				synchronized (queue) {
					try {
						// Sleeps until an add calls notifyAll on the list, unless one added meanwhile.
						if (queue.isEmpty())
							queue.wait();
					} catch (Exception e) {
					}
				}
			} else {
				handle(article);
			}
		}
	}

	/**
	 * Skips the article when no main activity exists. DAO exceptions are reported through
	 * KiteUtils.fatal. Both cases return false, and the loop ignores the return value.
	 */
	private boolean handle(Article article) {
		if (MyMainActivity2.getMainActivity2() != null) {
			Context context = MyMainActivity2.getMainActivity2().getApplicationContext();
			try {
				DAOFactory.getArticleDetailDAO().checkContains(article.getId(), context);
				return true;
			} catch (Exception e) {
				KiteUtils.fatal(context, e);
			}
		}
		return false;
	}
}
