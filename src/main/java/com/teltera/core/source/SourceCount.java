/*
 * Value object for one source's unread count, built from JSON or from a stored row. equals and
 * hashCode use the same three fields, so counts can be compared or kept in hash sets.
 */
package com.teltera.core.source;

import com.teltera.core.BaseObject;

import org.json.JSONObject;

/**
 * Unread count of one topic or site: cnt articles newer than lastTime, the newest one at time.
 * Two counts are equal when id, cnt and time agree; lastTime is the local read mark and does not
 * count.
 */
public class SourceCount extends BaseObject {

	private static final long serialVersionUID = 3361942470383046137L;

	private int cnt;
	private long lastTime;

	public SourceCount(String id, int cnt, long time, long lastTime) {
		super();
		this.id = id;
		this.cnt = cnt;
		this.time = time;
		// time is inherited from BaseObject. The JSON constructor leaves it 0 when the key is
		// missing, and it never sets lastTime.
		this.lastTime = lastTime;
	}

	/**
	 * "id" and "cnt" are required, "time" is optional.
	 */
	public SourceCount(JSONObject object) throws Exception {
		super();
		id = object.getString("id");
		cnt = object.getInt("cnt");
		if (object.has("time")) {
			time = object.getLong("time");
		}
	}

	public int getCnt() {
		return cnt;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	@Override
	public int hashCode() {
		// Worked example: id null, cnt 3 and time 0 give 0, then 31*0+3 = 3, then 31*3+0 = 93.
		int result = id == null ? 0 : id.hashCode();
		result = 31 * result + cnt;
		// Folds the 64-bit time into an int by xoring its two halves.
		result = 31 * result + (int) (time ^ (time >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SourceCount))
			return false;
		SourceCount other = (SourceCount) obj;
		return (id == null ? other.id == null : id.equals(other.id)) && cnt == other.cnt
				&& time == other.time;
	}

	@Override
	public String toString() {
		return "SourceCount [id=" + id + ", cnt=" + cnt + ", time=" + time + ", lastTime="
				+ lastTime + "]";
	}

}
