/*
 * Shared base for the article list fragments: it builds the adapter, loads in the background and
 * post-processes each result. loadData starts an ArticleLoadTask on the KiteUtils executor. After
 * the inherited post-execute, the task calls handlePostExecute0, which fills in the language,
 * queues smart downloads, shows the late-read tip and may trigger one refresh. getRemoteObjectList
 * sets the refreshed flag from needFistRefreshLoad and loadTimes, then picks a DAO query by list
 * type. Late-read lists get a swipe-to-delete menu. onResume drops items that were read or unliked
 * on other screens.
 */
package com.teltera.activity.article.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.article.ArticleListAdapter;
import com.teltera.activity.article.post.ArticleLateHandler;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.activity.base2.ListLoadTask;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;
import com.teltera.util.SmartDownloadManager2;

public abstract class BaseArticleListFragment extends BaseListFragment2 {
	/**
	 * Counts getRemoteObjectList calls when no refresh is forced; the first call (count 0) loads
	 * unrefreshed and later calls load refreshed.
	 */
	protected int loadTimes;

	/**
	 * Last opened item position after the header shift; it is -1 until a click and is passed to
	 * onResumeArticleList to restore the list.
	 */
	protected int currentPosition = -1;
	
	
	public ListBaseAdapter createAdapter() {
		return new ArticleListAdapter(activity, objectList,R.layout.list,condition);
	}
	
	/**
	 * Converts dp to pixels at the current display density; for example, 90 dp at density 2.0
	 * gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	
	@Override
	public void createNewAdapter() {
		adapter = createAdapter();
		listView.setAdapter(adapter);
		// Runs after setAdapter so the swipe menu is set on the list now showing this adapter; it
		// has no effect for lists that are not late-read.
		handleLate();
	}
	
	private void handleLate() {
		if(condition.isLateType()) {
	        SwipeMenuCreator creator = new SwipeMenuCreator() {

	            @Override
	            public void create(SwipeMenu menu) {

	                // create "delete" item
	                SwipeMenuItem deleteItem = new SwipeMenuItem(
	                        activity.getApplicationContext());
	                // set item background
	                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
	                        0x3F, 0x25)));
	                // set item width
	                deleteItem.setWidth(dp2px(90));
	                // set a icon
	                deleteItem.setIcon(R.drawable.ic_delete);
	                // add to menu
	                menu.addMenuItem(deleteItem);
	            }
	        };
	        // set creator
	        ((SwipeMenuListView) listView).setMenuCreator(creator);
	        
	        // listener item click event
	        ((SwipeMenuListView) listView).setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
	            	KiteUtils.info("late position="+position);
	            	// Swipes whose position is outside objectList do nothing.
	            	if(position>=0 && position<objectList.size()) {
	            		Article article = (Article)objectList.get(position);
	            		ArticleLateHandler lateHandler = new ArticleLateHandler();
	            		lateHandler.handle(article,ListCondition.TYPE_LATE,(AppContext)activity.getApplicationContext());   // 处理稍后阅读逻辑
	            		// Removed only after the late handler has taken the article; the adapter
	            		// is then given the list again and notified, so the row disappears.
	            		objectList.remove(position);
	            		adapter.setObjectList(objectList);
	            		adapter.notifyDataSetChanged();
	            	}
	            	return false;
	            }
	        });
		}
	}
	
	/**
	 * Card by default; subclasses that return false lose the logged-in hot-list refresh rule in
	 * needFistRefreshLoad.
	 */
	protected boolean isCard() {
		return true;
	}
	
	
    public boolean useListViewHeader() {
    	return true;
    }
	


	/**
	 * Clears any leftover read-article id so that onResume does not remove an item on stale data.
	 */
	protected void initView0() {
		DataUpdateNotifyHandler.setReadedArticleId(null);
	}

	public void loadData() {
		KiteUtils.isWifiEnabled(activity);
		// A new task is built on each call because an AsyncTask instance can execute only once.
		new ArticleLoadTask().executeOnExecutor(KiteUtils.getTaskExecutor());
	}
	
	
	private class ArticleLoadTask extends ListLoadTask {
		public ArticleLoadTask(){
			super(BaseArticleListFragment.this,BaseArticleListFragment.this.getActivityHelper(),null);
		}
		
		protected void handlePostExecute(BaseObjectList result) {
			super.handlePostExecute(result);
			BaseArticleListFragment.this.handlePostExecute0(result);
		}
		
		@Override
		protected boolean needShowUpdatedNum() {
			// Subclasses can suppress the update count through forbidShowUpdateNum; otherwise
			// ListLoadTask decides.
			return forbidShowUpdateNum() ? false:super.needShowUpdatedNum();
		}
		
		@Override
		protected void showUpdatedNumInfo(BaseObjectList result,
				int updateNum, Activity activity, int toastViewGroupId) {
			// Recommendation lists pass an extra message for the no-update case; both branches use
			// activityHelper's activity rather than the activity parameter.
			if (condition != null && condition.isRecType()) {
				KiteUtils.showUpdatedNumInfo(result,
						updateNum, activityHelper
								.getActivity(),
						activityInterface.getToastViewGroupId(),
						"没有更新，去其他频道看看吧");	
				
			} else {
				KiteUtils.showUpdatedNumInfo(result,
						updateNum, activityHelper
								.getActivity(),
						activityInterface.getToastViewGroupId());
			}
		}
	}
	
	protected boolean forbidShowUpdateNum() {
		return false;
	}

	
	protected void handlePostExecute0(BaseObjectList result) {
		// Relies on the task returning an ArticleList, as getRemoteObjectList does.
		ArticleList articleList = (ArticleList) result;
		if(condition.isRecType() || condition.isHotType()) {
	        // A negative language counts as unset and is filled once from the condition carried by
	        // the result.
	        if(condition.getLang()<0) {
	        	condition.setLang(articleList.getCondition().getLang());
	        }
			if(result.isSuccess() && KiteUtils.isSmartDownloadArticles(activity.getApplicationContext())) {
			     SmartDownloadManager2.getInstance().add(articleList, -1);
			}
		}
		if(condition.isLateType() && getObjectListSize()>0) {
			UserTipHelper.checkLateTip(activity);
		}
		// The auto-refresh check runs only for a first, unfiltered, online site or topic list that
		// came from cache, when isSimpleWifiEnabled holds and the list is not empty. Example: a
		// stored lastTime of 1,000,000 and a top article time of 900,000 give a diff of 100,000
		// ms, which is over 60,000, so refreshed is set and refresh() is called.
		if(!condition.isOffline() && !condition.isRefreshed() && !condition.isFiltered() && articleList.isCached() && 
				(condition.isTypeSite() || condition.isTypeTopic()) && KiteUtils.isSimpleWifiEnabled(activity) && articleList.size()>0) {
			long lastTime;
			if(condition.isTypeTopic()) {
				lastTime = DAOFactory.getTopicDAO().getLastTime(condition.getId());
			}
			else {
				lastTime = DAOFactory.getSiteDAO().getLastTime(condition.getId());
			}
			// A negative stored time skips the comparison.
			if(lastTime>=0) {
				long diff = lastTime-articleList.get(0).getTime();
				KiteUtils.info("handlePostExecute0 diff:"+diff);
				if( diff>60*1000) {
					condition.setRefreshed(true);
					refresh();
				}
			}
		}
	}
	

	@Override
	public void clickDetailItem(ListView listView, View view, int position, long id) {
		try {
			position--; // fixed for mListView.addHeaderView(textView);
			// Double clicks are ignored. An id of -1, or an adjusted position below 0 or at or
			// beyond size, goes to clickLoadMore; the header row becomes -1 after the shift and
			// lands there too.
			if (!this.isDoubleClick(position)) {
				// Stored before the range check, so currentPosition can also hold -1 or size.
				currentPosition = position;
				KiteUtils.info("onItemClick pos111=" + position + " id="
						+ id + " size=" + this.getObjectList().size()+" currentPosition="+currentPosition);
				if (id != -1 && (position < this.getObjectList().size())
						&& position >= 0) {
					boolean fromSite = false;
					if(condition != null && condition.isTypeSite()){
						fromSite = true;
					}
					KiteUtils.startArticleDetail2(this, view,
							(ArticleList) objectList, position, activity,
							fromSite);	
				} else {
					activityHelper.clickLoadMore();
				}
			}
		} catch (Throwable e) {
			// Any failure while opening the detail view is logged, so a click never propagates an
			// exception out of this method.
			KiteUtils.warn("onlistitemClick "+e);
		}
	}
	

	public void updateTitle() {
	}
	
	public ListCondition createListCondition() {
		return new ArticleListCondition();
	}
	
	/**
	 * Decides whether every load is forced to be refreshed. Offline lists never are. Liked and
	 * late lists always are, and so are card hot lists while logged in. A null condition also
	 * forces it. Example: a card hot list while logged out returns false, so the first load is
	 * unrefreshed.
	 */
	protected boolean needFistRefreshLoad() {
		if(condition != null) {
			if (condition.isOffline()) {  // 离线阅读，不需要刷新
				return false;
			}
			if (condition.isLikeType() || condition.isLateType() || (isCard() && condition.isHotType() && DAOFactory.isLogin())) {
				return true;
			}
			return false;
		}
		return true;

	}

	public BaseObjectList getRemoteObjectList(ListCondition condition,AppContext appContext) {
		if (!needFistRefreshLoad()) {
			// Post-increment compares the old count, so only the very first call sees 0.
			if (this.loadTimes++ == 0) {
				condition.setRefreshed(false);
			} else {
				condition.setRefreshed(true);
			}

		} else {
			condition.setRefreshed(true);
		}
		ArticleList articleList = null;
		// Checked in the order late, liked, then recommended or hot; any other type yields an
		// empty ArticleList instead of null.
		if (condition.isLateType()) {
			articleList = DAOFactory.getArticleDAO().getLateArticles(
					condition,(AppContext) activity.getApplicationContext());
		} else if (condition.isLikeType()) {
			articleList = DAOFactory.getArticleDAO().getMyLikeArticles(
					condition,(AppContext) activity.getApplicationContext());
		} else if (condition.isRecOrHotType()) {
			articleList = DAOFactory.getArticleDAO().getRecArticles(condition,(AppContext) activity.getApplicationContext());
		} else {
			articleList = new ArticleList();
		}
		return articleList;
	}
	
	
	/**
	 * Applies changes made elsewhere while paused. A late-read list drops the article read in the
	 * meantime and clears both flags. A pending late update otherwise only repaints. A liked list
	 * drops the unliked article. Scroll position is restored from currentPosition afterwards.
	 */
	public void onResume() {
		try {
			super.onResume();
			if (this.getCondition().isLateType()) {
				if (this.adapter != null) {
					String id = DataUpdateNotifyHandler
							.getReadedArticleId();
					if (id != null) {
						KiteUtils.info("onresume handle late id="
								+ id);
						if (objectList.remove(id)) {
							adapter.notifyDataSetChanged();
						}
						DataUpdateNotifyHandler.setReadedArticleId(null);
						DataUpdateNotifyHandler.setUpdateLate(false);
					}
				}
			} else if (DataUpdateNotifyHandler.isUpdateLate()) {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (this.getCondition().isLikeType()) {
				String id = DataUpdateNotifyHandler
						.getUnfavArticleId();
				if (id != null) {
					KiteUtils.info("onresume handle late id="
							+ id);
					if (objectList.remove(id)) {
						adapter.notifyDataSetChanged();
					}
					DataUpdateNotifyHandler.setUnfavArticleId(null);
				}
			}

			KiteUtils.onResumeArticleList(this, listView,currentPosition,
					adapter);
		} catch (Exception ex) {
			// Any exception, including one from super.onResume, is logged and swallowed.
			KiteUtils.error("", ex);
		}

	}
	

	public void doScrollDown() {
		
	}
	
	
	public void doScrollUp() {
		
	}
	
	public abstract int getLayout();
	
}
