/*
 * Search screen that adds a search box to the action bar and sends submitted queries to the result
 * tabs. A submit trims the text and, if it is not empty, has the adapter clear every tab and
 * search the current one. Moving to another tab changes the hint and re-runs the current query on
 * that tab. The search box starts expanded, and collapsing it closes the screen unless the
 * collapse follows onResume.
 */
package com.teltera.activity.search;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.teltera.activity.AppContext;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public class SearchWrapperActivity extends BaseSearchWrapperActivity2 implements
		SearchView.OnQueryTextListener {


	/**
	 * Trimmed text of the last submit; reused by changePage and by the empty layout's retry click.
	 */
	protected String currentQuery;
	private SearchView searchView;
	/**
	 * Set false in afterSearch; while it is true, a submit is refused.
	 */
	protected boolean isInSearch = false;
	private MenuItem menuItem;
	

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener(){
		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				submitQuery();
			}
			
		};
	}

	@Override
	protected boolean needSlideBack(){
		return false;
	}

	@Override
	protected boolean needMeizuTranslucentNavigation(){
		return false;
	}


	
	private String getQueryHint(int position){
		// Hint by tab index, matching the adapter order: 1 topics, 2 sites, anything else
		// articles.
		return position==1?"请输入主题名":(position==2?"请输入站点名称或者URL片段":"请输入文章标题片段");
	}
	
	private void createSearchTopicMenu(Menu menu) {
		searchView = new SearchView(this.getSupportActionBar()
				.getThemedContext());
		
		
		
		searchView
				.setQueryHint(getQueryHint(this.currentPage));
		searchView.setOnQueryTextListener(this);       
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
	           @Override
	           public void onFocusChange(View v, boolean hasFocus) {
	        	   KiteUtils.info("setOnClickListener....");
	        	   
	           }
	});

		menuItem = menu.add("");
		menuItem
				.setIcon(ThemeUtils.getActionbarSearch())
				.setActionView(searchView)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_IF_ROOM
								| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// Expanding right away shows the search box open as soon as the menu is built.
		menuItem.expandActionView();
		MenuItemCompat.setOnActionExpandListener(menuItem,
				new MenuItemCompat.OnActionExpandListener() {

					@Override
					public boolean onMenuItemActionExpand(
							MenuItem item) {
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(
							MenuItem item) {
						// a collapse caused by resuming is ignored; otherwise collapsing closes the screen
						if(isonResume){
							isonResume=false;
							return false;
						}else{
							finish0();
							return true;
						}
						
					}});
	}
	
	@Override
	protected void changePage(int page){
		// searchView is null until the options menu has been created.
		if(searchView!=null){
			searchView.setQueryHint(getQueryHint(page));
		}
		if (currentQuery != null) {
			// Sends the query to the newly selected tab, which changes currentPage before calling
			// this.
			adapter.updateFragment(currentPage,currentQuery);
		}
	}

	public void afterSearch() {
		isInSearch = false;
		// Dropping focus from the search box lets the keyboard close once results arrive.
		searchView.clearFocus(); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The search menu is added only on API levels that AppContext.isMethodsCompat accepts for
		// FROYO.
		if (AppContext.isMethodsCompat(Build.VERSION_CODES.FROYO)) {
			createSearchTopicMenu(menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if(isInSearch){
			return false;
		}else{
			// Trimmed, so a query of only spaces becomes empty and submitQuery rejects it.
			currentQuery = query.trim();
			return this.submitQuery();
		}
	}
	
	private boolean submitQuery(){
		boolean flag=true;
		this.showTab();
		// An empty query shows a toast and returns false, so the search view keeps its default
		// handling.
		if (currentQuery != null && currentQuery.length() >= 1) {
			adapter.searchFragment(currentPage,currentQuery);
		} else {
			flag=false;
			KiteUtils.showShortToast(getApplicationContext(),
					"请输入文章标题片段");
		}
		return flag;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returns false so each text change leaves the search view's default handling; searches
		// run only on submit.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// a topic or site opened from the results hands back its follow state
		getCurrentFragment().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Set in onResume and cleared by the collapse listener, which skips one collapse while it is
	 * true.
	 */
	private boolean isonResume=false;
	@Override
	public void onResume() {
		try {
			isonResume=true;
			super.onResume();
			if (menuItem != null) {
				// The search box is expanded again each time the screen resumes.
				menuItem.expandActionView();
			}
		} catch (Exception e) {
			// Errors during resume are logged and not thrown.
			KiteUtils.error("", e);
		}
	}

}
