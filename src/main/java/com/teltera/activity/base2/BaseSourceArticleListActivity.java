/*
 * Opens a fragment-based article list for one source passed in the launching intent, and tracks
 * whether the user follows that source. onCreate reads the source and position from the intent and
 * builds a ListCondition from subclass hooks before calling super.onCreate; createFragment hands
 * that condition to SourceArticleListFragment. handlePostExecute0 copies a followed flag from
 * loaded lists into the local source. updateFollowState toggles following locally and sends the
 * change through SourceFollowCallBack. getIntentResult returns the possibly changed source and its
 * position to the caller.
 */
package com.teltera.activity.base2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltera.activity.article.fragment.SourceArticleListFragment;
import com.teltera.activity.source.SourceFollowCallBack;
import com.teltera.activity.util.BaseSourceShareFilter;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleList;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.dao.SourceDAO;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

public abstract class BaseSourceArticleListActivity  extends BaseFragmentActionbarActivity{

	protected Source source;	
	private int position;
	protected ListCondition condition;
 
	protected BaseSourceShareFilter sourceShareFilter;
	protected int currentPosition = -1;
	
	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}
		
	@Override
	protected boolean needSlideBack(){
		return true;
	}
	
	/**
	 * Returns true when the condition is already marked refreshed or its type is TYPE_TUIKAN, and
	 * false when it is offline. For topic or site types, returns true when the source is not
	 * followed or has unread items. Any exception from the DAO is logged, and the answer is then
	 * false.
	 */
	public boolean needFirstRefresh(ListCondition condition){
		try{
			if(condition.isRefreshed()||condition.getType() == ListCondition.TYPE_TUIKAN){
				return true;
			}
			if(condition.isOffline()){
				return false;
			}
			if(condition.isTypeTopic()||condition.isTypeSite()){
				if (!getSourceDAO().isFollowed(condition.getId())||getSourceDAO().getUnreadNum(condition.getId())>0) {
					return true;
				}
			}			
		}catch (Exception e) {
			KiteUtils.error("",e);
		}
		return false;
	}
	
	@Override
	protected Fragment createFragment(){
		return SourceArticleListFragment.newInstance(this,condition);
	}
	      
	@Override
	public void onCreate(Bundle savedInstanceState) {    	
		// The extras and the source extra must be present, since source is dereferenced below.
		source = (Source)getIntent().getExtras().getSerializable(Constants.INTENT_SOURCE);  
		KiteUtils.info("oncreate source="+source);
		// -1 when the caller gave no position.
		position =  getIntent().getIntExtra(Constants.INTENT_POSITION, -1);		
		// The condition is created and filled before super.onCreate runs, so it is ready when
		// createFragment passes it to the fragment.
		condition = createListCondition();
		condition.setId(source.getId());
		condition.setType(getSourceType());		
		// The offline extra takes priority, so an offline list is never marked refreshed.
		// Otherwise only TYPE_SITE starts refreshed, which makes needFirstRefresh return true for
		// it.
		if(getIntent().hasExtra(Constants.INTENT_OFFLINE)){
			condition.setOffline(true);
		}else if(condition.getType() == ListCondition.TYPE_SITE){
			condition.setRefreshed(true);
		}		
		super.onCreate(savedInstanceState);
		setTopTitle(source.getName());
	}
	
	  @Override
	  protected Intent getIntentResult() {  
		  Intent intent = new Intent();  
		  intent.putExtra(Constants.INTENT_SOURCE, source);	
		  intent.putExtra(Constants.INTENT_POSITION, getPosition());
		  return intent;  
	   } 
	  
	  /**
	   * Acts only on a SourceArticleList whose source is non-null. A followed flag in the loaded
	   * data upgrades the local source to followed and rebuilds the menu, but it never clears a
	   * local follow.
	   */
	  public void handlePostExecute0(ArticleList  list){
		  if(list instanceof SourceArticleList){
			  SourceArticleList sourceArticleList = (SourceArticleList)list;
			  Source listSource  = sourceArticleList.getSource();
			  if(listSource!=null){
				  if(listSource.isFollowed()&&!source.isFollowed()){
					  source.setFollowed(true);
					  invalidateOptionsMenu();
				  }
				  postHandleArticleList(sourceArticleList);
			  }
		  }
	  }
	  
	  protected void postHandleArticleList(SourceArticleList list){
		  
	  }
	  
	  protected void updateFollowState(){
			// Following a new source is blocked with a toast when the followed count is beyond the
			// limit; unfollowing always proceeds.
			if(!source.isFollowed()&&Source.isBeyondFollowLimit(getSourceDAO().getFollowedNum())){
				KiteUtils.showToast(getApplicationContext(), Source.getBeyondFollowLimitTip());
				return;
			}
			
			KiteUtils.info("updateFollowState"+source);					
		
			SourceDAO sourceDAO = getSourceDAO();
			// opertype records the state before the toggle: 1 when the source was followed, so
			// this is an unfollow, and 0 for a follow. The local flag and the menu change at once,
			// without waiting for the async request.
			int opertype = source.isFollowed() ? 1 : 0;
			source.setFollowed(!source.isFollowed());			
			SourceFollowCallBack callBack = new SourceFollowCallBack(getApplicationContext(),sourceDAO,source,opertype);
			AsyncRequestHandler handler = new AsyncRequestHandler(callBack.getContext(),callBack);
			handler.handle();						
			invalidateOptionsMenu();
     }
	  
    protected abstract SourceDAO getSourceDAO();
    
    protected abstract int getSourceType();
    
    protected abstract ListCondition createListCondition();
    
    protected boolean needSmartDownload(){
    	return false;
    }
    
    @Override	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// The result is forwarded only when sourceShareFilter is set; super is not called.
		if(sourceShareFilter!=null){
			sourceShareFilter.onActivityResult(requestCode, resultCode, data);	
		}		
	}
    
	@Override
	public void onResume() {		
		// Exceptions from resuming the activity or the fragment are logged, not thrown.
		try{
			super.onResume();			
			if(fragment!=null){
				fragment.onResume();
			}
			
		}catch (Exception e) {
			KiteUtils.error("",e);
		}	
	}

}
