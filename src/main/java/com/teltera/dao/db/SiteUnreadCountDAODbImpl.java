/*
 * Site version of SourceUnreadCountDAODbImpl: rows live in site_unread_counts, and every change
 * raises the my-site read-number flag in DataUpdateNotifyHandler.
 */
package com.teltera.dao.db;

import android.content.Context;

import com.teltera.util.DataUpdateNotifyHandler;

/**
 * 站点的未读数
 */
public class SiteUnreadCountDAODbImpl extends SourceUnreadCountDAODbImpl {

	public SiteUnreadCountDAODbImpl(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "site_unread_counts";
	}

	@Override
	protected void notifyReadNumChanged() {
		DataUpdateNotifyHandler.setUpdateMySiteReadNum(true);
	}

}
