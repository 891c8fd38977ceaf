/*
 * Fragment version of the grid source loading. onCreateView inflates the subclass layout, calls
 * initFragment, wires the grid and the pull-to-refresh layout, and starts the first load. Loads
 * run through AsyncRequestHandler: requestList supplies a SourceList, and on success
 * buildSourceListAdapter makes the adapter that is installed. Pull-to-refresh and a tap on the
 * empty layout repeat the same load.
 */
package com.teltera.activity.base2;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.munix.gridviewheader.GridView;
import com.teltera.activity.R;
import com.teltera.activity.source.SourceListAdapter;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.source.SourceList;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public abstract class BaseSourceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{

	private View mView;
	
	protected SwipeRefreshLayout swipeRefreshLayout;
	
	protected GridView gridView;	
	
	/**
	 * Counts the loads. The first asks for non-refreshed data and later ones for refreshed data,
	 * and the updated-number info shows only from the second load on.
	 */
	private int loadingTimes;
	
	protected final void initRefreshLayout(View view,int id){
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(id);
		if(swipeRefreshLayout!=null){
			swipeRefreshLayout.setOnRefreshListener(this); 
			swipeRefreshLayout.setColorSchemeResources(ThemeUtils.getCoreColor());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		mView  = inflater.inflate(getLayoutId(), container, false);		
		// initFragment receives the inflated view before the grid and refresh layout are looked up
		// in it.
		initFragment(mView);
		gridView = (GridView)mView.findViewById(R.id.gridview);		
		
		initRefreshLayout(mView,R.id.kite_ptr_layout);
		gridView.setOnItemClickListener(this);		
		setGridView();
		return mView;
	}
	
	protected abstract int getLayoutId() ;
	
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
				// False only for the very first request; the post-increment means callback sees 1
				// after the first load.
				return requestList(loadingTimes++==0?false:true);
			}

			@Override
			public void callback(Object result) {
				// A successful but empty list still installs an adapter with zero items here; no
				// empty-result state is shown.
				SourceList list = (SourceList)result;
				KiteUtils.info("callback "+list.isSuccess());
				if(list.isSuccess()){											
					setSourceList(list);
					progressEmptyResultLayout.setListItemCount(list.size());	
					if(loadingTimes>1){														
						// The toast is placed in R.id.content_frame of the host activity, with -1
						// as the updated number.
						KiteUtils.showUpdatedNumInfo(list, -1, activity, R.id.content_frame);
					}															
				}else{
					progressEmptyResultLayout.showErrorResult(BaseSourceFragment.this.activity, list.getErrorTip());
				}	
			}						
		};	
		// Reports the current item count to progressEmptyResultLayout before the request, once an
		// adapter exists.
		if(gridView.getAdapter()!=null){
			progressEmptyResultLayout.setListItemCount(gridView.getAdapter().getCount());
		}
		AsyncRequestHandler handler = new AsyncRequestHandler(activity.getApplicationContext(),asyncCallBack,progressEmptyResultLayout);
		handler.handle();
	}
	
	public void updateSourceListInCache() {
		// Runs only after the grid has an adapter, with a synchronous requestList(false) on the
		// calling thread. A null or failed result leaves the grid as it was.
		if (gridView.getAdapter() != null) {
			SourceList sourceList = (SourceList) requestList(false);
			if (sourceList != null && sourceList.isSuccess()) {
				Log.i("updateSourceListInCache", "updateSourceListInCache.."+ sourceList.size());
				setObjectList(sourceList);
				gridView.setAdapter((buildSourceListAdapter(sourceList)));
			}
		}
	}

	private void setSourceList(SourceList list) {
		setObjectList(list);
		gridView.setAdapter((buildSourceListAdapter(list)));
	}
		
	protected abstract Object requestList(boolean refreshed);
	
	protected abstract SourceListAdapter buildSourceListAdapter(SourceList list);

	/**
	 * Left empty; loading is driven by onCreateView, onRefresh and the empty-layout click instead.
	 */
	@Override
	public void loadData(boolean must) {
		
	}
}
