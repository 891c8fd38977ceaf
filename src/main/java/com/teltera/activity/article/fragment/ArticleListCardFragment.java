/*
 * Builds a card-style article list fragment whose query condition is fixed at construction from a
 * category id and a list type, leaving loading and display to the base class. The recommendation
 * category switches the query to the recommended type. A positive category marks the list as
 * filtered. Late-read lists get a cap on the result count. onCreateView reuses a single root view.
 */
package com.teltera.activity.article.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;

public class ArticleListCardFragment extends BaseArticleListFragment {
	
	/**
	 * The Bundle stays empty, so cat, type and activity reach the fragment only through the
	 * private constructor.
	 */
	public static ArticleListCardFragment newInstance(int cat,int type, BaseActionbarActivity activity) {
		ArticleListCardFragment fragment = new ArticleListCardFragment(cat,type,activity);
		Bundle b = new Bundle();
		fragment.setArguments(b);
		return fragment;
	}
	
	
	/**
	 * No-argument form that the framework can call: category 0, hot type, and the activity taken
	 * from MyMainActivity2.
	 */
	public ArticleListCardFragment() {
		this(0,ListCondition.TYPE_HOT,MyMainActivity2.getMainActivity2());
	}
	
    public int getToastViewGroupId() {
    	return R.id.content_frame;
    }
    
	private ArticleListCardFragment(int cat,int type,BaseActionbarActivity activity){
		condition = new ArticleListCondition();
		// Example: cat equal to CAT_REC skips setCid and ignores type, forcing TYPE_REC; cat 5
		// sets cid 5, marks the list filtered and keeps type; cat 0 sets cid 0 and stays
		// unfiltered.
		if(cat != ListCondition.CAT_REC) {
			condition.setCid(cat);
			if(cat>0) {
				condition.setFiltered(true);
			}
			condition.setType(type);
		}
		else {
			condition.setType(ListCondition.TYPE_REC);	
		}
		// Checked after the type is resolved, so the limit applies only when the final type is the
		// late kind.
		if(condition.isLateType()) {
			condition.setLimit(ArticleList.LATE_ARTICLE_THRESHOLD);
		}
		this.activity = activity;
		objectList = new ArticleList();
	}
	

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
	{
		init();
        // rootView can still hang on a previous parent; a view that has a parent cannot be added
        // again, so detach it first.
        ViewGroup viewParent = (ViewGroup)rootView.getParent();
        if(viewParent != null) {
        	viewParent.removeView(rootView);
        }
		return rootView;
	}
	

	@Override
	public int getLayout() {
		return R.layout.list;
	}

}
