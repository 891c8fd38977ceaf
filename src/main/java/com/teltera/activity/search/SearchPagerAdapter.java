/*
 * Pager adapter for the search screen, with three result fragments in a fixed order: articles,
 * topics, sites. Tab titles are indexed by the same positions. searchFragment clears every tab's
 * results before searching the current one, while updateFragment searches a single tab without
 * clearing. Both are no-ops for a null query.
 */
package com.teltera.activity.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Titles by position; the order must match the fragments added in init.
	 */
	private final String[] titles=new String[]{"文章","主题","站点" };
	
	/**
	 * Built once and returned by getItem. After a re-creation the pager shows the fragments that
	 * the fragment manager restored instead, and instantiateItem puts those in their place.
	 */
	private List<BaseFragment> fragments = null;

	public SearchPagerAdapter(FragmentManager fm,
			BaseActionbarActivity activity) {

		super(fm);
		this.init(activity);
	}

	protected void init(BaseActionbarActivity activity) {
		fragments = new ArrayList<BaseFragment>();
		fragments.add(ArticleSearchResultFragment.newInstance(activity));
		fragments.add(TopicSearchResultFragment.newInstance(activity));	
		fragments.add(SiteSearchResultFragment.newInstance(activity));	


		
	}

	/**
	 * Used on page change: searches tab i, and that fragment skips the call if it already holds
	 * this query.
	 */
	public void updateFragment(int i,String query) {
		if(query!=null){
			KiteUtils.info("updateFragment i="+i+" query="+query+" i="+i);
			SearchResultCallback fragment = getSearchResultCallback(i);
			fragment.search(query);
		}
		
	}
	
	public void searchFragment(int j,String query) {
		if(query!=null){
			// Clearing every tab first means tabs the user has not opened yet drop old results and
			// search the new query once changePage reaches them.
			for (int i = 0; i < fragments.size(); i++) {
				SearchResultCallback fragment = getSearchResultCallback(i);
				fragment.clearSearch();
			}
			KiteUtils.info("searchFragment i="+j+" query="+query+" i="+j);
			SearchResultCallback fragment = getSearchResultCallback(j);
			fragment.search(query);
		}
		
		
		
	}

	public SearchResultCallback getSearchResultCallback(int i) {
		// Every fragment added in init implements SearchResultCallback, so the cast holds for
		// positions 0 to 2.
		return ((SearchResultCallback)fragments.get(i));
	}

	public BaseFragment getFragment(int i) {
		return fragments.get(i);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {

		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Stores the fragment the pager really uses, which may be a restored one, so later calls
		// reach the instance on screen.
		BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
		fragments.set(position, fragment);
		return fragment;
	}

}
