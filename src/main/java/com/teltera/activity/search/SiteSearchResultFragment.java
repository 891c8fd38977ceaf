/*
 * Site search tab: it reuses the shared source search list, searches with the site DAO and opens
 * the site article list for a tapped result.
 */
package com.teltera.activity.search;

import android.os.Bundle;

import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.site.SiteArticleListActivity;
import com.teltera.core.ListCondition;
import com.teltera.core.site.SiteListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SourceDAO;

public class SiteSearchResultFragment extends BaseSourceSearchResultFragment
		implements SearchResultCallback {

	/**
	 * Returns a fragment tied to the given activity with an empty argument Bundle.
	 */
	public static SiteSearchResultFragment newInstance(BaseActionbarActivity context) {
		SiteSearchResultFragment f = new SiteSearchResultFragment(context);
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	/**
	 * No-argument constructor, as Android needs for fragment re-creation; through the base class,
	 * activity is null in a fragment made this way.
	 */
	public SiteSearchResultFragment() {
	}

	private SiteSearchResultFragment(BaseActionbarActivity context) {
		super(context);
	}

	@Override
	public ListCondition createListCondition(){
		// Supplies the condition that holds the query, set while the base constructor runs.
		return new SiteListCondition();
	}

	@Override
	protected SourceDAO getSourceDAO(){
		return DAOFactory.getSiteDAO();
	}

	@Override
	protected Class getDetailClass(){
		return SiteArticleListActivity.class;
	}

}
