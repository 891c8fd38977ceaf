/*
 * Shows a single article list in an action-bar activity with slide-back, taking the list type and
 * offline mode from the launching intent and titling the screen by type.
 */
package com.teltera.activity.article;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltera.activity.article.fragment.ArticleListFragment;
import com.teltera.activity.base2.BaseFragmentActionbarActivity;
import com.teltera.core.ListCondition;
import com.teltera.util.Constants;

/**
 * 
 * 功能 : 1.显示文章列表
 *
 */

public class ArticleListActivity2 extends BaseFragmentActionbarActivity{

	private int type;
	private boolean isOffline;
	
	@Override
	protected Fragment createFragment() {
		return ArticleListFragment.newInstance(this, type, isOffline);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Type and offline flag are read before super.onCreate, so they are already set if the
		// base class calls createFragment during it. A type of -1 means the intent had no type
		// extra.
		type = getIntent().getIntExtra(Constants.INTENT_TYPE, -1);
		
		// Offline mode depends only on whether the extra is present, not on its value.
		if (getIntent().hasExtra(Constants.INTENT_OFFLINE)) {
			isOffline = true;
		}
		
		super.onCreate(savedInstanceState);
		setTopTitle(getTitle(type));
	}

	@Override
	protected boolean needSlideBack() {
		return true;
	}

	@Override
	protected boolean hasFlip() {
		// Flipping is turned off only for the to-read list.
		return type != ListCondition.TYPE_LATE;
	}

	/**
	 * Any unknown type, including the default -1, gives an empty title.
	 */
	private String getTitle(int type){
    	return type == ListCondition.TYPE_REC ? 
				"推荐文章": type == ListCondition.TYPE_HOT ? 
				"热门文章":type == ListCondition.TYPE_LATE ?
				"我的待读" : type == ListCondition.TYPE_LIKE ?
						"我的收藏" : "";
	}
}
