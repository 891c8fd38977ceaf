/*
 * Loads one page of a list in the background and updates a list screen with the result.
 * onPreExecute copies the page number into the condition and shows the loading state.
 * doInBackground returns a preset list or asks BaseListActivityHelper to load one. onPostExecute
 * updates the footer, adapter, updated count and empty or error state through
 * ListActivityInterface, and protected hooks let subclasses change each step. The finally block
 * clears the helper's loading flags on every path.
 */
package com.teltera.activity.base2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.teltera.activity.user.SignupTopicActivity;
import com.teltera.activity.util.ServiceStateChecker;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.util.KiteUtils;
import com.umeng.analytics.MobclickAgent;

public class ListLoadTask extends AsyncTask<String, Void, BaseObjectList> {
	protected BaseListActivityHelper activityHelper ;
	/**
	 * Defaults to true; only the five-argument constructor and the three-argument boolean
	 * constructor set it from an argument.
	 */
	protected boolean showMeizuBlank = true;
	protected ListActivityInterface activityInterface;
	protected BaseObjectList objectList;
	/**
	 * When true, no loading state is shown, a failed result ends silently, and the updated-number
	 * info is skipped.
	 */
	protected boolean isOfflineReLoad ;
	public ListLoadTask(ListActivityInterface activityInterface,BaseListActivityHelper activityHelper,BaseObjectList objectList,boolean isOfflineReLoad,boolean showMeizuBlank){
		this.activityInterface = activityInterface;
		this.activityHelper = activityHelper;
		this.objectList = objectList;
		this.isOfflineReLoad = isOfflineReLoad;
		this.showMeizuBlank = showMeizuBlank;
	}
	
	public BaseListActivityHelper getActivityHelper() {
		return activityHelper;
	}

	public void setActivityHelper(BaseListActivityHelper activityHelper) {
		this.activityHelper = activityHelper;
	}

	public ListActivityInterface getActivityInterface() {
		return activityInterface;
	}

	public void setActivityInterface(ListActivityInterface activityInterface) {
		this.activityInterface = activityInterface;
	}

	public ListLoadTask(ListActivityInterface activityInterface,BaseListActivityHelper activityHelper	,boolean showMeizuBlank){
		// Chains through the constructors with no preset list, which sets showMeizuBlank to true,
		// then overrides it with the argument.
		this(activityInterface,activityHelper,null);
		this.showMeizuBlank = showMeizuBlank;
	}
	
	public ListLoadTask(ListActivityInterface activityInterface,BaseListActivityHelper activityHelper){
		this(activityInterface,activityHelper,null);
	}
	
	public ListLoadTask(ListActivityInterface activityInterface,BaseListActivityHelper activityHelper,BaseObjectList objectList){
		this(activityInterface,activityHelper,objectList,false);
	}
	
	public ListLoadTask(ListActivityInterface activityInterface,BaseListActivityHelper activityHelper,BaseObjectList objectList,boolean isOfflineReLoad){
		this(activityInterface,activityHelper,objectList,isOfflineReLoad,true);	
	}
	
	protected BaseObjectList loadList(){
		// A list given to the constructor is returned as is, and the helper is skipped. This runs
		// on the background thread via doInBackground.
		return objectList!=null?objectList:activityHelper.loadObjectList();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();			
		// The page number is copied on the UI thread before the background load reads the
		// condition.
		activityInterface.getCondition().setPn(activityInterface.getPn());
    	if(!isOfflineReLoad){
    		activityHelper.showLoadingDataState();
    	}
	}
		
	@Override
	protected BaseObjectList doInBackground(String... params) {		
		return loadList();
	}
	
	private void setNextPage(){
		// Removing before adding keeps a single footer instead of stacking one more copy on every
		// page.
		activityInterface.getListView().removeFooterView(activityInterface.getNextPageLayout().getLayout());
		activityInterface.getListView().addFooterView(activityInterface.getNextPageLayout().getLayout());	
		activityInterface.setRefreshing(false);
	}
	
	protected boolean isShowBlankMore(ListCondition condition){
		// && binds tighter than ||, so this is true for any type other than TYPE_SITE and
		// TYPE_TOPIC. For those two it is true only when the id is non-null; for example,
		// TYPE_SITE with a null id gives false.
		return condition.getType()!=ListCondition.TYPE_SITE&&condition.getType()!=ListCondition.TYPE_TOPIC ||condition.getId()!=null;
	}
	
	protected boolean isShowMeizuBlank(BaseObjectList result){
		return showMeizuBlank;
	}
	
	@Override
	protected void onPostExecute(BaseObjectList result) {
		try{
			super.onPostExecute(result);				
	    	activityHelper.showLoadedDataState();	    
	    	if(!result.isSuccess()){
	    		if(isOfflineReLoad){
	    			return;
	    		}
		    	// A failure with code 301 starts SignupTopicActivity and skips the error display.
		    	if(result.getCode()==301){
		    		Intent intent = new Intent(activityHelper.getActivity(),SignupTopicActivity.class) ;
		    		activityHelper.getActivity().startActivity(intent);
		    		return;
		    	}	    	
				handleErrorResult(result);
				
				// After an error, the "more" footer stays when the helper's existing list still
				// has a next page.
				if (activityHelper.getObjectList()!=null&&activityHelper.getObjectList().hasNext()) {					
					setNextPage();							
					activityInterface.getNextPageLayout().showMore() ;
				}								
				
				return;
			}			
			// oldNum is used only in the log line below.
			int oldNum = activityHelper.getObjectListSize();		
			int updatedNum = result.getUpdatedNum();	
			
			// Picks the footer from the helper's list, not from result. A next page gets the
			// "more" footer. Otherwise, when hasSmartBar and isShowMeizuBlank are both true, a
			// blank-more footer is used. In every other case the footer is removed.
			if(activityHelper.getObjectList().hasNext()){
				setNextPage();
				activityInterface.getNextPageLayout().showMore() ;
			}else if(KiteUtils.hasSmartBar()&&isShowMeizuBlank(result)){
				activityInterface.getListView().removeFooterView(activityInterface.getNextPageLayout().getLayout());					
				ListCondition condition = activityInterface.getCondition();
				activityInterface.getNextPageLayout().showBlankMore(isShowBlankMore(condition)) ;
				activityInterface.getListView().addFooterView(activityInterface.getNextPageLayout().getLayout());

			}else{
				activityInterface.getListView().removeFooterView(activityInterface.getNextPageLayout().getLayout());
			}
			// The existing adapter is notified unless the helper reports isFill. In that case, or
			// when there is no adapter, a new adapter is built.
			if(activityInterface.getAdapter()!=null&&!activityHelper.isFill()){
				activityInterface.getAdapter().notifyDataSetChanged();
			}else{
				activityInterface.createNewAdapter();
			}
			KiteUtils.info("updatedNum="+updatedNum+" oldnum="+oldNum+" count="+activityInterface.getAdapter().getCount()+" loadingtimes="+activityHelper.getLoadingTimes()+" newsize="+activityHelper.getObjectListSize());
				// The updated count is considered only for a non-empty adapter after the first
				// load. updatedNum becomes -1 when the screen declines counts, or on page 0 while
				// loadingTimes is at most 2. For example, pn 0 with loadingTimes 2 gives -1, and
				// pn 0 with loadingTimes 3 keeps result.getUpdatedNum().
				if(activityInterface.getAdapter().getCount()>0&&activityHelper.getLoadingTimes()>1){
					if(!activityInterface.needShowUpdateNum()||(activityInterface.getPn()<1&&activityHelper.getLoadingTimes()<=2)){
						updatedNum = -1;
					}
					if(needShowUpdatedNum()){
						showUpdatedNumInfo(result,updatedNum,activityHelper.getActivity(),activityInterface.getToastViewGroupId());
					}
				}
			
			handlePostExecute(result);
			// && binds tighter than ||. Pull-to-refresh shows when the adapter is non-empty or the
			// helper holds at least one object; otherwise the empty state or a toast appears.
			if(activityInterface.getAdapter()!=null&&!activityInterface.getAdapter().isEmpty()||activityHelper.getObjectListSize()>=1){
				activityInterface.showPullToRefresh();					
			}else{
				KiteUtils.info("no data list");
				if(needShowEmptyResult()){						
					handleEmptyResult(getEmptyResultTip());
				}else{						
					KiteUtils.showToast(activityHelper.getActivity(), getEmptyResultTip());
				}
			}
			
			if(activityInterface.getAdapter()!=null){
				KiteUtils.info("adapter size="+activityInterface.getAdapter().getCount());
			}
			
		}catch (Throwable e) {
			  MobclickAgent.reportError(activityHelper.getActivity(), e.toString());
		     KiteUtils.error("xx", e);
		}finally{
			// Runs on the early returns above as well as on success and failure.
			activityHelper.markUnknown();
			activityHelper.setLoading(false);
		}
	}	
	
	protected void showUpdatedNumInfo(BaseObjectList result,int updatedNum,Activity activity,int viewId){
		KiteUtils.showUpdatedNumInfo(result, updatedNum, activityHelper.getActivity(),activityInterface.getToastViewGroupId());							
	}
	
	
	
	protected boolean needShowUpdatedNum(){
		return !isOfflineReLoad;	
	}
	

	 /*
	  * Hook for subclasses, called after a successful load
	  * */
	protected  void handlePostExecute(BaseObjectList result){
		
	}
	
	protected boolean needShowEmptyResult(){
		return true;
	}
	
	protected String getEmptyResultTip(){
		return "没有内容";	
	}
	
	/**
	 * Hands the shown item count to the progress layout first, then hides pull-to-refresh, shows
	 * the error tip and runs ServiceStateChecker.
	 */
	protected void handleErrorResult(BaseObjectList result){			
		if(activityInterface.getAdapter()!=null&&activityInterface.getAdapter().getCount()>0){
			activityInterface.getProgressEmptyResultLayout().setListItemCount(activityInterface.getAdapter().getCount());
		}
		activityInterface.hidePullToRefresh();	
		activityInterface.getProgressEmptyResultLayout().showErrorResult(activityHelper.getActivity(), result.getErrorTip());	
		ServiceStateChecker.check(activityHelper.getActivity());	
	}
	
	/**
	 * Same steps as handleErrorResult, but with the given text and no service check.
	 */
	protected void handleEmptyResult(String text){	
		if(activityInterface.getAdapter()!=null&&activityInterface.getAdapter().getCount()>0){
			activityInterface.getProgressEmptyResultLayout().setListItemCount(activityInterface.getAdapter().getCount());
		}
		activityInterface.hidePullToRefresh();	
		activityInterface.getProgressEmptyResultLayout().showEmptyResult(activityHelper.getActivity(), text);	
	}
}
