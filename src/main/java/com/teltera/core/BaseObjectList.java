/*
 * Holds a page of BaseObject elements plus paging flags, built from the same "success" branch as
 * BaseObject. Subclasses supply two getInitedList overloads: one makes an empty list and one
 * parses a list from the payload. Callers then edit the list in place and merge later pages with
 * append, which also takes the newer page's hasNext.
 */
package com.teltera.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public abstract class BaseObjectList<T extends BaseObject> extends BaseObject {
	private static final long serialVersionUID = -276258399569900440L;
	protected List<T> objects;
	protected boolean hasNext;
	private boolean isCached = false;
	private int updatedNum;

	public BaseObjectList() {
		objects = getInitedList();
	}

	public BaseObjectList(int code, String error) {
		super(code, error);
		objects = getInitedList();
	}

	public BaseObjectList(Throwable t, String content) {
		super(t, content);
		objects = getInitedList();
	}

	/**
	 * Does not call BaseObject's JSONObject constructor, so parseData is never invoked for lists;
	 * objects is non-null on both paths. getInitedList runs here, before subclass field
	 * initializers.
	 */
	public BaseObjectList(JSONObject content) throws Exception {
		if (!content.has("success")) {
			parseErrorInfo(content);
			objects = getInitedList();
		} else {
			objects = getInitedList(content);
			if (content.has("has_next"))
				hasNext = content.getBoolean("has_next");
		}
	}

	/**
	 * Copies paging state, id and time from another list and shares its objects list instance
	 * instead of copying it; code and errorMsg are not copied.
	 */
	protected void colone0(BaseObjectList object) {
		this.objects = object.objects;
		this.hasNext = object.hasNext;
		this.isCached = object.isCached;
		this.updatedNum = object.updatedNum;
		this.id = object.id;
		this.time = object.time;
	}

	protected abstract List<T> getInitedList(JSONObject content)
			throws Exception;

	protected abstract List<T> getInitedList();

	public int getUpdatedNum() {
		return updatedNum;
	}

	public void setUpdatedNum(int updatedNum) {
		this.updatedNum = updatedNum;
	}

	public boolean isEmpty() {
		return this.objects == null || this.objects.isEmpty();
	}

	public void add(T object) {
		this.objects.add(object);
	}

	public void remove(T object) {
		this.objects.remove(object);
	}

	/**
	 * Inserts rather than overwrites. An index at or past the end appends; otherwise the element
	 * goes in at i and later ones shift right, e.g. size 3 with i 5 appends at index 3. Does
	 * nothing when objects is null.
	 */
	public void replace(T object, int i) {
		if (this.objects != null) {
			if(this.objects.size() <= i) {
				this.objects.add(object);
			} else {
				this.objects.add(i, object);
			}
		}
	}

	
	/**
	 * Removes only the first element whose id equals the argument and reports whether one was
	 * found. Every id checked before the match must be non-null, since equals is called on it.
	 */
	public boolean remove(String id) {
		boolean isSucced = false;
		if (this.objects != null) {
			Iterator<T> it = this.objects.iterator();
			while (it.hasNext()) {
				BaseObject baseobject = it.next();
				if (baseobject.getId().equals(id)) {
					it.remove();
					isSucced = true;
					break;
				}
			}
		}
		return isSucced;
	}
	
	public void remove(int pos) {
		this.objects.remove(pos);
	}

	public boolean contains(T object) {
		return this.objects.contains(object);
	}

	public void addHead(T object) {
		if (this.objects.isEmpty()) {
			this.objects.add(object);
		} else {
			this.objects.add(0, object);
		}
	}

	public Set<String> getIdSet() {
		Set<String> set = new HashSet<String>();
		if (this.objects != null && !this.objects.isEmpty()) {
			for (T obj : objects) {
				set.add(obj.getId());
			}
		}
		return set;
	}

	/**
	 * Joins ids with commas and cuts the trailing one, so ids a and b give "a,b"; a null or empty
	 * list gives "".
	 */
	public String getIdListString() {
		if (this.objects != null && !this.objects.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (T obj : objects) {
				sb.append(obj.getId()).append(",");
			}
			return sb.substring(0, sb.length() - 1);
		}
		return "";
	}
	
	/**
	 * Unlike getIdSet, keeps list order and duplicate ids.
	 */
	public List<String> getIdList() {
		List<String> set = new ArrayList<String>();
		if (this.objects != null && !this.objects.isEmpty()) {
			for (T obj : objects) {
				set.add(obj.getId());
			}
		}
		return set;
	}

	public boolean isCached() {
		return isCached;
	}

	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}

	public int size() {
		return this.objects == null ? 0 : this.objects.size();
	}

	public T get(int i) {
		return this.objects.get(i);
	}

	public T getHead() {
		return this.objects.get(0);
	}

	public List<T> gets() {
		return this.objects;
	}

	public void addAll(List<T> objects) {
		this.objects.addAll(objects);
	}

	public void append(BaseObjectList objs) {
		this.objects.addAll(objs.gets());
		this.hasNext = objs.hasNext();
	}

	public void setAll(List<T> objects) {
		this.objects = objects;
	}

	public T getLast() {
		return this.objects.get(this.objects.size() - 1);
	}

	public boolean hasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	@Override
	public String toString() {
		return "BaseObjectList [objects=" + objects + ", hasNext=" + hasNext
				+ ", isCached=" + isCached + ", updatedNum=" + updatedNum
				+ "]";
	}

}
