/*
 * Stores BaseObjectList results in the app context under string keys through readObject,
 * saveObject and deleteFile, with one per-user key built from the current user id. All methods
 * synchronize on the single shared instance, so cache reads and writes made through it do not
 * interleave.
 */
package com.teltera.util;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObjectList;
import com.teltera.dao.DAOFactory;

public class CacheObjectManager {
	private static CacheObjectManager instance = new CacheObjectManager();

	public static CacheObjectManager getInstance() {
		return instance;
	}

	/**
	 * 获取对象列表
	 */
	public synchronized BaseObjectList getCachedObjectList(
			AppContext applicationContext, String cacheKey) {
		// Whatever was saved under the key is cast, so a different type stored there throws
		// ClassCastException; a list that is returned is flagged as cached.
		BaseObjectList baseList = (BaseObjectList) applicationContext
				.readObject(cacheKey);
		if (baseList != null) {
			baseList.setCached(true);
		}
		return baseList;
	}

	private synchronized String getTuikanKey() {
		return "my_kan_" + DAOFactory.getUserId();
	}

	public synchronized void removeCachedTuikanList(
			AppContext applicationContext) {
		applicationContext.deleteFile(getTuikanKey());
		KiteUtils.info("removeCachedTuikanList="+getTuikanKey());

	}

	public synchronized void updateCachedTuikanList(
			AppContext applicationContext, BaseObjectList baseList) {
		updateCachedObjectList(applicationContext, getTuikanKey(), baseList);
	}

	public synchronized  BaseObjectList getCachedTuikanList(
			AppContext applicationContext) {
		return getCachedObjectList(applicationContext, getTuikanKey());
	}

	/**
	 * 更新对象列表
	 */
	public synchronized void updateCachedObjectList(
			AppContext applicationContext, String cacheKey,
			BaseObjectList baseList) {
		// A failed result is never written, so it cannot replace the last good list saved under
		// the key.
		if (baseList.isSuccess()) {
			KiteUtils.info("updateCachedObjectList:key="+cacheKey+" size=" + baseList.size());
			applicationContext.saveObject(baseList, cacheKey);
		}
	}

	/**
	 * 删除对象列表
	 */
	public synchronized void removeCachedObjectList(
			AppContext applicationContext, String cacheKey) {
		KiteUtils.info("removeCachedObjectList:key="+cacheKey);
		applicationContext.deleteFile(cacheKey);
	}
}
