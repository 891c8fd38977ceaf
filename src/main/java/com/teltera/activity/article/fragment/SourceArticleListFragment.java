/*
 * Lists one source's articles (tuikan, topic, site or weekly) using a condition supplied by the
 * caller. The host activity must be a BaseSourceArticleListActivity, since both the fetch and the
 * post-processing cast to it. getRemoteObjectList lets the activity force a refreshed load and
 * otherwise uses loadTimes as the base class does. It then queries the DAO for the type and, on
 * first-page topic and site loads, marks the first article's time as read. After the shared
 * post-processing, the result is handed to the activity.
 */
package com.teltera.activity.article.fragment;

import android.os.Bundle;

import com.teltera.activity.AppContext;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseSourceArticleListActivity;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

public class SourceArticleListFragment extends BaseArticleListFragment {
	
	/**
	 * Logs under the ArticleListFragment label. The passed condition is stored directly, so later
	 * setRefreshed calls change the caller's instance.
	 */
	public static SourceArticleListFragment newInstance(BaseActionbarActivity activity,ListCondition listCondition) {
		SourceArticleListFragment fragment = new SourceArticleListFragment(activity,listCondition);
		Bundle b = new Bundle();
		fragment.setArguments(b);
		KiteUtils.info("ArticleListFragment condition="+listCondition);
		return fragment;
	}
	
	
	protected boolean needLoadData() {
		return true;
	}
	
	/**
	 * No-argument form leaves condition and activity unset here.
	 */
	public SourceArticleListFragment() {
		objectList = new ArticleList();
	}
	
	protected boolean isCard() {
		return false;
	}
	
	
	private SourceArticleListFragment(BaseActionbarActivity activity,ListCondition condition){
		this.activity = activity;
		this.condition = condition;
		objectList = new ArticleList();
	}
	
	@Override
	public int getLayout() {
		return R.layout.list;
	}

	/**
	 * The host activity takes the source that came with the list (follow state, read stats).
	 */
	@Override
	protected void handlePostExecute0(BaseObjectList result) {
		super.handlePostExecute0(result);
		((BaseSourceArticleListActivity) activity).handlePostExecute0((ArticleList) result);
	}

	
	public BaseObjectList getRemoteObjectList(ListCondition condition,AppContext appContext) {
		BaseSourceArticleListActivity sourceActivity = (BaseSourceArticleListActivity) activity;
		// A forced refresh does not advance loadTimes, so a later call that is not forced still
		// gets an unrefreshed first load.
		if(sourceActivity.needFirstRefresh(condition)) {
			condition.setRefreshed(true);
			KiteUtils.info("getRemoteObjectList needFirstRefresh");
		}
		else {
			if(this.loadTimes++ == 0) {
				condition.setRefreshed(false);
			}
			else {
				condition.setRefreshed(true);
			}
		}
		ArticleList articleList = null;
		if(condition.getType() == ListCondition.TYPE_TUIKAN) {
			articleList = DAOFactory.getTuikanDAO().getTuikanArticleList(activity.getApplicationContext(), condition);
		}
		else if(condition.getType() == ListCondition.TYPE_TOPIC) {
			articleList = DAOFactory.getTopicDAO().getArticleList(condition,(AppContext)activity.getApplicationContext());
			// A pn of 0 or less is treated as the first page. Example: pn 0 with three articles
			// marks the topic read up to the first article's time, while pn 1 marks nothing.
			if(articleList.size()>=1 && condition.getPn()<=0) {
				Article article = articleList.get(0);
				DAOFactory.getTopicDAO().markRead(condition.getId(), article.getTime());
			}

		}
		else if(condition.getType() == ListCondition.TYPE_SITE) {
			articleList = DAOFactory.getSiteDAO().getArticleList(condition,(AppContext)activity.getApplicationContext());
			// Same first-page read marking as topics, recorded through the site DAO.
			if(articleList.size()>=1 && condition.getPn()<=0) {
				Article article = articleList.get(0);
				DAOFactory.getSiteDAO().markRead(condition.getId(), article.getTime());
			}
		}
		
		else if(condition.getType() == ListCondition.TYPE_WEEKLY) {
			articleList = DAOFactory.getWeeklyDAO().getWeeklyArticleList(condition.getId(), true,(AppContext)activity.getApplicationContext());
		}
		else {
			// Unknown types return an empty ArticleList rather than null.
			articleList = new ArticleList();
		}
		return articleList;
	}

    

	
}
