/*
 * Stores one int per topic id in the reading_langs table. getLang reads it with a one-column query
 * and setLang writes it with insert or replace; each opens and closes the database itself.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.dao.ReadingLangDAO;
import com.teltera.util.KiteUtils;

/**
 * 每个主题上次选择的阅读语言，keyed by topic id.
 */
public class ReadingLangDAODbImpl extends BaseDbDAO implements ReadingLangDAO {

	public ReadingLangDAODbImpl(Context context) {
		super(context);
	}

	/**
	 * -1 when no language has been saved for the id.
	 */
	@Override
	public int getLang(String id) {
		int lang = -1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			cursor = db.query("reading_langs", new String[] { "lang" }, "id=?", new String[] { id }, null, null,
					null);
			if (cursor.moveToNext()) {
				// Index 0 is the lang column, the only one requested.
				lang = cursor.getInt(0);
			}
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseHelper.closeDatabase();
		}
		return lang;
	}

	@Override
	public void setLang(String id, int lang) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			db.execSQL("insert or replace into reading_langs(id,lang) values(?,?)", new Object[] { id, lang });
			KiteUtils.info("reading_langs " + id + " lang=" + lang);
		} catch (Exception e) {
			// A failed write is only logged; callers aren't told.
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

}
