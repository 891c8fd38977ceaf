/*
 * Keeps article lists in SQLite tables named by databaseHelper: a fav table, a second fav table
 * used when DAOFactory.isLogin() is true that also stores a cat value, a late table, and
 * zan_articles. Every method that touches the database opens it, runs one query or statement, and
 * closes it in finally, so no call keeps the connection past its return. Exceptions are logged and
 * swallowed, and writers still return a new BaseObject. Writes to the fav and late tables replace
 * rather than update: any row with the same id is deleted, then a fresh row is inserted with the
 * current time. Reads go through getArticles, which pages in Java over rows ordered newest first.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.UpgradeInfo;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.dao.ArticleDAO;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

public class ArticleDAODbImpl extends BaseDbDAO implements ArticleDAO {

	public ArticleDAODbImpl(Context context) {
		super(context);
	}

	@Override
	public LikeResult checkLiked(String aid, AppContext viewContext) {
		return null;
	}

	@Override
	public boolean isLateInCache(String aid) {
		return false;
	}

	@Override
	public UpgradeInfo getUpgradeInfo(String min) {
		throw new RuntimeException();
	}

	@Override
	public int getLateArticleCount(AppContext viewContext) {
		return -1;

	}

	@Override
	public void clearCache() {
	}

	@Override
	public ArticleList search(ListCondition lc, AppContext viewContext) {
		return null;
	}

	@Override
	public BaseObject logShare(String id, int type) {
		return null;
	}

	@Override
	public BaseObject log(String id, long time) {
		return null;
	}

	@Override
	public ArticleList getMyLikeArticles(ListCondition c, AppContext viewContext) {
		// Row offset is page number times page size; pn 2 with limit 20 skips the first 40 rows.
		int position = c.getPn() * c.getLimit();
		return getArticles(databaseHelper.getFavArticleTableName(), position, c.getLimit());
	}

	/**
	 * Scans the table newest first, skipping position rows and collecting at most limit articles.
	 * A failure is logged and whatever was collected so far is returned. The cursor and the
	 * database are closed on every path.
	 */
	public ArticleList getArticles(String tableName, int position, int limit) {
		ArticleList articles = new ArticleList();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			// Null columns select every column, which lets toArticle use the column count to
			// detect the cat column.
			cursor = db.query(tableName, null, null, null, null, null,
					" time desc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Skipping is done in Java rather than with an SQL offset, so each skipped row is
				// still stepped through on the cursor.
				if (position > 0) {
					position--;
					cursor.moveToNext();
				} else {
					position--;
					Article article = toArticle(cursor);
					articles.add(article);
					// The loop breaks before moveToNext once the list is full; with a limit of 0
					// or less, one row is still added before this check ends the loop.
					if (articles.size() >= limit) {
						break;
					}
					cursor.moveToNext();
				}
			}
			KiteUtils.info("getArticles from db for " + tableName + " size="
					+ articles.size() + " for offset=" + position + " limit="
					+ limit);
			// hasNext is true whenever the page filled up, even if no further row exists: 20
			// remaining rows with limit 20 still report true.
			if (articles.size() >= limit) {
				articles.setHasNext(true);
			} else {
				articles.setHasNext(false);
			}
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseHelper.closeDatabase();
		}
		return articles;
	}

	/**
	 * Maps the current cursor row to an Article.
	 */
	private Article toArticle(Cursor cursor) {
		Article article = new Article();
		article.setId(cursor.getString(cursor.getColumnIndex("id")));
		article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		String img = cursor.getString(cursor.getColumnIndex("image"));
		// A null or empty image leaves img unset instead of storing an empty string.
		if (img != null && img.length() > 0) {
			article.setImg(img);
		}
		// Only a row with exactly 8 columns has its cat read, as in the table doLikeArticle writes
		// (id,title,pub_time,time,site_title,image,cat,type). add names only 7 columns. A
		// non-empty cat becomes the tuikan id.
		if (cursor.getColumnCount() == 8) {
			String catName = cursor.getString(cursor.getColumnIndex("cat"));
			if (catName != null && !catName.isEmpty()) {
				article.setTuikanId(catName);
			}
		}
		article.setTime(cursor.getLong(cursor.getColumnIndex("time")));
		article.setPubTime(cursor.getString(cursor.getColumnIndex("pub_time")));
		article.setSiteTitle(cursor.getString(cursor
				.getColumnIndex("site_title")));
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		// Type 0 means not liked; any other value, such as the 1 stored by doLikeArticle or by add
		// with state 1, means liked.
		if (type == 0) {
			article.setLike(false);
		} else {
			article.setLike(true);
		}
		return article;
	}

	@Override
	public ArticleList getLateArticles(ListCondition c, AppContext viewContext) {
		// Returns every late row: offset 0 with an Integer.MAX_VALUE limit, so hasNext is false
		// unless the table reaches that size.
		return getArticles(databaseHelper.getLateArticleTableName(), 0, Integer.MAX_VALUE);
	}

	@Override
	public ArticleList getRecArticles(ListCondition c, AppContext viewContext) {
		throw new RuntimeException();
	}

	@Override
	public void log(String id) {
	}
	
	/**
	 * True when at least one row has this id; a query failure is logged and counts as absent.
	 */
	private boolean has(String id, String tableName) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			cursor = db.query(tableName, null, "id=?", new String[] { id },
					null, null, null);
			if (cursor.moveToNext()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseHelper.closeDatabase();
		}
		return false;
	}

	@Override
	public BaseObject doZan(Article article, AppContext viewContext) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			// Adds a row with type 1 and the current millisecond time; nothing here removes an
			// earlier row for the same id.
			db.execSQL(
					"insert into zan_articles(id,type,time) values(?,?,?)",
					new String[] { article.getId(), "1",
							System.currentTimeMillis() + "" });
			KiteUtils.info("doZan insert zan_articles " + article.getId());
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
		return new BaseObject();
	}

	/**
	 * Deletes every zan_articles row for the id, whatever its type.
	 */
	public void removeZan(String id) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			db.execSQL("delete from zan_articles where id = ?", new String[] { id });
			KiteUtils.info("delete from zan_articles where id = '" + id + "'");
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	@Override
	public BaseObject doUnZan(Article article, AppContext viewContext) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			// Same insert as doZan but with type 0, again leaving any earlier row for the id in
			// place.
			db.execSQL(
					"insert into zan_articles(id,type,time) values(?,?,?)",
					new String[] { article.getId(), "0",
							System.currentTimeMillis() + "" });
			KiteUtils.info("doZan insert zan_articles " + article.getId());
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
		return new BaseObject();
	}

	@Override
	public BaseObject doLikeArticle(Article article, String catId,
			AppContext viewContext) {
		// Deleting first keeps a single row per id and moves it to the top of the newest-first
		// order. has and deleteArticle each open and close the database before the insert opens it
		// again.
		String tableName = databaseHelper.getLoginFavArticleTableName2();
		if (has(article.getId(), tableName)) {
			KiteUtils.info(tableName + " has id=" + article.getId());
			deleteArticle(article.getId(), tableName);
		}
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			// Values follow the column list in order: catId goes into cat, the current millisecond
			// time into time, and type is fixed at 1.
			db.execSQL(
					"insert into " + tableName
							+ "(id,title,pub_time,time,site_title,image,cat,type) values(?,?,?,?,?,?,?,?)",
					new String[] { article.getId(), article.getTitle(),
							article.getPubTime(),
							System.currentTimeMillis() + "",
							article.getSiteTitle(), article.getImg(), catId,
							"1" });
			KiteUtils.info(tableName + " insert article " + article.getId()
					+ " for " + tableName);
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
		return new BaseObject();
	}
	
	/**
	 * Same delete-then-insert as doLikeArticle, without a cat column; state is stored as type, 1
	 * from doLikeArticle and markLate, 0 from markRead and doUnlikeArticle.
	 */
	public BaseObject add(Article article, String tableName, int state) {
		if (has(article.getId(), tableName)) {
			KiteUtils.info(tableName + " has id=" + article.getId());
			deleteArticle(article.getId(), tableName);
		}
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			db.execSQL(
					"insert into " + tableName
							+ "(id,title,pub_time,time,site_title,image,type) values(?,?,?,?,?,?,?)",
					new String[] { article.getId(), article.getTitle(),
							article.getPubTime(),
							System.currentTimeMillis() + "",
							article.getSiteTitle(), article.getImg(),
							state + "" });
			KiteUtils.info(tableName + " insert article " + article.getId()
					+ " for " + tableName);
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
		return new BaseObject();
	}

	@Override
	public BaseObject doLikeArticle(Article article, AppContext viewContext) {
		// Logged-in users go to the second fav table with an empty catId, which toArticle leaves
		// unset; others get a type 1 row in the fav table.
		if (DAOFactory.isLogin()) {
			return doLikeArticle(article, "", viewContext);
		}
		return add(article, databaseHelper.getFavArticleTableName(), 1);
	}

	@Override
	public BaseObject doUnlikeArticle(Article article, AppContext viewContext) {
		// Logged-in users keep a type 0 row, so toArticle reports the article as not liked. Others
		// drop the row that doLikeArticle wrote to the fav table.
		if (DAOFactory.isLogin()) {
			return add(article, databaseHelper.getLoginFavArticleTableName2(), 0);
		}
		return removeFav(article.getId());
	}

	@Override
	public BaseObject markLate(Article article, AppContext viewContext) {
		// markLate and markRead both write the late table, with type 1 and 0, so getLateArticles
		// returns both kinds and toArticle reads a marked-read row as not liked.
		return add(article, databaseHelper.getLateArticleTableName(), 1);
	}

	@Override
	public BaseObject markRead(Article article, AppContext viewContext) {
		return add(article, databaseHelper.getLateArticleTableName(), 0);
	}

	/**
	 * Drops the late row outright instead of keeping a type 0 row as markRead does.
	 */
	public BaseObject removeLate(String articleId) {
		return deleteArticle(articleId, databaseHelper.getLateArticleTableName());
	}

	public BaseObject removeFav(String articleId) {
		return deleteArticle(articleId, databaseHelper.getFavArticleTableName());
	}
	
	/**
	 * Deletes every row with this id. Failures are logged, and a new BaseObject is returned either
	 * way, so callers cannot tell success from failure.
	 */
	private BaseObject deleteArticle(String articleId, String tableName) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			db.execSQL("delete from " + tableName + " where id = ?",
					new String[] { articleId });
			KiteUtils.info(tableName + " has deleteArticle " + articleId);
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
		return new BaseObject();
	}
	
	public void clearLoginUserInfos() {
		// Empties the second fav table written by doLikeArticle and the table named by
		// getLoginLateArticleTableName.
		clearTable(databaseHelper.getLoginFavArticleTableName2());
		clearTable(databaseHelper.getLoginLateArticleTableName());
	}
	
	@Override
	public void clearUnLoginUserInfos() {
		// Empties the two tables named by getUnloginFavArticleTableName and
		// getUnloginLateArticleTableName.
		clearTable(databaseHelper.getUnloginFavArticleTableName());
		clearTable(databaseHelper.getUnloginLateArticleTableName());
	}
}
