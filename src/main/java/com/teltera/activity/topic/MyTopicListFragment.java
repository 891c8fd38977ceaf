/*
 * Lists the topics the user follows, with a footer button that opens the hot-topic screen, and
 * opens a topic's article list when a row is tapped. Rows come from the topic DAO's "my source
 * list". A flag shared through DataUpdateNotifyHandler decides whether a fetch is refreshed, and
 * onResume picks a reload from three such flags, clearing each one it acts on. After a non-empty
 * load, and only when there is a network, unread counts are checked through an
 * AsyncRequestHandler, and the adapter is redrawn if any counts come back.
 */
package com.teltera.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.annimon.paperstyle.PaperButton;
import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.source.BaseSourceListFragment;
import com.teltera.activity.source.SubscribeEmptyResultLayout;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceCountList;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;

public class MyTopicListFragment extends BaseSourceListFragment {

	public MyTopicListFragment(){}
	
	/**
	 * Used only by newInstance, so that the host activity is set before initView0, clickDetailItem
	 * and the DAO calls read it.
	 */
	private MyTopicListFragment(BaseActionbarActivity activity){
		this.activity = activity;
	}
	
	@Override
	protected ProgressEmptyResultLayout buildProgressEmptyResultLayout(View view) {
		return new SubscribeEmptyResultLayout(view, createEmptyLayoutOnClickListener());
	}

	public static MyTopicListFragment newInstance(BaseActionbarActivity activity){
		MyTopicListFragment fragment = new MyTopicListFragment(activity);
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}


	public ListCondition createListCondition(){
		TopicArticleListCondition condition = new TopicArticleListCondition();
		
		// The topic type marks this condition as a topic list rather than another kind of source
		// list.
		condition.setType(ListCondition.TYPE_TOPIC);
		
		return condition;
	}

	@Override
	public int getLayout() {
		return R.layout.list_defaut;
	}
	
	@Override
	protected void initView0() {
		super.initView0();
		PaperButton moreButton = (PaperButton) LayoutInflater.from(activity)
				.inflate(R.layout.source_more, null);
		moreButton.setText("+ 发现更多主题");
		// The footer sits below the last data row, so it lies outside the index range that
		// clickDetailItem accepts.
		listView.addFooterView(moreButton);
		moreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, HotTopicActivity.class);
				KiteUtils.startActivity(intent, activity);
			}
		});
	}
	
	public void clickDetailItem(ListView l, View v, int position, long id) {

		// the list has a header row, so shift to the data index
		position = position - 1;

		// Accepts only indexes from 0 to size-1 that are not a repeated tap. For example, the
		// first data row arrives as position 1 and becomes 0, while the header row becomes -1 and
		// is ignored.
		if(position <= getObjectListSize() -1 && position >= 0 && !isDoubleClick(position)){

			Intent intent = new Intent();
			Source source = (Source) getObject(position);
			// A null entry at a valid index opens the hot-topic screen instead of an article list.
			if(source != null){

				intent.setClass(activity, TopicArticleListActivity.class);
				intent.putExtra(Constants.INTENT_SOURCE, source);
				intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_TOPIC);
			}else{

				intent.setClass(activity, HotTopicActivity.class);
			}

			KiteUtils.startActivity(intent, activity);
		}
	}

	@Override
	public ListBaseAdapter createAdapter() {

		return new MyTopicListAdapter(activity, 
				(SourceList) getObjectList(), R.layout.my_source_list_item);
	}
	
	@Override
	public BaseObjectList getRemoteObjectList(ListCondition condition, AppContext appContext) {
		
		// A pending "my topics changed" flag upgrades an unrefreshed fetch to a refreshed one and
		// is cleared here, so a later onResume does not reload for the same change.
		if(!condition.isRefreshed() && DataUpdateNotifyHandler.isUpdateMyTopics()){
			
			KiteUtils.info("isUpdateMyTopics......");
			condition.setRefreshed(true);
			DataUpdateNotifyHandler.setUpdateMyTopics(false);
		}
		
		return DAOFactory.getTopicDAO().getMySourceList(
				condition.isRefreshed(), (AppContext) activity.getApplication());
	}
	
	protected void handlePostExecute(final BaseObjectList result) {
		
		// Empty results and offline state end the work here, so no unread-count request is sent.
		if(result.isEmpty()){
			return;
		}
		
		if(!KiteUtils.hasNetwork()){
			return;
		}
		
		AsyncRequestHandler handler = new AsyncRequestHandler(activity, new AsyncCallBack() {

			@Override
			public Object request() {
				return DAOFactory.getTopicDAO().checkUnreadNum((SourceList)result);
			}

			@Override
			public void callback(Object result) {
				SourceCountList sourceCountList = (SourceCountList)result;
				// Only a non-empty count list triggers a redraw, and the adapter may be null if it
				// has not been created yet.
				if(!sourceCountList.isEmpty() && getAdapter() != null){
					getAdapter().notifyDataSetChanged();
				}
			}
		});
		handler.handle();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		KiteUtils.info("MyTopicListFragment onResume");
		// Only one branch runs per resume, in this priority: a topic change forces a reload, a
		// read-count change does a plain reload, and a sort change forces a reload. Flags not
		// handled stay set for a later resume.
		if(DataUpdateNotifyHandler.isUpdateMyTopics()){
			
			isOnresumeLoad = true;
			KiteUtils.info("MyTopicListFragment onResume isOnresumeLoad");
			loadData(true);
			DataUpdateNotifyHandler.setUpdateMyTopics(false);
			
		}else if(DataUpdateNotifyHandler.isUpdateMyTopicReadNum()){
			
			loadData(false);
			DataUpdateNotifyHandler.setUpdateMyTopicReadNum(false);
		}else if(DataUpdateNotifyHandler.isChangeSortType()){
			
			loadData(true);
			DataUpdateNotifyHandler.setChangeSortType(false);
		}
	}
}
