/*
 * Non-card article list fragment whose condition holds only a list type and an offline flag, with
 * loading done by the base class. It always asks for data. It uses an article-specific progress
 * and empty layout keyed by the condition type. Late-read lists get a dedicated layout, and for
 * them the constructor also caps the result count.
 */
package com.teltera.activity.article.fragment;

import android.os.Bundle;

import com.teltera.activity.R;
import com.teltera.activity.article.ArtilceProgressEmptyResultLayout;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.util.KiteUtils;

public class ArticleListFragment extends BaseArticleListFragment {
	
	public static ArticleListFragment newInstance(BaseActionbarActivity activity,int type,boolean offline) {
		ArticleListFragment fragment = new ArticleListFragment(activity,type,offline);
		Bundle b = new Bundle();
		fragment.setArguments(b);
		KiteUtils.info("ArticleListFragment type="+type);
		return fragment;
	}
	
	/**
	 * Reads condition.getType(), so the condition must already exist; both constructors create it.
	 */
	protected ProgressEmptyResultLayout createProgressEmptyResultLayout() {
		return new ArtilceProgressEmptyResultLayout(rootView,createEmptyLayoutOnClickListener(),condition.getType());
	}
	
	
	protected boolean needLoadData() {
		return true;
	}
	
	/**
	 * Default used when no arguments are given: hot type and online, with no activity assigned
	 * here.
	 */
	public ArticleListFragment() {
		condition = new ArticleListCondition();
		condition.setType(ListCondition.TYPE_HOT);
		objectList = new ArticleList();
	}
	
	/**
	 * Returning false drops the logged-in hot-list case from the base needFistRefreshLoad.
	 */
	protected boolean isCard() {
		return false;
	}
	
	
	private ArticleListFragment(BaseActionbarActivity activity,int type,boolean offline){
		condition = new ArticleListCondition();
		condition.setType(type);
		condition.setOffline(offline);
		if(condition.isLateType()) {
			condition.setLimit(ArticleList.LATE_ARTICLE_THRESHOLD);
		}
		this.activity = activity;
		objectList = new ArticleList();
	}
	
	@Override
	public int getLayout() {
		// The layout depends on the condition, so it must be set before the view is inflated.
		return condition.isLateType() ? R.layout.article_late_list:R.layout.list;
	}

    

	
}
