/*
 * Site version of the source-manage screen. It keeps at least two sites and saves the edited list
 * through the site DAO. After a successful save it flags the "my sites" data as updated. It loads
 * the list by calling the site DAO's getMySourceList with false.
 */
package com.teltera.activity.site;

import android.os.Bundle;

import com.teltera.activity.AppContext;
import com.teltera.activity.source.BaseSourceManageFragment;
import com.teltera.activity.source.SourceManageActivity;
import com.teltera.core.BaseObject;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.DataUpdateNotifyHandler;

public class SiteManageFragment extends BaseSourceManageFragment {

	public SiteManageFragment() {
	}


	/**
	 * Stores the activity in the inherited field, because update and getRemoteObjectList use it to
	 * reach the application context.
	 */
	public SiteManageFragment(SourceManageActivity activity) {
		this.activity = activity;
	}
	
	 public static SiteManageFragment newInstance(SourceManageActivity activity) {
		 SiteManageFragment fragment = new SiteManageFragment(activity);
	        Bundle args = new Bundle();
			fragment.setArguments(args);
	        return fragment;
	 }

	@Override
	protected BaseObject update(SourceList sources) {
		return DAOFactory.getSiteDAO().update(sources, (AppContext)activity.getApplicationContext());
	}

	@Override
	protected int getSourceLimit() {
		return 2;
	}

	@Override
	protected String getLimitErrorMsg() {
		// Toast text meaning "keep at least N sites!", where N comes from getSourceLimit; here
		// that gives 2.
		return "请至少保留" + getSourceLimit() + "个站点!";
	}

	@Override
	protected void onPostExecute0() {
		DataUpdateNotifyHandler.setUpdateMySites(true);
	}

	@Override
	public BaseObjectList getRemoteObjectList(ListCondition condition,
			AppContext appContext) {
		SourceList result = DAOFactory.getSiteDAO().getMySourceList(false, (AppContext)activity.getApplication());
		// On success the list is rebuilt into a fresh SourceList from its items. A failed result
		// is returned unchanged, so its error state reaches the caller.
		if(result.isSuccess()){
			result = new SourceList(result.gets());
		}
		return result;
	}
	
	
}
