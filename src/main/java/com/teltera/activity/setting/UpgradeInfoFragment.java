/*
 * List screen of upgrade records: the base list fragment drives loading through loadData, which
 * runs a ListLoadTask on the shared executor, while getRemoteObjectList supplies the rows. The
 * rows are shown by UpgradeInfoListAdapter over the helper's object list, and tapping them does
 * nothing.
 */
package com.teltera.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.activity.base2.ListLoadTask;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.topic.TopicArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

public class UpgradeInfoFragment extends BaseListFragment2{
	private UpgradeInfoFragment(BaseActionbarActivity activity){
		this.activity = activity;
	}
	public static UpgradeInfoFragment newInstance(BaseActionbarActivity activity) { 
		UpgradeInfoFragment f = new UpgradeInfoFragment(activity); 
        Bundle b = new Bundle(); 
        f.setArguments(b); 
        return f; 
    } 
	/**
	 * Needed for framework re-creation; activity is not set on this path.
	 */
	public UpgradeInfoFragment(){
	}

	@Override
	protected boolean needLoadData() {
		return true;
	}

	@Override
	protected boolean needFistRefreshLoad() {
		return true;
	}

	public int getLayout() {
		return R.layout.list;
	}

	@Override
	public void loadData() {
		// Starts a new task on each call and hands it this fragment and its helper; the false flag
		// is passed on unchanged.
		new ListLoadTask(this, activityHelper, false).executeOnExecutor(KiteUtils.getTaskExecutor());
	}

	@Override
	public ListCondition createListCondition() {
		return new TopicArticleListCondition();
	}

	/**
	 * Left empty, so tapping a row has no effect.
	 */
	@Override
	public void clickDetailItem(ListView l, View v, int position, long id) {
		
	}

	@Override
	public BaseObjectList getRemoteObjectList(
			ListCondition condition, AppContext appContext) {
		return DAOFactory.getHomeDAO().getUpgradeInfoList();
	}

	@Override
	public ListBaseAdapter createAdapter() {
		return new UpgradeInfoListAdapter(activity,
				activityHelper.getObjectList(), R.layout.upgrade_info_item);
	}

}
