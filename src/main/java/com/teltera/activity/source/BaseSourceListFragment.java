/*
 * Base for source list screens, which always load data and use the plain list layout. Each load
 * runs a SourceListLoadTask on the shared executor, and the task hands its result back to the
 * subclass's handlePostExecute. A one-shot flag lets the next load run as an offline reload.
 */
package com.teltera.activity.source;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseListActivityHelper;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.activity.base2.ListActivityInterface;
import com.teltera.activity.base2.ListLoadTask;
import com.teltera.core.BaseObjectList;
import com.teltera.util.KiteUtils;

public abstract class BaseSourceListFragment extends BaseListFragment2 {
	
	/**
	 * When true, the next loadData runs an offline reload and then clears this flag.
	 */
	protected boolean isOnresumeLoad;

	
	
	@Override
	protected boolean needLoadData() {
		return true;
	}
	@Override
	public int getLayout() {
		return R.layout.list;
	}
	
	@Override
	public boolean needShowUpdateNum(){
		return false;
	}
	
	
	@Override
	public void loadData() {
		boolean isOffline = false;
		// Only one offline reload follows each time the flag is set. The flag is reset here, so
		// later loads run with isOffline false again.
		if(isOnresumeLoad){
			isOffline = true;
			isOnresumeLoad = false;
		}
		 // A null object list is passed, so the task gets no existing list to work from.
		 new SourceListLoadTask(this, activityHelper, null, isOffline).executeOnExecutor(KiteUtils.getTaskExecutor(), new String[0]);
	}
	
	
	protected abstract void handlePostExecute(BaseObjectList bol);
	
	
	
	/**
	 * Load task that forwards finished results to the enclosing fragment's abstract
	 * handlePostExecute.
	 */
	class SourceListLoadTask extends ListLoadTask{

		public SourceListLoadTask(ListActivityInterface activity,
				BaseListActivityHelper activityHelper, BaseObjectList objectList,
				boolean isOfflineReLoad) {
			super(activity, activityHelper, objectList, isOfflineReLoad);
		}
		
		@Override
		protected void handlePostExecute(BaseObjectList bol) {
			BaseSourceListFragment.this.handlePostExecute(bol);
		}
		
		@Override
		protected boolean isShowMeizuBlank(BaseObjectList bol){
			// The blank-space flag is true only above 10 items: 11 items gives true, 10 gives
			// false.
			return bol.size() > 10;
		}
		
	}


}
