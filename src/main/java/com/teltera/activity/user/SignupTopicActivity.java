/*
 * Handles the first cold-start step, topic subscription, supplying the hooks that
 * SignupBaseSourceActivity2 calls. It requires at least five followed topics, loads its choices
 * from getColdTopics, submits them through coldTopics with a 3000 ms minimum submit interval, and
 * leads to SignupSiteActivity.
 */
package com.teltera.activity.user;

import android.content.Context;
import android.widget.BaseAdapter;

import com.teltera.activity.R;
import com.teltera.activity.source.signup.TopicSignupCardListAdapter;
import com.teltera.core.BaseObject;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.ActivityGlobalUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SignupTopicActivity extends SignupBaseSourceActivity2 {
	@Override
	protected int getLayoutResource() {
		return R.layout.user_signup_topic;
	}

	@Override
	protected String getTopTitle() {
		return "订阅主题（至少5个）";
	}

	@Override
	protected void handleFollowSources() {
		this.handleFollowSources(ActivityGlobalUtils.getSignupTopics(),"请至少订阅5个主题！");
	}

	@Override
	protected BaseAdapter buildAdapter(Context context, SourceList dataList,
			int layoutResource) {
		return new TopicSignupCardListAdapter(context, dataList,
				layoutResource);
	}
	
	@Override
	protected int getSubmitMinInterval() {
		return 3000;
	}

	@Override
	protected Class getNextActivity() {
		return SignupSiteActivity.class;
	}

	@Override
	protected Object getSourceData() {
		return DAOFactory.getSignupDAO().getColdTopics();
	}

	@Override
	protected int getMinFollowNum() {
		return 5;
	}

	@Override
	protected int getSourceType() {
		return Source.TYPE_TOPIC;
	}

	@Override
	protected BaseObject doFollow(Set<String> topicIDs) {
		// Topic IDs arrive as strings and are sent as integers. Any non-numeric ID makes
		// Integer.parseInt throw NumberFormatException.
		List<Integer> topics = new ArrayList<Integer>();
		for(String topicID : topicIDs) {
			topics.add(Integer.parseInt(topicID));
		}
		return DAOFactory.getSignupDAO().coldTopics(topics);
	}
}
