/*
 * Keeps topic unread counts in the topic_unread_counts table through SourceUnreadCountDAODbImpl,
 * and raises the my-topic read-number flag of DataUpdateNotifyHandler whenever read numbers
 * change.
 */
package com.teltera.dao.db;

import android.content.Context;

import com.teltera.util.DataUpdateNotifyHandler;

/**
 * 主题的未读数
 */
public class TopicUnreadCountDAODbImpl extends SourceUnreadCountDAODbImpl {

	public TopicUnreadCountDAODbImpl(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "topic_unread_counts";
	}

	@Override
	protected void notifyReadNumChanged() {
		DataUpdateNotifyHandler.setUpdateMyTopicReadNum(true);
	}

}
