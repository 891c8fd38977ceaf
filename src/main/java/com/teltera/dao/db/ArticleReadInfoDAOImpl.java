/*
 * Records read article ids in the readinfo table, one row per save with an autoincrementing _id,
 * and returns the distinct stored ids as a set. When readIdList finds more rows than COUNT_LIMIT,
 * it trims the older rows by _id so that about four fifths of the limit remain.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.dao.ArticleReadInfoDAO;
import com.teltera.util.KiteUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 保存用户的阅读记录
 *
 */
public class ArticleReadInfoDAOImpl extends BaseDbDAO implements ArticleReadInfoDAO {

	/**
	 * Public, static and not final, so any code can change the trim threshold at run time.
	 */
	public static int COUNT_LIMIT = 1000;

	public ArticleReadInfoDAOImpl(Context context) {
		super(context);
	}

	@Override
	public Collection<String> readIdList() {
		Set<String> list = new HashSet<String>();
		SQLiteDatabase db = databaseHelper.openDatabase();
		// The rows are sorted by _id descending so that the first row holds the highest _id.
		// getInt(0) relies on _id being the first column, which matches the readinfo schema.
		Cursor cursor = db.query("readinfo", null, null, null, null, null, " _id desc");
		int maxid = 0;
		int size = cursor.getCount();
		if (size > 0) {
			cursor.moveToFirst();
			maxid = cursor.getInt(0);
			KiteUtils.info("readIdList size=" + size + " maxid=" + maxid);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				int idColumn = cursor.getColumnIndex("articleid");
				String readedid = cursor.getString(idColumn);
				list.add(readedid);
				cursor.moveToNext();
			}

		}
		cursor.close();
		databaseHelper.closeDatabase();

		// The trim runs after the ids have been read, so the returned set still holds the ids
		// whose rows are about to be deleted.
		if (size > COUNT_LIMIT) {
			dele(maxid);
		}

		return list;

	}

	@Override
	public int count() {
		return 0;
	}

	private void dele(int maxid) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			// With COUNT_LIMIT 1000, 1000 * 4 / 5 is 800. For maxid 1500, start is 700 and rows
			// with _id below 700 are deleted. That keeps _id 700 to 1500, which is 801 rows if
			// there are no gaps.
			int start = maxid - COUNT_LIMIT * 4 / 5;
			String sql = "delete from readinfo where _id < " + start;
			KiteUtils.info("dele " + sql);
			db.execSQL(sql);
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	@Override
	public void save(String id) {
		SQLiteDatabase db = databaseHelper.openDatabase();
		try {
			// There is no duplicate check here, so the same id can be stored in several rows; the
			// set in readIdList collapses them.
			db.execSQL("insert into readinfo" + "(articleid) " + "values" + "(?)", new String[] { id });
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	@Override
	public boolean contains(String id) {
		throw new RuntimeException();
	}
}
