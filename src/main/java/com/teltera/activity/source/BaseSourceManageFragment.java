/*
 * Editable list of sources where rows can be dragged to reorder or removed with a click. The drop
 * and remove listeners edit the adapter and set hasChanged. submit, called from the activity's
 * save item, either closes the screen or starts UpdateTask. UpdateTask runs the subclass's update
 * off the main thread, then finishes the activity on success or shows the error toast on failure.
 * Subclasses supply the minimum row count, its message and the save call.
 */
package com.teltera.activity.source;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.activity.base2.ListLoadTask;
import com.teltera.core.BaseObject;
import com.teltera.core.ListCondition;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicArticleListCondition;
import com.teltera.util.KiteUtils;

public abstract class BaseSourceManageFragment extends BaseListFragment2 {

	private DragSortListView mDslv;
	private DragSortController mController;
	/**
	 * Set by any real reorder or removal. While it is false, submit closes the screen without
	 * saving.
	 */
	private boolean hasChanged = false;
	private ProgressDialog dialog;
	
	@Override
	protected boolean needLoadData() {
		return true;
	}
	
	 @Override
	 protected void initView0() {
	    // The source_my_manage layout must contain a DragSortListView with the android list id.
	    // Each row needs drag_handle and click_remove views for the controller's ids to match.
	    mDslv = (DragSortListView) rootView.findViewById(android.R.id.list);
	    mController = new DragSortController(mDslv);
	    mController.setDragHandleId(R.id.drag_handle);
	    mController.setClickRemoveId(R.id.click_remove);
	    mController.setRemoveEnabled(true);
	    mController.setSortEnabled(true);
	    mController.setRemoveMode(DragSortController.CLICK_REMOVE);
	    mDslv.setFloatViewManager(mController);
	    // The controller serves as both the float-view manager and the touch listener, so drags
	    // start from the row's handle.
	    mDslv.setOnTouchListener(mController);
	    mDslv.setDragEnabled(true);
	    mDslv.setDropListener(onDrop);
	    mDslv.setRemoveListener(onRemove);
	  }
	
	@Override
	public int getLayout() {
		return R.layout.source_my_manage;
	}

	@Override
	public void loadData() {
		 new ListLoadTask(this, activityHelper).executeOnExecutor(KiteUtils.getTaskExecutor(), new String[0]);
	}
	
	@Override
	public ListCondition createListCondition() {
		TopicArticleListCondition alc = new TopicArticleListCondition();
		// Every subclass loads with the site type set on a topic-article list condition.
		alc.setType(ListCondition.TYPE_SITE);
		return alc;
	}

	@Override
	public void clickDetailItem(ListView listView, View view, int position, long id) {
		
	}

	@Override
	public ListBaseAdapter createAdapter() {
		return new SourceManageListAdapter(activity,(SourceList) activityHelper.getObjectList(), R.layout.source_manange_item);
	}
	
	
	
	private  DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
	  {
	    @Override
	    public void drop(int from, int to)
	    {
	      // A drop at the same position is ignored, so it does not mark the list as changed.
	      if (from != to)
	      {
	    	  SourceManageListAdapter adapter = (SourceManageListAdapter) getAdapter();
	        adapter.change(from, to);
	        hasChanged = true;
	      }
	    }
	  };

	  private  DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener()
	  {
	    @Override
	    public void remove(int which) {
	      // When removal is refused, the adapter is refreshed so the row stays in the list.
	      if (!canbeRemoved()) {
	        getAdapter().notifyDataSetChanged(); // the refused row is shown again
	        return;
	      }
          KiteUtils.info("onRemove " + which  + " size=" + getAdapter().getCount()); 	    	
	      SourceManageListAdapter adapter = (SourceManageListAdapter) getAdapter();
	      adapter.remove(which);
	      hasChanged = true;
	    }
	    
	    public boolean canbeRemoved(){
	    	// The count is checked before removing. With a limit of 2, three rows allow a removal
	    	// that leaves two, but two rows are refused with the limit toast.
	    	if(getAdapter().getCount() <= getSourceLimit()){
	    		KiteUtils.showShortToast(activity, getLimitErrorMsg());
	    		return false;
	    	}
	    	return true;
	    }
	  
	  };
	  
	  protected abstract int getSourceLimit();
	  
	  protected abstract String getLimitErrorMsg();
	  
	  public  void submit() {
	      // An unchanged list closes the screen without any network call.
	      if(!hasChanged){
	    	  activity.finish0();
	      }else{
	    	SourceList sources = (SourceList)getAdapter().getObjectList();
	    	KiteUtils.info("submit size=" + sources.size());
	    	// An empty list is never sent. The screen just closes.
	    	if(sources.size()<1){
	    		activity.finish0();
	    	}else{
	    		 new UpdateTask().execute(sources);
	    	}
	       
	      }
	  }
	  
	  protected abstract BaseObject update(SourceList sources);
	  
	  protected void onPostExecute0(){
		  
	  }
	  
	  class UpdateTask extends AsyncTask<SourceList, Void, BaseObject> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = KiteUtils.buildProgressDialog(activity,
						"正在保存...");

			}

			@Override
			protected BaseObject doInBackground(SourceList... params) {
				// Runs on a background thread, so the subclass's update must not touch views.
				return update(params[0]);
			}

			@Override
			protected void onPostExecute(BaseObject result) {
				try {
					super.onPostExecute(result);
					// On failure the screen stays open with the error toast, so the user can save
					// again. On success the subclass hook runs before the activity finishes.
					if (!result.isSuccess()) {
						KiteUtils.showShortToast(activity, result.getErrorMsg());
					} else {
						onPostExecute0();
						activity.finish0();
					}
				} catch (Exception e) {
					KiteUtils.error("", e);
				} finally {
					// Dismissing has its own try, so an error here cannot escape onPostExecute.
					// Errors in the block above are only logged.
					try{
						dialog.dismiss();
					}catch(Throwable e){
						
					}
				}
			}
	  }
	  
}
