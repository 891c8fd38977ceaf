/*
 * Site version of SourceDAODbImpl: it takes the logged-in and logged-out site table names from
 * databaseHelper and marks read-back sources TYPE_SITE.
 */
package com.teltera.dao.db;

import android.content.Context;

import com.teltera.core.source.Source;

/**
 * 本地保存的站点
 */
public class SiteDAODbImpl extends SourceDAODbImpl {

	public SiteDAODbImpl(Context context) {
		super(context);
	}

	@Override
	protected String getLoginTableName() {
		return databaseHelper.getLoginUserSiteTableName();
	}

	@Override
	protected String getUnloginTableName() {
		return databaseHelper.getUnloginUserSiteTableName();
	}

	@Override
	protected int getSourceType() {
		return Source.TYPE_SITE;
	}

}
