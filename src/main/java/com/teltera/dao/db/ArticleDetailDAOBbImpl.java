/*
 * Caches article body text in the article_details SQLite table, keyed by id. pub_time holds the
 * millisecond time of the insert and is read back as the article's read time. Each read, insert
 * and delete opens the database and closes it in finally, and every method that changes or reads
 * rows is synchronized on this object except contains. clear trims the table by keeping the newest
 * rows once it grows past a threshold, calling delete once for each id it removes.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.core.article.Article;
import com.teltera.dao.ArticleDetailDAO;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ArticleDetailDAOBbImpl extends BaseDbDAO implements
		ArticleDetailDAO {

	/**
	 * Number of rows clear keeps when detail is false; when detail is true it keeps 250.
	 */
	private final int limit = 1000;

	public ArticleDetailDAOBbImpl(Context context) {
		super(context);
	}

	@Override
	public boolean contains(String id, Context context) {
		boolean b = false;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			Cursor cursor = db.query("article_details", new String[] { "id" },
					"id=?", new String[] { id }, null, null, null);
			if (cursor.moveToNext()) {
				b = true;
			}
			cursor.close();
		} catch (Exception e) {
			KiteUtils.error("ArticleDetailDAOBbImpl getArticleDetail id=" + id,
					e);
			return b;
		} finally {
			databaseHelper.closeDatabase();
		}
		return b;
	}

	@Override
	public synchronized Article getArticleDetail(String id, Context context) {
		Article article = null;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			Cursor cursor = db.query("article_details", null, "id=?",
					new String[] { id }, null, null, null);
			// Only the first matching row is used, and its stored time becomes the read time; with
			// no match the method returns null, as it does after a logged failure.
			while (cursor.moveToNext()) {
				article = new Article();
				article.setId(id);
				long pub_time = cursor.getLong(cursor.getColumnIndex("pub_time"));
				String content = cursor.getString(cursor.getColumnIndex("content"));
				article.setReadTime(pub_time);
				article.setContent(content);
				break;
			}
			cursor.close();
		} catch (Exception e) {
			KiteUtils.error("ArticleDetailDAOBbImpl getArticleDetail id=" + id, e);
			return null;
		} finally {
			databaseHelper.closeDatabase();
		}
		return article;
	}

	public synchronized void insert(String id, String content) {
		SQLiteDatabase db = databaseHelper.openDatabase();
		try {
			// Inserts without checking for an existing id, so what happens on a duplicate depends
			// on the table's own constraints.
			db.execSQL("insert into " + "article_details" + "(id,content,pub_time) values(?,?,?)",
					new String[] { id, content, System.currentTimeMillis() + "" });
			KiteUtils.info("article_details insert article_details " + id);
		} catch (Exception e) {
			KiteUtils.error("article_details", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	@Override
	public void checkContains(String id, Context context) {
	}

	@Override
	public synchronized void delete(String id, Context context) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			db.execSQL("delete from " + "article_details" + " where id=?",
					new String[] { id });
			KiteUtils.info("article_details delete article_details " + id);
		} catch (Exception e) {
			KiteUtils.error("article_details", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	@Override
	public synchronized void clear(boolean detail, Context context) {
		List<Article> articles = new ArrayList<Article>();
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			Cursor cursor = db.query("article_details", new String[] { "id",
					"pub_time" }, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				long pub_time = cursor.getLong(cursor.getColumnIndex("pub_time"));
				String id = cursor.getString(cursor.getColumnIndex("id"));
				Article article = new Article();
				article.setId(id);
				article.setReadTime(pub_time);
				articles.add(article);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			KiteUtils.error("article_details clear", e);
		} finally {
			databaseHelper.closeDatabase();
		}
		KiteUtils.info("article_details article size=" + articles.size());
		// Trimming starts only past max plus 250 rows. With detail false, 1251 rows are cut to the
		// newest 1000; with detail true, 501 rows are cut to 250.
		int max = detail ? 250 : limit;
		if (articles.size() > max + 250) {
			Collections.sort(articles, new Comparator<Article>() {
				@Override
				public int compare(Article o1, Article o2) {
					// Sorts by read time, newest first, so the first max entries are the ones
					// kept.
					return o1.getReadTime()>o2.getReadTime()?-1:(o1.getReadTime()<o2.getReadTime()?1:0);
				}
			});
			for (int i = max; i < articles.size(); i++) {
				// delete is synchronized on the same object; Java monitors are reentrant, so this
				// nested call from clear does not block, and each call reopens and closes the
				// database.
				delete(articles.get(i).getId(),context);
			}
		}
	}

	@Override
	public Article getOfflineArticleDetail(String id, Context context) {
		return getArticleDetail(id,context);
	}
}
