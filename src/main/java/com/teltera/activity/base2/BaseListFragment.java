/*
 * Holds the list state shared by list fragments, namely the condition, object list, adapter, list
 * view, next-page footer and swipe-refresh layout, and routes swipe gestures and empty-layout taps
 * to loadData(true). loadData does nothing here, so a subclass must override it for any of these
 * triggers to load data.
 */
package com.teltera.activity.base2;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.util.NextPageLayout;
import com.teltera.core.BaseObject;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public abstract class BaseListFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	protected ListCondition condition;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected NextPageLayout nextPageLayout;
	protected BaseObjectList objectList;
	protected ListBaseAdapter adapter;
	protected ListView listView;

	public boolean isRefreshing() {
		boolean refreshing = false;
		// Reports false when the fragment has no swipe layout.
		if (swipeRefreshLayout != null) {
			refreshing = swipeRefreshLayout.isRefreshing();
		}
		return refreshing;
	}

	public void setRefreshing(boolean newStatus) {
		if (swipeRefreshLayout != null) {
			// Turning the indicator on needs items in the list or pull-to-refresh enabled; turning
			// it off always goes through, so an offline list with no items never shows the
			// spinner.
			if (newStatus) {
				if (getObjectListSize() > 0 || swipeRefreshLayout.isEnabled()) {
					swipeRefreshLayout.setRefreshing(newStatus);
				}
			} else {
				swipeRefreshLayout.setRefreshing(newStatus);
			}
		}
	}

	protected final void initRefreshLayout(View layout, int layoutId) {
		swipeRefreshLayout = (SwipeRefreshLayout) layout
				.findViewById(layoutId);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(this);
			swipeRefreshLayout.setColorSchemeResources(ThemeUtils
					.getCoreColor());
			// The condition must already be set for the offline check to disable the gesture.
			if (condition != null && condition.isOffline()) {
				swipeRefreshLayout.setEnabled(false);
			}
		}
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(true);
			}
		};
	}

	@Override
	public BaseObject getObject(int pos) {
		// Reads objectList directly, so the caller must pass a valid index while a list is
		// present.
		return objectList.get(pos);
	}
	
	public void removeObject(int pos) {
		objectList.remove(pos);
	}
	
	@Override
	public BaseObjectList getObjectList() {
		return objectList;
	}
	
	public int getObjectListSize() {
		// A null list and an empty list both count as 0.
		if (objectList == null || objectList.isEmpty()) {
			return 0;
		}
		return objectList.size();
	}

	@Override
	public void onRefresh() {
		refresh();
	}

	public void refresh() {
		KiteUtils.info("refresh.....");
		// Resets the condition to page 0 before asking for a refresh load.
		condition.setPn(0);
		loadData(true);
	}

	@Override
	public void loadData(boolean isRefresh) {
	}

	public ListCondition getCondition() {
		return condition;
	}

	public abstract ListBaseAdapter createAdapter();

	public ListBaseAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListBaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void setPullListView(SwipeRefreshLayout listView) {
		this.swipeRefreshLayout = listView;
	}

	public SwipeRefreshLayout getPullListView() {
		return swipeRefreshLayout;
	}

	public NextPageLayout getNextPageLayout() {
		return nextPageLayout;
	}

	public void setNextPageLayout(NextPageLayout nextPageLayout) {
		this.nextPageLayout = nextPageLayout;
	}

	@Override
	public void setObjectList(BaseObjectList baseObjectList) {
		this.objectList = baseObjectList;
	}

	public ListView getListView() {
		return listView;
	}

}
