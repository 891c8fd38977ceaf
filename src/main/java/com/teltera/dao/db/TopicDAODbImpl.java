/*
 * Points the shared source storage of SourceDAODbImpl at the two topic tables, one for a logged-in
 * user and one for a guest, and marks its rows as topics.
 */
package com.teltera.dao.db;

import android.content.Context;

import com.teltera.core.source.Source;

/**
 * 本地保存的主题
 */
public class TopicDAODbImpl extends SourceDAODbImpl {

	public TopicDAODbImpl(Context context) {
		super(context);
	}

	@Override
	protected String getLoginTableName() {
		return databaseHelper.getLoginUserTopicTableName();
	}

	@Override
	protected String getUnloginTableName() {
		return databaseHelper.getUnloginUserTopicTableName();
	}

	@Override
	protected int getSourceType() {
		return Source.TYPE_TOPIC;
	}

}
