/*
 * Supplies a pager with one article-list fragment per category id from the subclass, building them
 * once in init and keeping them in a list. The recommend category gets a card list when the user
 * is logged in and a not-logged-in fragment otherwise. updateFragment can apply a language to a
 * page's list condition, and to other pages that lack one, before asking that page to load. init
 * must run before the adapter is counted or paged, because the list is null until then.
 */
package com.teltera.activity.article;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.teltera.activity.article.fragment.ArticleListCardFragment;
import com.teltera.activity.article.fragment.BaseArticleListFragment;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.core.ListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ArticlePagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Page order follows the order of getCatIds. getItem and getFragment index this list directly.
	 */
	private List<BaseFragment> fragments = null;
	
	public ArticlePagerAdapter(FragmentManager fm){
		super(fm);
	}
	
	protected void init(BaseActionbarActivity activity, int type){
		fragments = new ArrayList<>();
		int[] catIds = getCatIds();
		
		for (int i = 0; i < catIds.length; i++) {
			int catId = catIds[i];
			if (catId == ListCondition.CAT_REC) {
				if (DAOFactory.isLogin()) {
					ArticleListCardFragment articleListFragment = ArticleListCardFragment.newInstance(catId, type, activity);
					fragments.add(articleListFragment);
				}else {
					NotLoginRecArticleFragment notLoginRecArticleListFragment = NotLoginRecArticleFragment.newInstance(activity);
					fragments.add(notLoginRecArticleListFragment);
				}
			}
			else {
				ArticleListCardFragment fragment = ArticleListCardFragment.newInstance(catId, type, activity);
				fragments.add(fragment);				
			}	
		}
		
	}
	
	protected abstract int[] getCatIds();

	public void updateFragment(int i, boolean must) {
		updateFragment(i, -1, must);
	}
	
	
	/**
	 * A negative lang leaves every condition untouched and only loads the page. For lang >= 0 the
	 * page's condition gets the language, the filtered flag, and page number 0.
	 */
	public void updateFragment(int i, int lang,boolean must) {
		KiteUtils.info("updateFragment i=" + i + " must=" + must+" lang="+lang+" i="+i);
		BaseFragment fragment = getFragment(i);				
		
		if (lang >= 0) {
			if (fragment instanceof BaseArticleListFragment) {
				BaseArticleListFragment articleListCardFragment = (BaseArticleListFragment) fragment;
				articleListCardFragment.getCondition().setLang(lang);
				articleListCardFragment.getCondition().setFiltered(true);
				articleListCardFragment.getCondition().setPn(0);
			}
			
			// With must set, every list page whose language is unset (negative) or that holds no
			// items also takes the new language, without its page number being reset. Only page i
			// is loaded here.
			if (must) {
				for(BaseFragment fragment2 : fragments){
					if (fragment2 instanceof BaseArticleListFragment) {
						BaseArticleListFragment articleListCardFragment = (BaseArticleListFragment) fragment2;
						if(articleListCardFragment.getCondition().getLang() < 0 || articleListCardFragment.getObjectListSize() ==0 ){				
							articleListCardFragment.getCondition().setLang(lang);
						}						
					}
				}
			}
		}
		
		// Pages that are not list fragments skip the condition update but are still loaded.
		fragment.loadData(must);
	}
	

	
	/**
	 * 
	 * @param i
	 * @return 返回第i个fragment
	 */
	public BaseFragment getFragment(int i) {
		return fragments.get(i);
	}
	
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are indexed by page position, so getTitles must have at least as many entries as
		// there are pages.
		return getTitles()[position];
	}

	protected abstract String[] getTitles();
	
	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
}
