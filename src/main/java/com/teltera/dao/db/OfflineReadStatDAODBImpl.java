/*
 * Keeps per-source open statistics in the offline_read_stats table. inc reads the current row
 * through get, then writes it back with times one higher and uptime set to now; get and gets turn
 * rows into Sources through toSource. Every call opens the database through databaseHelper and
 * closes it in finally, and errors are logged, not thrown.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.core.source.Source;
import com.teltera.util.KiteUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 订阅源的阅读记录：per source id when it was last opened (uptime), how often (times), and its
 * type. Read back as Sources whose time is the uptime.
 */
public class OfflineReadStatDAODBImpl extends BaseDbDAO {

	public OfflineReadStatDAODBImpl(Context context) {
		super(context);
	}

	/**
	 * The source has been opened now.
	 */
	public void inc(Source source) {
		Source stat = get(source.getId());
		// The first open gives times 1; a source opened twice before gives 3.
		int times = stat == null ? 1 : stat.getTimes() + 1;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			// insert or replace overwrites any row that clashes on a unique key, so the new values
			// take its place.
			db.execSQL("insert or replace into offline_read_stats(id,uptime,times,type) values(?,?,?,?)",
					new Object[] { source.getId(), System.currentTimeMillis(), times, source.getType() });
			KiteUtils.info("offline_read_stats inc " + source.getId() + " times=" + times);
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	/**
	 * null when the source has never been opened.
	 */
	public Source get(String id) {
		Source source = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			cursor = db.query("offline_read_stats", null, "id=?", new String[] { id }, null, null, null);
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				source = toSource(cursor);
			}
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseHelper.closeDatabase();
		}
		// A failed query also returns null.
		return source;
	}

	public Map<String, Source> gets() {
		Map<String, Source> map = new HashMap<String, Source>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			cursor = db.query("offline_read_stats", null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				Source source = toSource(cursor);
				// When rows share an id, the last one read stays in the map.
				map.put(source.getId(), source);
			}
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseHelper.closeDatabase();
		}
		return map;
	}

	private Source toSource(Cursor cursor) {
		Source source = new Source();
		source.setId(cursor.getString(cursor.getColumnIndex("id")));
		source.setTime(cursor.getLong(cursor.getColumnIndex("uptime")));
		source.setTimes(cursor.getInt(cursor.getColumnIndex("times")));
		source.setType(cursor.getInt(cursor.getColumnIndex("type")));
		return source;
	}

}
