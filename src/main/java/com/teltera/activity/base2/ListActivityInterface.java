/*
 * Contract between a list screen and the shared loading code such as ListLoadTask. The screen
 * exposes its object list, ListView, adapter, ListCondition, page number, loading flags and helper
 * layouts. It also answers the hooks that decide footers, update counts and empty states.
 * ListLoadTask reads getCondition, getPn, getAdapter, getNextPageLayout and
 * getProgressEmptyResultLayout. It calls createNewAdapter, setRefreshing, showPullToRefresh and
 * hidePullToRefresh.
 */
package com.teltera.activity.base2;

import android.view.View;
import android.widget.ListView;

import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.util.NextPageLayout;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.BaseObject;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;

public interface ListActivityInterface {
	public BaseObjectList getObjectList();
	public void setObjectList(BaseObjectList objectList);
	public BaseObject getObject(int position);
	public BaseObjectList getRemoteObjectList(ListCondition condition,AppContext appContext);
	public boolean hasNext();
	public boolean isRefreshing();
	public boolean returnToTop();
	public void doScrollDown();
	public void doScrollUp();
	public void showPullToRefresh();
	public void hidePullToRefresh();	
	public void removeObject(int position);
	/**
	 * ListLoadTask.onPreExecute copies this value into the condition before each load. A value
	 * below 1 on early loads makes it suppress the updated count.
	 */
	public int getPn();
	public void setPn(int pn);	
	public ListBaseAdapter createAdapter();
	public void clickDetailItem(ListView list,View view, int position, long id);
	public ListView getListView();
	public ListBaseAdapter getAdapter();
	public void setAdapter(ListBaseAdapter adapter);
	public void updateTitle();
	public boolean needShowUpdateNum();
	/**
	 * View group id that ListLoadTask uses for the updated-number message.
	 */
	public int getToastViewGroupId();
	public void setRefreshing(boolean refreshing);
	public ListCondition getCondition();
	public void setCondition(ListCondition condition);
	public void createNewAdapter();
	public int getLoadType();
	public void setLoadType(int loadType) ;
	int getLayout();
	
	public boolean useListViewHeader();
	public void loadData();
	public ProgressEmptyResultLayout getProgressEmptyResultLayout();
	public void setProgressEmptyResultLayout(ProgressEmptyResultLayout progressEmptyResultLayout) ;
	public ListCondition createListCondition();
	public NextPageLayout getNextPageLayout();
	public void setNextPageLayout(NextPageLayout nextPageLayout);
}
