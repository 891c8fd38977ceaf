/*
 * Saves sources for offline reading in offline_reads and returns them as a SourceList. save
 * replaces any row with the same id and sets the offline-read update flag in
 * DataUpdateNotifyHandler. gets reads every row and sorts rec, then hot, then late types ahead of
 * the rest, with the rest newest first. It then keeps at most 100 entries.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.OfflineReadDAO;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfflineReadDAODBImpl extends BaseDbDAO implements OfflineReadDAO {

	public OfflineReadDAODBImpl(Context context) {
		super(context);
	}

	@Override
	public void save(Source source) {
		// Deleting first avoids a primary-key conflict on _id, turning the insert into a replace.
		// The delete runs in its own open/close pair, so the replace is not atomic.
		delete(source.getId());

		SQLiteDatabase db = databaseHelper.openDatabase();
		try {
			long time = source.getTime();

			// A zero or negative time is replaced with the current time in milliseconds, and this
			// is logged as an error.
			if (time < 1) {
				time = System.currentTimeMillis();
				KiteUtils.error("save source:" + source + " using system time");
			}
			db.execSQL("insert into offline_reads" + "(_id,name,image,uptime,type) " + "values" + "(?,?,?,?,?)",
					new String[] { source.getId(), source.getName(), source.getImage(), time + "", source.getType() + "" });

			KiteUtils.info("save source:" + source);

			// 通知页面数据更新
			DataUpdateNotifyHandler.setUpdateOfflineRead(true);

		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}

	}

	public void delete(String id) {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			String sql = "delete from offline_reads where _id = ?";
			KiteUtils.info("dele " + sql + " " + id);
			db.execSQL(sql, new Object[] { id });
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	@Override
	public SourceList gets() {
		List<Source> list = new ArrayList<Source>();

		SQLiteDatabase db = databaseHelper.openDatabase();
		Cursor cursor = db.query("offline_reads", null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			// Columns are read by position, which depends on the create order _id, name, uptime,
			// image, type. uptime and type are read as strings and parsed, so a null value would
			// throw.
			String id = cursor.getString(0);
			String name = cursor.getString(1);
			long uptime = Long.parseLong(cursor.getString(2));
			String image = cursor.getString(3);
			int type = Integer.parseInt(cursor.getString(4));

			Source source = new Source(id, name, image, false);

			source.setType(type);
			source.setTime(uptime);
			list.add(source);
			cursor.moveToNext();
		}
		KiteUtils.info("offline list size=" + list.size());

		cursor.close();
		databaseHelper.closeDatabase();
		// Example: a rec source sorts before any non-rec source, and a hot source before a late or
		// plain one. Two plain sources with times 200 and 100 sort as 200 then 100.
		Collections.sort(list, new Comparator<Source>() {
			@Override
			public int compare(Source lhs, Source rhs) {
				int res = -1;
				if (lhs.isTypeRec()) {
					res = rhs.isTypeRec() ? 0 : -1;
				} else if (rhs.isTypeRec()) {
					res = 1;
				} else if (lhs.isTypeHot()) {
					res = rhs.isTypeHot() ? 0 : -1;
				} else if (rhs.isTypeHot()) {
					res = 1;
				} else if (lhs.isTypeLate()) {
					res = rhs.isTypeLate() ? 0 : -1;
				} else if (rhs.isTypeLate()) {
					res = 1;
				} else {
					return lhs.getTime() > rhs.getTime() ? -1 : (lhs.getTime() < rhs.getTime() ? 1 : 0);
				}

				return res;
			}
		});

		// The cap is applied after sorting, so the priority types and the newest other sources are
		// kept. The sublist is copied into a new list rather than used as a view.
		if (list.size() > 100) {
			list = new ArrayList<Source>(list.subList(0, 100));
		}

		return new SourceList(list);
	}
}
