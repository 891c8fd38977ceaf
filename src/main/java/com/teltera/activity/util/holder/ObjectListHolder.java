/*
 * Contract for an in-memory store of BaseObjectLists keyed by an int refId; hasObject takes a
 * refId and an object id.
 */
package com.teltera.activity.util.holder;

import com.teltera.core.BaseObjectList;

/**
 * Keeps object lists in memory by a reference id, such as a list type.
 */
public interface ObjectListHolder {

	public BaseObjectList getObjectList(int refId);

	public void putObjectList(int refId, BaseObjectList objectList);

	public boolean hasObject(int refId, String id);

	public void remove(int refId);

	public void clear();
}
