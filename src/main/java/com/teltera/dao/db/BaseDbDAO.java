/*
 * Base class for the SQLite DAOs. Each subclass takes the process-wide DatabaseHelper in its
 * constructor and wraps every access in that helper's counted openDatabase/closeDatabase pair.
 * clearTable deletes every row of a named table and logs any error instead of throwing it.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.util.KiteUtils;

public abstract class BaseDbDAO {
	protected DatabaseHelper databaseHelper;

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	/**
	 * Replaces the helper for this DAO instance only; the shared singleton is unchanged.
	 */
	public void setDatabaseHelper(DatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
	}

	public BaseDbDAO(Context context) {
		this.databaseHelper = DatabaseHelper.getInstance(context);
	}

	protected void clearTable(String table) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			db.execSQL("delete from " + table);
			KiteUtils.info("BaseDbDAO " + table + " has cleared");
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}
}
