/*
 * Shared search result list for topics and sites, both kept as Source objects. Subclasses give the
 * list condition, the DAO that searches and the activity opened for a tapped item. A query is
 * stored as the condition id and fetched on an executor by SourceLoadTask, which also tells the
 * search activity when loading ends. Tapping a row opens the detail screen for a result, and the
 * follow state it hands back is copied onto the item at currentPosition.
 */
package com.teltera.activity.search;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.activity.base2.ListLoadTask;
import com.teltera.activity.source.SourceListAdapter;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.SourceDAO;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

public abstract class BaseSourceSearchResultFragment extends BaseListFragment2 implements SearchResultCallback {
	/**
	 * Last query sent; null means the next search runs whatever its text.
	 */
	private String lastQuery = null;

	/**
	 * Index of the item last opened, or -1 if none; onActivityResult uses it to update that item.
	 */
	protected int currentPosition = -1;

	public BaseSourceSearchResultFragment() {
		this(null);
	}

	public BaseSourceSearchResultFragment(BaseActionbarActivity context) {
		// createListCondition is called from the constructor, before any subclass fields are set,
		// so overrides must not rely on them.
		this.condition = createListCondition();
		this.activity = context;
		this.objectList = new SourceList();
	}

	@Override
	public void search(String query) {
		// Same rule as article search: repeating the last query does nothing, but there is no
		// language filter here.
		if (lastQuery == null || (!lastQuery.equals(query))) {
			lastQuery = query;
			this.condition.setId(query);
			this.loadData(true);
		}
	}

	@Override
	public void clearSearch() {
		this.lastQuery = null;
		this.objectList = null;
		if (adapter != null) {
			adapter.setObjectList(null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public ListBaseAdapter createAdapter() {
		return new SourceListAdapter(this.getSourceDAO(), activity, (SourceList) this.activityHelper.getObjectList(),
				R.layout.list_item, true, false, R.drawable.topic_middle);
	}

	@Override
	public int getLayout() {
		return R.layout.list_defaut;
	}

	@Override
	public boolean useListViewHeader() {
		return true;
	}
	
	@Override
	public void loadData() {
		KiteUtils.isWifiEnabled(activity);
		// Loads on the shared task executor instead of the default serial one.
		new SourceLoadTask().executeOnExecutor(KiteUtils.getTaskExecutor());
	}

	private class SourceLoadTask extends ListLoadTask {
		public SourceLoadTask() {
			super(BaseSourceSearchResultFragment.this, BaseSourceSearchResultFragment.this.getActivityHelper(), null,
					false, false);
		}
		
		
		@Override
		protected boolean needShowUpdatedNum() {
			return false;
		}
		
		
		@Override
		protected void handlePostExecute(BaseObjectList result) {
			// The base handling runs first, then the search activity is told so it can clear the
			// search box focus.
			super.handlePostExecute(result);
			SearchWrapperActivity searchWrapperActivity = (SearchWrapperActivity) BaseSourceSearchResultFragment.this.activity;
			if (searchWrapperActivity != null) {
				searchWrapperActivity.afterSearch();
			}
		}


	}



	@Override
	public void clickDetailItem(ListView list, View view, int position, long id) {
		// the list has a header view, so shift the position by one
		int realdPos = position - 1;
		try {
			currentPosition = realdPos;
			KiteUtils.info("onItemClick pos111=" + realdPos + " id=" + id + " size="
					+ this.getObjectList().size() + " currentPosition=" + currentPosition);
			// Skips clicks on the header (position 0 gives -1), rows past the list end and items
			// with id -1.
			if (id != -1 && realdPos < this.getObjectList().size() && realdPos >= 0) {
				Intent intent = new Intent();
				intent.setClass(activity, getDetailClass());
				intent.putExtra(Constants.INTENT_POSITION, realdPos);
				intent.putExtra(Constants.INTENT_SOURCE, (Source) this.activityHelper.getObject(realdPos));
				// Starts the detail screen for a result, so the changed Source comes back to
				// onActivityResult.
				KiteUtils.startActivityForResult(intent, activity, Constants.ACTIVITY_RESULT_CODE);
			}
		} catch (Throwable e) {
			// Any error here is logged as a warning so a bad tap cannot crash the screen.
			KiteUtils.warn("onlistitemClick " + e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the source opened at currentPosition comes back with its follow state
		if (data != null && currentPosition >= 0 && currentPosition < this.getObjectList().size()) {
			Source source = (Source) data.getSerializableExtra(Constants.INTENT_SOURCE);
			if (source != null) {
				((Source) this.activityHelper.getObject(currentPosition)).setFollowed(source.isFollowed());
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void updateTitle() {
	}

	@Override
	public void doScrollDown() {
		((SearchWrapperActivity)activity).hideTab();
	}


	@Override
	public void doScrollUp() {
		((SearchWrapperActivity)activity).showTab();
	}
	@Override
	public BaseObjectList getRemoteObjectList(ListCondition condition, AppContext appContext) {
		// Only the query text in the condition id is sent; other condition fields are not used.
		return getSourceDAO().search(condition.getId(), appContext);
	}

	/**
	 * DAO that runs the search and is also passed to the adapter.
	 */
	protected abstract SourceDAO getSourceDAO();

	/**
	 * Activity started when a result row is tapped.
	 */
	protected abstract Class getDetailClass();

}
