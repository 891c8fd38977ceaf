/*
 * Loads a list of objects off the UI thread and shows it in a grid. Pull-to-refresh and a tap on
 * the empty or error layout both restart the same load. onCreate finds the grid and the refresh
 * layout, links the refresh layout into progressEmptyResultLayout when that layout exists, and
 * starts the first load. Subclasses supply requestList to fetch the data and
 * buildSourceListAdapter to wrap it. Each load goes through AsyncRequestHandler, and its callback
 * either installs a new adapter or shows the empty or error state.
 */
package com.teltera.activity.base2;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.BaseObjectList;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public abstract class BaseSourceActivity extends BaseActionbarActivity implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	
	protected SwipeRefreshLayout swipeRefreshLayout;
	
	protected GridView gridView;	
	protected ListBaseAdapter adapter;
	
	/**
	 * Counts the loads started by setGridView. The first request asks for non-refreshed data and
	 * every later one for refreshed data. The updated-count info appears only after more than one
	 * load.
	 */
	private int loadingTimes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The grid must be found before setGridView runs, because setGridView dereferences it, so
		// the layout needs R.id.gridview.
		gridView = (GridView)findViewById(R.id.gridview);	
		
		initRefreshLayout(R.id.kite_ptr_layout);
		if(progressEmptyResultLayout!=null){
			this.progressEmptyResultLayout.setSwipeRefreshLayout(swipeRefreshLayout);
		}		
		gridView.setOnItemClickListener(this);		
		setGridView();
	}
	
	protected final void initRefreshLayout(int id){
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(id);
		if(swipeRefreshLayout!=null){
			swipeRefreshLayout.setOnRefreshListener(this); 
			swipeRefreshLayout.setColorSchemeResources(ThemeUtils.getCoreColor());
		}
	}
	
	  @Override
	public void onRefresh() {	
		setGridView();
	}	
	  
	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setGridView();						
			}
		};
	}
	
	private void  setGridView(){
		AsyncCallBack asyncCallBack = new AsyncCallBack(){
			@Override
			public Object request() {
				// loadingTimes++==0 is true only on the first call, so the first load is
				// requestList(false) and every later one is requestList(true). The increment
				// happens here, so by callback time the first load sees loadingTimes 1 and the
				// second sees 2.
				return requestList(loadingTimes++==0?false:true);
			}

			@Override
			public void callback(Object result) {
				// Assumes requestList returns a BaseObjectList; a null result would throw at
				// isSuccess.
				BaseObjectList list = (BaseObjectList)result;
				if(list.isSuccess()){
					if(list.size()>0){
						setSourceList(list);					
						progressEmptyResultLayout.setListItemCount(list.size());
						// A value above 1 means this is a repeat load, such as a pull-to-refresh,
						// and -1 is passed as the updated number.
						if(loadingTimes>1){
							KiteUtils.showUpdatedNumInfo(list, -1, BaseSourceActivity.this, R.id.kite_ptr_layout);
						}
					}else{
						progressEmptyResultLayout.showEmptyResult(BaseSourceActivity.this,"空空的~~~");
					}					
				}else{
					progressEmptyResultLayout.showErrorResult(BaseSourceActivity.this, list.getErrorTip());
				}	
			}						
		};	
		// Before the request starts, reports how many items are already shown to
		// progressEmptyResultLayout. This is skipped on the first load, while no adapter is set.
		if(gridView.getAdapter()!=null){
			progressEmptyResultLayout.setListItemCount(gridView.getAdapter().getCount());
		}
		AsyncRequestHandler handler = new AsyncRequestHandler(getApplicationContext(),asyncCallBack,progressEmptyResultLayout);
		handler.handle();
	}
	
	public void updateSourceListInCache() {
		if (adapter != null) {
			// Runs requestList synchronously on the calling thread with refreshed false, and only
			// once an adapter exists. A null or failed result leaves the grid unchanged.
			BaseObjectList sourceList = (BaseObjectList) requestList(false);
			if (sourceList != null && sourceList.isSuccess()) {
				Log.i("updateSourceListInCache", "updateSourceListInCache.."+ sourceList.size());
				setSourceList(sourceList);
			}
		}
	}

	/**
	 * Builds a fresh adapter each time instead of updating the old one, so the adapter field and
	 * the grid's adapter stay the same object.
	 */
	private void setSourceList(BaseObjectList list) {
		setObjectList(list);
		adapter = buildSourceListAdapter(list);
		gridView.setAdapter(adapter);
	}
		
	protected abstract Object requestList(boolean refreshed);
	
	protected abstract ListBaseAdapter buildSourceListAdapter(BaseObjectList list);

}
