/*
 * Topic variant of MySourceListAdapter. Its only addition is to ask the topic DAO for a source's
 * unread count by the source's id.
 */
package com.teltera.activity.topic;

import android.content.Context;

import com.teltera.activity.source.MySourceListAdapter;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;

/**
 * The user's topics with their unread badge.
 */
public class MyTopicListAdapter extends MySourceListAdapter{

	public MyTopicListAdapter(Context context, SourceList objectList, int layoutID) {
		super(context, objectList, layoutID);
	}

	@Override
	protected int getUnreadNum(Source source){
		return DAOFactory.getTopicDAO().getUnreadNum(source.getId());
	}
}
