/*
 * Keeps per-source unread counts in a table named by the subclass. getLastTime and getUnreadCount
 * both read through getSourceCount. markRead and markAllRead write and then call
 * notifyReadNumChanged. Each call opens and closes the database itself, and errors are logged, not
 * thrown.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.core.source.SourceCount;
import com.teltera.util.KiteUtils;

/**
 * 订阅源的未读数：per source id the unread count cnt, the time of its newest article, and
 * last_time, the newest article the user has seen.
 */
public abstract class SourceUnreadCountDAODbImpl extends BaseDbDAO {

	public SourceUnreadCountDAODbImpl(Context context) {
		super(context);
	}

	protected abstract String getTableName();

	/**
	 * Tells the list of my sources that its unread counts changed.
	 */
	protected abstract void notifyReadNumChanged();

	/**
	 * -1 when the source has never been read.
	 */
	public long getLastTime(String id) {
		SourceCount count = getSourceCount(id);
		return count == null ? -1 : count.getLastTime();
	}

	public int getUnreadCount(String id) {
		SourceCount count = getSourceCount(id);
		// No row, or a failed read, counts as 0 unread.
		return count == null ? 0 : count.getCnt();
	}

	/**
	 * The source has been read up to time: nothing is unread any more.
	 */
	public void markRead(String id, long time) {
		SourceCount count = getSourceCount(id);
		if (count == null) {
			// A first read stores cnt 0, with time and last_time both set to the given time.
			count = new SourceCount(id, 0, time, time);
		} else {
			count.setCnt(0);
			// An existing row keeps its newest-article time; only cnt and last_time change.
			count.setLastTime(time);
		}
		save(count);
		notifyReadNumChanged();
	}

	public void markAllRead() {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			// Only cnt is reset; last_time is left as it was.
			db.execSQL("update " + getTableName() + " set cnt = 0");
			KiteUtils.info(getTableName() + " markAllRead");
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
		// This sits outside the try, so listeners are told even when the update failed.
		notifyReadNumChanged();
	}

	/**
	 * null when there is no row for the id.
	 */
	public SourceCount getSourceCount(String id) {
		SourceCount count = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			cursor = db.query(getTableName(), null, "id=?", new String[] { id }, null, null, null);
			if (cursor.moveToNext()) {
				// The id passed in is used rather than the row's own id column.
				count = new SourceCount(id, cursor.getInt(cursor.getColumnIndex("cnt")),
						cursor.getLong(cursor.getColumnIndex("time")),
						cursor.getLong(cursor.getColumnIndex("last_time")));
			}
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseHelper.closeDatabase();
		}
		return count;
	}

	public void save(SourceCount count) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			// insert or replace lets save add a first row and also overwrite an existing one, when
			// id is unique in the table.
			db.execSQL("insert or replace into " + getTableName() + "(id,cnt,time,last_time) values(?,?,?,?)",
					new Object[] { count.getId(), count.getCnt(), count.getTime(), count.getLastTime() });
			KiteUtils.info(getTableName() + " save " + count);
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

}
