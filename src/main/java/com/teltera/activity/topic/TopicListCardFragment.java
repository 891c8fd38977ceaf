/*
 * Card that lists the topics of one category and opens a topic's article list on tap. The category
 * is passed in through newInstance and, when the fragment is re-created, read back from the
 * arguments in onCreate. onCreateView wraps the category's topics in a SourceList, which backs
 * both the adapter and the tap handler.
 */
package com.teltera.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.activity.source.SourceListAdapter;
import com.teltera.core.ListCondition;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicListCategory;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

public class TopicListCardFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Source of the topics. It must be non-null before onCreateView, because getTopicList
	 * dereferences it.
	 */
	private TopicListCategory category;
	/**
	 * Built in onCreateView and read again in onItemClick, so that a tapped position indexes the
	 * same list that the adapter shows.
	 */
	private SourceList topicList;

	/**
	 * The category is kept in a field and in the arguments, from which a fragment that the system
	 * re-creates takes it in onCreate, before getTopicList dereferences it.
	 */
	public static TopicListCardFragment newInstance(TopicListCategory category) {
		TopicListCardFragment fragment = new TopicListCardFragment();
		
		fragment.setCategory(category);
		
		Bundle args = new Bundle();
		args.putSerializable(Constants.INTENT_OBJECT_LIST, category);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Nothing is loaded here, because the list is built from the category when the view is
	 * created.
	 */
	@Override
	public void loadData(boolean must) {

	}
	
	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return null;
	}


	public TopicListCategory getCategory() {
		return category;
	}

	public void setCategory(TopicListCategory category) {
		this.category = category;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment built by newInstance already has the field set, so the arguments are read
		// only when the field is empty.
		if (category == null) {
			category = (TopicListCategory) getArguments().getSerializable(Constants.INTENT_OBJECT_LIST);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.topic_list_card, container, false);
		ListView listView = (ListView) mView.findViewById(R.id.listview_topic_list_card);
		Context mContext = mView.getContext();
		topicList = getTopicList();
		BaseAdapter mAdapter = new SourceListAdapter(DAOFactory.getTopicDAO(), 
				mContext, topicList, R.layout.list_item, true);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return mView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(view.getContext(), TopicArticleListActivity.class);
		// The position is used as the list index with no offset, because this list adds no header.
		intent.putExtra(Constants.INTENT_SOURCE, topicList.get(position));
		intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_TOPIC);
		KiteUtils.startActivity(intent, activity);
	}

	private SourceList getTopicList() {
		// Each call wraps the category's topics in a new SourceList.
		return new SourceList(category.getTopics());
	}

}
