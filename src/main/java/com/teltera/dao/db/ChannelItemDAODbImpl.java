/*
 * Stores the user's ordered channel list in index_channels and caches it in items. getMyItems
 * loads the rows by ascending pos on first use and falls back to the built-in default list when
 * the table is empty. save rewrites every row and the cache. getOtherItems returns the defaults
 * that the user's list lacks.
 */
package com.teltera.dao.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltera.activity.channel.ChannelItem;
import com.teltera.core.ListCondition;
import com.teltera.dao.ChannelItemDAO;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelItemDAODbImpl extends BaseDbDAO implements ChannelItemDAO {
	/**
	 * Null until the first getMyItems call or a successful save; after that, callers get this list
	 * without touching the database.
	 */
	private List<ChannelItem> items;

	public ChannelItemDAODbImpl(Context context) {
		super(context);
	}

	@Override
	public void save(List<ChannelItem> list) {
		// clear runs in its own open/close pair before the inserts, so the delete and the inserts
		// are not one transaction. If an insert throws, the rows already inserted stay and items
		// keeps its old value.
		clear();
		SQLiteDatabase db = databaseHelper.openDatabase();
		try {
			for (ChannelItem item : list) {
				db.execSQL("insert into index_channels" + "(id,name,pos,type) " + "values" + "(?,?,?,?)",
						new String[] { item.getId() + "", item.getName(), item.getOrderId() + "", item.getType() + "" });
				KiteUtils.info("save ChannelItem:" + item);
			}
			// The cache holds the caller's list reference itself, so later changes to that list
			// show up in getMyItems.
			items = list;
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

	// 自动生成默认渠道
	private List<ChannelItem> buildDefaultChannelItems() {
		// Gives the eight default channels positions 1 to 8 in display order.
		List<ChannelItem> items = new ArrayList<ChannelItem>();
		items.add(new ChannelItem(ListCondition.CAT_REC, "推荐", 1, 0));
		items.add(new ChannelItem(ListCondition.CAT_ALL, "热门", 2, 0));
		items.add(new ChannelItem(ListCondition.CAT_KEJI, "科技", 3, 0));
		items.add(new ChannelItem(ListCondition.CAT_CHUANG_YE, "创业", 4, 0));
		items.add(new ChannelItem(ListCondition.CAT_SHUMA, "数码", 5, 0));
		items.add(new ChannelItem(ListCondition.CAT_JISHU, "技术", 6, 0));
		items.add(new ChannelItem(ListCondition.CAT_SHEJI, "设计", 7, 0));
		items.add(new ChannelItem(ListCondition.CAT_YINGXIAO, "营销", 8, 0));
		return items;
	}

	@Override
	public List<ChannelItem> getOtherItems() {
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		List<ChannelItem> myitems = getMyItems();
		// With eight or more items nothing is offered. With fewer, each default not found in
		// myitems (by ChannelItem.equals) is returned in default order; for example, a user
		// holding three of the defaults gets the other five.
		if (myitems.size() < 8) {
			List<ChannelItem> items = buildDefaultChannelItems();
			for (ChannelItem item : items) {
				if (!myitems.contains(item)) {
					list.add(item);
				}
			}
		}
		return list;
	}

	@Override
	public List<ChannelItem> getMyItems() {
		// When the table is empty the defaults are cached but not written back, so the table stays
		// empty until save is called.
		if (items == null) {
			List<ChannelItem> tmp = gets0();
			if (tmp.isEmpty()) {
				tmp = buildDefaultChannelItems();
			}
			items = tmp;
		}
		return items;
	}

	public List<ChannelItem> gets0() {
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			Cursor cursor = db.query("index_channels", null, null, null, null, null, "pos asc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				int pos = cursor.getInt(cursor.getColumnIndex("pos"));
				int type = cursor.getInt(cursor.getColumnIndex("type"));

				// pos from the row goes in as the third argument, and the fourth argument is
				// always 0.
				ChannelItem item = new ChannelItem(id, name, pos, 0, type);
				list.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			// A failure partway through is logged, and the rows read so far are returned.
			databaseHelper.closeDatabase();
		}
		return list;
	}

	private void clear() {
		try {
			SQLiteDatabase db = databaseHelper.openDatabase();
			String sql = "delete from index_channels";
			KiteUtils.info("clear " + sql);
			db.execSQL(sql);
		} catch (Exception e) {
			KiteUtils.error("", e);
		} finally {
			databaseHelper.closeDatabase();
		}
	}

}
