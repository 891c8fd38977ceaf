/*
 * Base search screen that sets up the tab bar, a ViewPager and a SearchPagerAdapter holding one
 * result fragment per tab. The starting tab comes from the launching intent and is selected once
 * the adapter is attached. Every page change updates currentPage and hasFlipFlag, then calls the
 * changePage and propagateToolbarState hooks. Those hooks, hideTab, showTab and toolbarIsShown do
 * nothing here and are meant for subclasses to override.
 */
package com.teltera.activity.search;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public class BaseSearchWrapperActivity2 extends BaseActionbarActivity {

	
	protected SmartTabLayout slidingTabLayout;

	protected View mHeaderView;

	protected ViewPager pager;

	/**
	 * Index of the selected tab; read from the intent in onCreate and updated on each page change.
	 */
	protected int currentPage;

	protected SearchPagerAdapter adapter;


	
	@Override
	protected int getLayoutResource() {
		return R.layout.search;
	}
	
	
	@Override
	protected boolean hasFlip(){
		// Flipping is allowed only on the first tab, or before any tab is chosen.
		return currentPage<=0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTopTitle("");
		// Must be read before loadData, because setAdapter selects this page and the adapter is
		// asked to update it.
		currentPage = getIntent().getIntExtra(Constants.INTENT_POSITION, 0);

		slidingTabLayout = (SmartTabLayout) findViewById(R.id.tabs);
		mHeaderView = findViewById(R.id.header);
		pager = (ViewPager) findViewById(R.id.pager);

		this.hasFlipFlag=true;
		loadData();
	}

	
	protected void propagateToolbarState(boolean isShown) {
	}
	

	public void hideTab() {
	
	}
	
	public void showTab() {
	
	}
	
	protected BaseFragment getCurrentFragment() {
		return adapter.getFragment(currentPage);
	}


	private void setAdapter() {
		pager.setAdapter(adapter);
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setViewPager(pager);
		slidingTabLayout.setDefaultTabTextColor(getResources().getColor(ThemeUtils.getAccentColor()));	
		slidingTabLayout
				.setSelectedIndicatorColors(getResources().getColor(ThemeUtils.getAccentColor()));

		slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// currentPage is set before changePage so overrides that read it see the new tab.
				BaseSearchWrapperActivity2.this.currentPage=position;
				changePage(currentPage);
				// Mirrors hasFlip: only the first tab allows flipping.
				if(position==0){
					BaseSearchWrapperActivity2.this.hasFlipFlag=true;
				}else{
					BaseSearchWrapperActivity2.this.hasFlipFlag=false;
				}
				propagateToolbarState(toolbarIsShown());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		// Selecting the page comes last, after the listener is in place.
		pager.setCurrentItem(currentPage);

	}
	
	protected void changePage(int page){
		
	}
	

	protected boolean toolbarIsShown() {
		return true;
	}


	private void loadData() {
		try {
			showTab();
			adapter = new SearchPagerAdapter(getSupportFragmentManager(),
					BaseSearchWrapperActivity2.this);
			setAdapter();
			// Passes a null query, which the adapter ignores, so no search runs at start.
			adapter.updateFragment(currentPage,null);
		} catch (Exception e) {
			// Any failure while building the pager is logged and not thrown.
			KiteUtils.error("", e);
		}
	}
	
	

}
