/*
 * Manages the followed topics: it loads the current list, enforces a minimum of five topics, and
 * saves the edited list through the topic DAO. After a save it raises the "my topics changed"
 * flag.
 */
package com.teltera.activity.topic;

import android.os.Bundle;

import com.teltera.activity.AppContext;
import com.teltera.activity.source.BaseSourceManageFragment;
import com.teltera.activity.source.SourceManageActivity;
import com.teltera.core.BaseObject;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.DataUpdateNotifyHandler;

public class TopicManageFragment extends BaseSourceManageFragment {
	
	public TopicManageFragment(){}
	
	public TopicManageFragment(SourceManageActivity activity){
		this.activity = activity;
	}
	
	public static TopicManageFragment newInstance(SourceManageActivity activity){
		TopicManageFragment fragment = new TopicManageFragment(activity);
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getSourceLimit() {
		// Minimum number of topics to keep. getLimitErrorMsg builds its text from this value, so
		// changing it also updates the message.
		return 5;
	}

	@Override
	protected String getLimitErrorMsg() {
		return "请至少保留" + getSourceLimit() + "个主题!";
	}

	@Override
	protected void onPostExecute0() {
		// Raises the "my topics changed" flag, so MyTopicListFragment reloads the saved order on
		// resume.
		DataUpdateNotifyHandler.setUpdateMyTopics(true);
	}

	@Override
	public BaseObjectList getRemoteObjectList(ListCondition condition, AppContext appContext) {
		// false asks for an unrefreshed fetch, matching the argument MyTopicListFragment passes
		// when no refresh is pending.
		SourceList sourceList = DAOFactory.getTopicDAO().getMySourceList(
				false, (AppContext) activity.getApplication());
		
		if(sourceList.isSuccess()){
			// A successful result is rewrapped in a new SourceList built from its items, and a
			// failed result is returned as it is.
			sourceList = new SourceList(sourceList.gets());
		}
		
		return sourceList;
	}
	
	
	@Override
	protected BaseObject update(SourceList mySources) {
		return DAOFactory.getTopicDAO().update(mySources, (AppContext)activity.getApplicationContext());
	}
}
