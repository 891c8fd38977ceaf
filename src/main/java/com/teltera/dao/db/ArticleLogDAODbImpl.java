/*
 * Keeps a map from article id to a time value in memory and mirrors it in the article_logs table.
 * The first loadAll call fills the map from the table, and later calls return it from memory. save
 * and remove change the row and the map together, and clear empties both. Each database access is
 * bracketed by openDatabase and closeDatabase on the shared helper.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.util.KiteUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用来保存用户的阅读历史
 *
 */
public class ArticleLogDAODbImpl extends BaseDbDAO {
	private boolean hasLoad;
	/**
	 * loadAll0 replaces this map with a new instance rather than changing it in place, so a caller
	 * that kept the old reference still sees the old contents.
	 */
	private Map<String, Long> map = new ConcurrentHashMap();

	public ArticleLogDAODbImpl(Context context) {
		super(context);
	}

	public Map<String, Long> loadAll() {
		if (hasLoad) {
			return map;
		}

		loadAll0();
		hasLoad = true;
		return map;
	}

	/**
	 * Fills a fresh map first and assigns it at the end, so readers never see a half-filled map.
	 * On an empty table isAfterLast is true at once, the loop is skipped and the map becomes
	 * empty.
	 */
	public void loadAll0() {
		Map<String, Long> current = new ConcurrentHashMap();
		final SQLiteDatabase db = databaseHelper.openDatabase();
		final Cursor cursor = db.query("article_logs", null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String id = cursor.getString(cursor.getColumnIndex("id"));
			long time = cursor.getLong(cursor.getColumnIndex("time"));
			current.put(id, time);
			cursor.moveToNext();
		}
		cursor.close();
		databaseHelper.closeDatabase();
		KiteUtils.info("loadall article_logs size=" + current.size());
		map = current;
	}

	public void clear() {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			String sql = "delete from article_logs";
			KiteUtils.info("dele " + sql);
			db.execSQL(sql);
			// The map is cleared only after execSQL returns, so a failed delete leaves memory
			// still matching the table.
			map.clear();
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	public void remove(String id) {
		// Only ids already in the map are deleted, so an id stored in the table but not yet loaded
		// is left alone; call loadAll first.
		if (map.containsKey(id)) {
			try {
				SQLiteDatabase db = databaseHelper.openDatabase();
				String sql = "delete from article_logs where id = ? ";
				KiteUtils.info("dele article_logs " + id);
				db.execSQL(sql, new String[] { id });
				map.remove(id);
			} catch (Exception e) {
				KiteUtils.error("", e);
			} finally {
				databaseHelper.closeDatabase();
			}
		}
	}

	public void save(String id, long time) {
		// A duplicate id is skipped and keeps its first time. The time is bound as its decimal
		// string, and the map is updated only after the insert succeeds.
		if (!map.containsKey(id)) {
			SQLiteDatabase db = databaseHelper.openDatabase();
			try {
				db.execSQL("insert into article_logs" + "(id,time) " + "values" + "(?,?)", new String[] { id, time
						+ "" });

				map.put(id, time);
				KiteUtils.info("insert article_logs=" + id);
			} catch (Exception e) {
				KiteUtils.error("", e);
			} finally {
				databaseHelper.closeDatabase();
			}

		}

	}

}
