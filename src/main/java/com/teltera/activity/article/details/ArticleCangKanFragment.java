/*
 * Loads the user's tuikans in the background and shows them with ArticleCangKanAdapter under a
 * header row that opens the new-tuikan dialog. handleCang reads the chosen tuikan from the adapter
 * and starts LikeTask, which sends the article and that tuikan id to the article DAO. A tuikan
 * list passed to updateNewTuikanList goes through a Handler made in initView0, which swaps it into
 * both the fragment and the adapter. The article is set only by newInstance, so the public
 * no-argument constructor leaves it null.
 */
package com.teltera.activity.article.details;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.activity.base2.ListLoadTask;
import com.teltera.activity.kan.NewTuikanHandler;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.core.BaseObject;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.core.kan.TuikanArticleListCondition;
import com.teltera.core.kan.TuikanList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

/**
 * 文章收藏到推刊
 *
 */
public class ArticleCangKanFragment extends BaseListFragment2 {
	
	private NewTuikanHandler newTuikanHandler;
	
	private Handler newTuikanMessageHandler = null;
	
	private Article article;
	
	private boolean isLiked = false;

	public boolean isLiked() {
		return isLiked;
	}

	public void setLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}

	public ArticleCangKanFragment() {
	}
	
	
	/**
	 * Sets the host activity and article as plain fields; the Bundle that newInstance attaches
	 * holds nothing, so neither value is kept in the arguments.
	 */
	private ArticleCangKanFragment(BaseActionbarActivity activity,Article article) {
		this.activity = activity;
		this.article = article;
	}

	public static ArticleCangKanFragment newInstance(BaseActionbarActivity activity,Article article) {
		ArticleCangKanFragment f = new ArticleCangKanFragment(activity,article);
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
	@Override
	protected boolean needLoadData() {
		return true;
	}

	@Override
	public int getLayout() {
		return R.layout.article_cang_kan;
	}

	@Override
	public void loadData() {
		new TuikanLoadTask(null).executeOnExecutor(KiteUtils.getTaskExecutor(),new String[]{});
	}

	@Override
	public ListCondition createListCondition() {
		return new TuikanArticleListCondition();
	}

	@Override
	public void clickDetailItem(ListView l, View v, int position, long id) {

	}
	
	private class TuikanLoadTask extends ListLoadTask{

		public TuikanLoadTask(BaseObjectList objectList) {
			super(ArticleCangKanFragment.this,ArticleCangKanFragment.this.getActivityHelper(),objectList);
		}

		@Override
		protected boolean needShowEmptyResult() {
			return false;
		}

		@Override
		protected String getEmptyResultTip() {
			return "尚未创建推刊！";
		}

		@Override
		protected void handlePostExecute(BaseObjectList result) {
			// The tip appears at most once, because the flag is saved right after it is shown. It
			// appears only after a successful load of two or fewer tuikans: a first load of 2
			// shows it, a load of 3 does not.
			if(result.isSuccess() && result.size() <= 2 && !SharedPreferenceManager.isArticleFavTip(activity)){
				UserTipHelper.showArticleFavTip(activity);
				SharedPreferenceManager.setArticleFavTip(true,activity);
			}
		}

		@Override
		protected boolean isShowBlankMore(ListCondition condition) {
			return false;
		}

		@Override
		protected boolean isShowMeizuBlank(BaseObjectList result) {
			// This is true only for more than eight items: 9 gives true, 8 gives false.
			return result.size() > 8;
		}
	}

	@Override
	public BaseObjectList getRemoteObjectList(ListCondition condition, AppContext appContext) {
		return DAOFactory.getTuikanDAO().getMyTuikanList(appContext,condition.isRefreshed());
	}

	@Override
	public ListBaseAdapter createAdapter() {
		// The adapter's constructor clears every tuikan's followed flag and then sets it on the
		// first one, so a freshly built list starts with its first row selected.
		return new ArticleCangKanAdapter(activity,activityHelper.getObjectList(), getLayout(),R.layout.article_cang_kan_item);
	}
	
	public void handleCang(){
		// An empty or missing list gets a toast and returns before the adapter is cast or read.
		if(getObjectList() == null || getObjectList().isEmpty()){
			KiteUtils.showToast(activity,"请下拉刷新推刊列表或者创建新推刊！");
			return;
		}
		ArticleCangKanAdapter adapter = (ArticleCangKanAdapter)getAdapter();
		String tuikanId = adapter.getSelectedkanId();
		// A null id means the adapter found no followed tuikan.
		if(tuikanId == null){
			KiteUtils.showToast(activity,"请选择一个推刊！");
		}else{
			// The activity is finished as soon as the task starts and does not wait for it.
			// LikeTask.onPostExecute only calls super, so the returned BaseObject is not shown.
			new LikeTask(tuikanId).executeOnExecutor(KiteUtils.getTaskExecutor(),new String[]{});
			isLiked = true;
			activity.finish0();
		}
		
	}
	
	private class LikeTask extends AsyncTask<String, Void, BaseObject> {
		
		private String tuikanId = null;
	
		public LikeTask(String tuikanId) {
			this.tuikanId = tuikanId;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected BaseObject doInBackground(String... params) {
			// This uses the article that newInstance stored and the application context cast to
			// AppContext.
			return DAOFactory.getArticleDAO().doLikeArticle(article,tuikanId,(AppContext)activity.getApplicationContext());
		}
	
		@Override
		protected void onPostExecute(BaseObject result) {
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void initView0() {
		newTuikanHandler = new NewTuikanHandler(activity);
		this.initNewTuikanMessageHandler();
		// The header is inflated with no parent, and addHeaderView puts it above the tuikan rows.
		// Tapping it calls showNewTuikan.
		View newTuikanLayout = LayoutInflater.from(activity).inflate(R.layout.article_cang_kan_new_item, null);
		listView.addHeaderView(newTuikanLayout);
		newTuikanLayout.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				showNewTuikan();
			}
        });
	}
	
	private void initNewTuikanMessageHandler() {
		// Each message handled here replaces the list held by the fragment. If there is no adapter
		// yet, one is created first, then its list is replaced and the view is redrawn.
		newTuikanMessageHandler = new Handler() {
			public void handleMessage(Message msg) {
				TuikanList tuikanList = (TuikanList) msg.obj;
				KiteUtils.info("update new tuikanList:" + tuikanList.size());
				setObjectList(tuikanList);
				if(getAdapter() == null){
					createNewAdapter();
				}
				getAdapter().setObjectList(tuikanList);
				getAdapter().notifyDataSetChanged();
			}
		};
	}
	
	public void showNewTuikan(){
		newTuikanHandler.show();
	}
	
	public void updateNewTuikanList(TuikanList tuikanList){
		// handleMessage ignores what and casts obj straight to TuikanList.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = tuikanList;
		newTuikanMessageHandler.sendMessage(msg);
	}
	
}
