/*
 * Describes a list query: type and category constants, language and paging parameters, and cursors
 * taken from the first and last loaded items. Subclasses supply getCacheKey and, where used,
 * getParamString. setFirst and setLast move the cursors and setFiltered clears them. reset
 * restores the paging defaults but leaves type and id alone.
 */
package com.teltera.core;

import java.io.Serializable;

public abstract class ListCondition implements Serializable {
	private static final long serialVersionUID = 4497081125526138870L;
	/**
	 * Category ids for cid; CAT_ALL equals DEFAULT_CID.
	 */
	public static int CAT_ALL = 0;
	public static int CAT_REC = 1;
	public static int CAT_CHUANG_YE = 101040000;
	public static int CAT_KEJI = 101000000;
	public static int CAT_SHUMA = 101050000;
	public static int CAT_JISHU = 20;
	public static int CAT_SHEJI = 108000000;
	public static int CAT_YINGXIAO = 114000000;
	/**
	 * Values for type, which the is...Type tests below compare against.
	 */
	public static int TYPE_UNKNOWN = 0;
	public static int TYPE_REC = 1;
	public static int TYPE_HOT = 2;
	public static int TYPE_LIKE = 3;
	public static int TYPE_TOPIC = 4;
	public static int TYPE_SEARCH = 5;
	public static int TYPE_LATE = 7;
	public static int TYPE_SITE = 8;
	public static int TYPE_NEWEST = 9;
	public static int TYPE_TUIKAN = 10;
	public static int TYPE_WEEKLY = 11;

	public static int LANG_ZH = 1;
	public static int LANG_EN = 2;
	public static int LANG_ALL = 0;
	public static int DEFAULT_CID = 0;
	/**
	 * lang and olang both start at -1, which getParamLang treats as unset.
	 */
	public static int DEFAULT_LANG = -1;
	public static int DEFAULT_ST = 0;
	public static int DEFAULT_PN = 0;
	public static int DEFAULT_LIMIT = 30;

	protected int type;
	protected String id;
	protected int st = DEFAULT_ST;
	protected int lang = DEFAULT_LANG;
	protected int olang = DEFAULT_LANG;
	protected int pn = DEFAULT_PN;
	protected int limit = DEFAULT_LIMIT;
	/** 分类id */
	protected int cid = DEFAULT_CID;
	/** 最后一条数据id */
	protected String lastId = null;
	/** 第一条数据id */
	protected String firstId = null;
	/** 最后一条数据的时间 */
	protected long lastTime;
	/** 第一条数据的时间 */
	protected long firstTime;
	/** 正在刷新 */
	protected boolean isRefreshed = true;
	/** 是否后台获取 */
	protected boolean isBackground = false;

	private boolean isOffline = false;

	/** 本地过滤 */
	protected boolean isFiltered;
	protected boolean isChangeState;

	public int getOlang() {
		return olang;
	}

	public void resetLimit() {
		this.limit = DEFAULT_LIMIT;
	}

	public void setOlang(int olang) {
		this.olang = olang;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	public boolean isChangeState() {
		return isChangeState;
	}

	public void setChangeState(boolean isChangeState) {
		this.isChangeState = isChangeState;
	}

	public boolean isBackground() {
		return isBackground;
	}

	public void setBackground(boolean isBackground) {
		this.isBackground = isBackground;
	}

	/**
	 * Takes the id and time of the given item as the first-item cursor; null clears them to null
	 * and 0. setLast does the same for the last-item cursor.
	 */
	public void setFirst(BaseObject object) {
		if (object == null) {
			firstId = null;
			firstTime = 0;
		} else {
			firstId = object.getId();
			firstTime = object.getTime();
		}
	}

	public void setLast(BaseObject object) {
		if (object == null) {
			lastId = null;
			lastTime = 0;
		} else {
			lastId = object.getId();
			lastTime = object.getTime();
		}
	}

	/**
	 * Uses lang when it is 0 or more, else olang; with both at the default -1 the result is -1.
	 */
	protected int getParamLang() {
		return lang >= 0 ? lang : olang;
	}

	public boolean hasFirstCondition() {
		return false;
	}

	public long getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(long firstTime) {
		this.firstTime = firstTime;
	}

	public boolean isRefreshed() {
		return isRefreshed;
	}

	public void setRefreshed(boolean isRefreshed) {
		this.isRefreshed = isRefreshed;
	}

	public String getId() {
		return id;
	}

	/**
	 * Unlike isRecOrHotType, this also counts TYPE_NEWEST.
	 */
	public boolean isTypeRecOrHot() {
		return this.type == TYPE_HOT || this.type == TYPE_REC
				|| this.type == TYPE_NEWEST;
	}

	public boolean isTypeTopic() {
		return this.type == TYPE_TOPIC;
	}

	public boolean isTypeSite() {
		return this.type == TYPE_SITE;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isFiltered() {
		return isFiltered;
	}

	/**
	 * Turning filtering on clears both cursors through setFirst(null) and setLast(null); turning
	 * it off keeps them.
	 */
	public void setFiltered(boolean isFiltered) {
		this.isFiltered = isFiltered;
		if (isFiltered) {
			setFirst(null);
			setLast(null);
		}
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getFirstId() {
		return firstId;
	}

	public void setFirstId(String firstId) {
		this.firstId = firstId;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLastId() {
		return lastId;
	}

	public void setLastId(String lastId) {
		this.lastId = lastId;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public int getPn() {
		return pn;
	}

	public void setPn(int pn) {
		this.pn = pn;
	}

	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	/**
	 * Copies only st and lang; type, cid, the cursors and the flags keep their values.
	 */
	public void set(ListCondition condition) {
		this.st = condition.st;
		this.lang = condition.lang;
	}

	public boolean isLikeType() {
		return this.type == TYPE_LIKE;
	}

	public boolean isRecOrHotType() {
		return isRecType() || isHotType();
	}

	public boolean isLateType() {
		return this.type == TYPE_LATE;
	}

	public boolean isRecType() {
		return this.type == TYPE_REC;
	}

	public boolean isNewestType() {
		return this.type == TYPE_NEWEST;
	}

	public boolean isHotType() {
		return this.type == TYPE_HOT;
	}

	public boolean isSearchType() {
		return type == TYPE_SEARCH;
	}

	public abstract String getCacheKey(String token);

	/**
	 * Throws unless a subclass overrides it.
	 */
	public String getParamString() {
		throw new RuntimeException();
	}

	/**
	 * 是否需要cache该列表
	 */
	public boolean needCache() {
		// Follows isCachedList, which is false here, so caching stays off unless a subclass
		// overrides one of the two.
		return isCachedList();
	}

	/**
	 * 是否为Cached 列表
	 */
	public boolean isCachedList() {
		return false;
	}

	/**
	 * Restores lang, cid, both cursor ids, st, pn and limit; lastTime, firstTime, olang, type, id
	 * and the flags keep their values.
	 */
	public void reset() {
		lang = DEFAULT_LANG;
		cid = DEFAULT_CID;
		lastId = null;
		firstId = null;
		st = DEFAULT_ST;
		pn = DEFAULT_PN;
		limit = DEFAULT_LIMIT;
	}

	/**
	 * REC, LATE and LIKE are the only types counted as login types.
	 */
	public static boolean isLoginType(int type) {
		return type == TYPE_REC || type == TYPE_LATE || type == TYPE_LIKE;
	}

	public boolean isLoginType() {
		return isLoginType(type);
	}

	@Override
	public String toString() {
		return "ListCondition [lang=" + lang + ", cid=" + cid + ", lastId="
				+ lastId + ", lastTime=" + lastTime + ", firstId=" + firstId
				+ ", id=" + id + ", type=" + type + ", st=" + st + ", pn=" + pn
				+ ", limit=" + limit + ", isFiltered=" + isFiltered
				+ ", isChangeState=" + isChangeState + "]";
	}
}
