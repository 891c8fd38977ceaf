/*
 * Local store of followed sources behind the SourceDAO interface. Every write goes through save,
 * which deletes the id's row and inserts a fresh one, so each save leaves one row for the id with
 * its time and follow state replaced. The table is chosen on each call from DAOFactory.isLogin(),
 * so a login change between calls switches tables. Subclasses name the two tables and the source
 * type.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.source.SourceCountList;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SourceDAO;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的订阅源（主题或站点）。Not logged in, the table is the user's own list; logged in,
 * it holds the follows (type 1) and unfollows (type 0) still to be sent to the server. Rows are
 * read newest first. Calls that need the server return null, false or 0 here.
 */
public abstract class SourceDAODbImpl extends BaseDbDAO implements SourceDAO {

	public SourceDAODbImpl(Context context) {
		super(context);
	}

	protected abstract String getLoginTableName();

	protected abstract String getUnloginTableName();

	/**
	 * Source.TYPE_TOPIC or Source.TYPE_SITE, set on the sources read back.
	 */
	protected abstract int getSourceType();

	/**
	 * Evaluated on each call, not cached.
	 */
	private String getTableName() {
		return DAOFactory.isLogin() ? getLoginTableName() : getUnloginTableName();
	}

	private void save(Source source, int state, long time) {
		String tableName = getTableName();
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			// Deleting first means a second save of the same id replaces the row instead of adding
			// another.
			db.execSQL("delete from " + tableName + " where id = ?", new String[] { source.getId() });
			db.execSQL("insert into " + tableName + "(id,name,image,time,type) values(?,?,?,?,?)",
					new Object[] { source.getId(), source.getName(), source.getImage(), time, state });
			KiteUtils.info(tableName + " save source " + source.getId() + " type=" + state);
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	@Override
	public LikeResult follow(AppContext context, Source source) {
		// State 1 marks a follow. The row's time is now, so it is read first.
		save(source, 1, System.currentTimeMillis());
		LikeResult result = new LikeResult();
		result.setFlag(true);
		return result;
	}

	@Override
	public LikeResult unfollow(AppContext context, Source source) {
		// State 0 keeps the row as an unfollow instead of deleting it.
		save(source, 0, System.currentTimeMillis());
		return new LikeResult();
	}

	/**
	 * Unlike unfollow, this drops the row.
	 */
	public void remove(String id) {
		String tableName = getTableName();
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			db.execSQL("delete from " + tableName + " where id = ?", new String[] { id });
			KiteUtils.info(tableName + " remove source " + id);
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	/**
	 * Every row, newest first; followed is true for type 1.
	 */
	@Override
	public SourceList getUserDefaultList(boolean refresh, AppContext context) {
		List<Source> list = new ArrayList<Source>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			cursor = db.query(getTableName(), null, null, null, null, null, "time desc");
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String image = cursor.getString(cursor.getColumnIndex("image"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));
				// The stored state becomes the followed flag: 1 gives true and 0 gives false.
				Source source = new Source(id, name, image, type != 0);
				source.setType(getSourceType());
				list.add(source);
			}
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			databaseHelper.closeDatabase();
		}
		// After an error, the rows read so far are still returned.
		return new SourceList(list);
	}

	/**
	 * Stores the list in its order: the first source gets the newest time.
	 */
	@Override
	public BaseObject update(SourceList sourceList, AppContext context) {
		// Replaces the whole table: clear empties the current one before the list is written.
		clear();
		long time = System.currentTimeMillis();
		for (Source source : sourceList.gets()) {
			// Counting time down keeps the list order under "time desc": with now = 1000, three
			// sources get 1000, 999 and 998.
			save(source, 1, time--);
		}
		return new BaseObject();
	}

	@Override
	public void clear() {
		// clear works on the table for the current login state.
		clearTable(getTableName());
	}

	/**
	 * Always clears the login table, whatever the current login state.
	 */
	public void clearLogin() {
		clearTable(getLoginTableName());
	}

	@Override
	public SourceList search(String keyword, AppContext context) {
		return null;
	}

	@Override
	public int getUnreadNum(String sourceId) {
		return 0;
	}

	@Override
	public boolean isFollowed(String sourceId) {
		return false;
	}

	@Override
	public SourceList getMySourceList(boolean wholeList, AppContext context) {
		return null;
	}

	@Override
	public SourceArticleList getArticleList(ListCondition c, AppContext context) {
		return null;
	}

	@Override
	public SourceCountList checkUnreadNum(SourceList sourceList) {
		return null;
	}

	@Override
	public int getFollowedNum() {
		return 0;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public void markAllRead() {
	}

	@Override
	public void markRead(String sourceId, long time) {
	}

	@Override
	public long getLastTime(String sourceId) {
		// This returns -1, the same value SourceUnreadCountDAODbImpl.getLastTime gives for a
		// source with no row.
		return -1;
	}

}
