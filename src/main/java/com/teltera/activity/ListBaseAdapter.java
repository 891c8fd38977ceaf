package com.teltera.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.SimpleAdapter;

import com.teltera.core.BaseObjectList;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base adapter that reads items from a BaseObjectList.
 */
public abstract class ListBaseAdapter extends SimpleAdapter {
	protected Context context;
	protected BaseObjectList objectList;
	protected int layoutID;
	protected LayoutInflater layoutInfo;

	public ListBaseAdapter(Context context, BaseObjectList objectList,
			int resource) {
		// The empty map list and empty key/view arrays give SimpleAdapter no data of its own; rows
		// come from objectList.
		super(context, new ArrayList<Map<String, Object>>(), resource,
				new String[] {}, new int[] {});
		this.objectList = objectList;
		this.layoutID = resource;
		this.layoutInfo = LayoutInflater.from(context);
		this.context = context;
	}

	public BaseObjectList getObjectList() {
		return objectList;
	}

	public void setObjectList(BaseObjectList objectList) {
		this.objectList = objectList;
	}

	/**
	 * How many items are in the data set represented by this Adapter.
	 * 
	 * @return Count of items.
	 */
	@Override
	public int getCount() {
		// A null list counts as empty.
		return objectList == null ? 0 : objectList.size();
	}

	/**
	 * Get the data item associated with the specified position in the data set.
	 * 
	 * @param i
	 *            Position of the item whose data we want within the adapter's
	 *            data set.
	 * @return The data at the specified position.
	 */
	@Override
	public Object getItem(int i) {
		// Positions at or past the end yield null instead of throwing.
		return (i < objectList.size() ? objectList.get(i) : null);
	}

}
