/*
 * Topic search tab: it uses the same site list condition and the topic DAO to search, and opens
 * the topic article list for a tapped result.
 */
package com.teltera.activity.search;

import android.os.Bundle;

import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.topic.TopicArticleListActivity;
import com.teltera.core.ListCondition;
import com.teltera.core.site.SiteListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SourceDAO;

public class TopicSearchResultFragment extends BaseSourceSearchResultFragment {

	/**
	 * Returns a fragment tied to the given activity with an empty argument Bundle.
	 */
	public static TopicSearchResultFragment newInstance(BaseActionbarActivity context) {
		TopicSearchResultFragment f = new TopicSearchResultFragment(context);
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
	/**
	 * No-argument constructor, as Android needs for fragment re-creation; the activity then stays
	 * null.
	 */
	public TopicSearchResultFragment(){
	}


	private TopicSearchResultFragment(BaseActionbarActivity context) {
		super(context);
	}

	@Override
	public ListCondition createListCondition() {
		// Topics use the site list condition, since the base search reads only its id.
		return new SiteListCondition();
	}

	@Override
	protected SourceDAO getSourceDAO() {
		return DAOFactory.getTopicDAO();
	}

	@Override
	protected Class getDetailClass(){
		// Activity started, with the tapped Source, when a topic result is clicked.
		return TopicArticleListActivity.class;
	}

}
