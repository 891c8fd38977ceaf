/*
 * Hosts a tabbed article list: a SmartTabLayout over a ViewPager, whose adapter is hot or newest
 * according to the list condition's type. newInstance stores the type both in the condition and in
 * the arguments, so a fragment rebuilt through the no-argument constructor restores it in
 * loadData(). onCreateView builds the view once, then loadData() creates the adapter and
 * setAdapter() wires pager and tabs together. currentPage, kept current by the page listener, is
 * the page that updateLang and onClickToolbar are routed to.
 */
package com.teltera.activity.article;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public class HotArticleFragment extends BaseFragment {

	protected SmartTabLayout slidingTabLayout;

	private View mView;

	/**
	 * Set in init to the fragment that last built its view; getHotInstance returns null until
	 * then.
	 */
	private static HotArticleFragment hotInstance;

	public static HotArticleFragment getHotInstance() {
		return hotInstance;
	}

	private ViewPager pager;

	@Override
	public void loadData(boolean must) {

	}

	private ArticlePagerAdapter adapter;

	private ListCondition condition;

	/**
	 * Index of the selected tab, 0 at first and updated by onPageSelected; adapter calls use it as
	 * the page to refresh.
	 */
	public int currentPage;

	public static HotArticleFragment newInstance(Activity context, int type) {
		HotArticleFragment f = new HotArticleFragment(context, type);

		Bundle b = new Bundle();
		b.putInt(Constants.INTENT_TYPE, type);
		f.setArguments(b);

		return f;
	}

	private HotArticleFragment(Activity context, int type) {
		this.activity = context;

		condition = new ArticleListCondition();
		condition.setType(type);
	}

	public HotArticleFragment() {

	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return null;
	}

	private View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A second onCreateView returns the cached view without building a new adapter.
		if (this.mView != null) {
			return mView;
		}
		mView = inflater.inflate(R.layout.article_hot_list, container, false);

		slidingTabLayout = (SmartTabLayout) mView.findViewById(R.id.tabs);
		pager = (ViewPager) mView.findViewById(R.id.pager);

		hotInstance = this;
		loadData();

		return mView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return init(inflater, container, savedInstanceState);
	}

	private void loadData() {
		try {
			// A fragment that the system re-creates has only its arguments: the type comes from them.
			if (condition == null && getArguments() != null) {
				condition = new ArticleListCondition();
				condition.setType(getArguments().getInt(Constants.INTENT_TYPE));
			}
			if (condition != null) {

				// TYPE_HOT needs the activity to be a BaseActionbarActivity for the cast; any
				// other type gets the newest adapter.
				if (condition.getType() == ListCondition.TYPE_HOT) {
					adapter = new HotArticlePagerAdapter(getChildFragmentManager(),
							(BaseActionbarActivity) activity);
				} else {
					adapter = new NewestArticlePagerAdapter(getChildFragmentManager(), activity);
				}
				setAdapter();

				// Refreshes the page at currentPage right away, since onPageSelected fires only
				// when the selection changes.
				adapter.updateFragment(currentPage, false);
			}
		} catch (Exception e) {
			KiteUtils.error("", e);
		}
	}

	public void updateLang(int lang) {
		adapter.updateFragment(currentPage, lang, true);
	}

	@Override
	public boolean onClickToolbar(View view) {
		// Passes the toolbar click to the current page if it is a BaseFragment; otherwise reports
		// it as unhandled.
		Fragment fragment = adapter.getItem(currentPage);
		if (fragment instanceof BaseFragment) {
			return ((BaseFragment) fragment).onClickToolbar(view);
		}
		return false;
	}

	private void setAdapter() {
		// The pager gets its adapter before setViewPager, which builds the tabs from that adapter.
		pager.setAdapter(adapter);
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setViewPager(pager);
		slidingTabLayout.setDefaultTabTextColor(getResources().getColor(ThemeUtils.getAccentColor()));
		slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(ThemeUtils.getAccentColor()));

		// Registered on the tab layout, which forwards pager events, so a selection change updates
		// currentPage and refreshes the new page.
		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				adapter.updateFragment(currentPage, false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
}
