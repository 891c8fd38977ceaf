/*
 * Shows article search results as one tab of the search screen, with three buttons that filter by
 * language. A query arrives through search, is stored in the shared list condition together with
 * the chosen language, and is loaded through the base list fragment, which fetches it with
 * getRemoteObjectList. Picking a language re-styles the buttons and reloads only once a query has
 * been run. When results come back, the owning search activity is told, and the background is
 * picked from whether anything was found.
 */
package com.teltera.activity.search;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.teltera.activity.AppContext;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.article.fragment.BaseArticleListFragment;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.ThemeUtils;

public class ArticleSearchResultFragment extends
		BaseArticleListFragment implements SearchResultCallback {

	/**
	 * Fragment argument for an item position.
	 */
	public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";

	/**
	 * Language filter buttons, looked up from rootView in initView0; only one of the three is
	 * styled as selected at a time.
	 */
	private Button zhLangView;

	private Button enLangView;

	/**
	 * Row that holds the language buttons; scrolling hides it and shows it again.
	 */
	private View langLayout;

	private Button allLangView;
	
	// 0 = all, 1 = Chinese, 2 = English
	private int currentLang=ListCondition.LANG_ZH;
	
	/**
	 * Query last sent to the server; null until the first search and again after clearSearch,
	 * which lets the next search run even with the same text.
	 */
	private String lastQuery=null;


	/**
	 * Returns the fragment built with the given activity and an empty argument Bundle.
	 */
	public static ArticleSearchResultFragment newInstance(BaseActionbarActivity context) {
		ArticleSearchResultFragment f = new ArticleSearchResultFragment(context);
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
	private ArticleSearchResultFragment(BaseActionbarActivity context){
		this.condition=new ArticleListCondition();
		this.activity= context;
		this.objectList = new ArticleList();
	}
	/**
	 * Chains to the private constructor with a null activity, so activity stays null in a fragment
	 * made this way.
	 */
	public ArticleSearchResultFragment(){
		this(null);
	}


	@Override
	protected boolean forbidShowUpdateNum(){
		return true;
	}

	public void doScrollDown1() {
		if(langLayout!=null){
			langLayout.setVisibility(View.GONE);
		}
		((SearchWrapperActivity)activity).hideTab();
	}

	public void doScrollUp1() {
		if(langLayout!=null){
			langLayout.setVisibility(View.VISIBLE);
		}
		((SearchWrapperActivity)activity).showTab();
	}

	@Override
	protected void initView0(){
		// The views must be looked up before buildLangViews, which styles them for the starting
		// language.
		langLayout = rootView
		.findViewById(R.id.search_lang_layout);
		zhLangView = (Button) rootView
		.findViewById(R.id.search_lang_zh);
		enLangView = (Button) rootView
		.findViewById(R.id.search_lang_en);
		allLangView = (Button) rootView
		.findViewById(R.id.search_lang_all);
		buildLangViews(this.currentLang);
		
		
		 View.OnClickListener langListener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v==zhLangView){
						currentLang=ListCondition.LANG_ZH;
					}else if (v==enLangView){
						currentLang=ListCondition.LANG_EN;
					}else{
						currentLang=ListCondition.LANG_ALL;
					}

					buildLangViews(currentLang);
					condition.setLang(currentLang);
					if(lastQuery!=null){
						loadData(true);
					}
				}};
				
				
		this.zhLangView.setOnClickListener(langListener);
		this.enLangView.setOnClickListener(langListener);
		this.allLangView.setOnClickListener(langListener);
	}

	private void scrollToInitialPosition() {
		Activity parentActivity = getActivity();
		if (parentActivity instanceof ObservableScrollViewCallbacks) {
			Bundle args = getArguments();
			if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
				final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
				ScrollUtils.addOnGlobalLayoutListener(listView, new Runnable() {
					@Override
					public void run() {
						listView.setSelection(initialPosition);
					}
				});
			}
		}
	}

	private void buildLangViews(int lang){
		if(lang==ListCondition.LANG_ALL){
			buildLangViews(this.allLangView,zhLangView,enLangView);
		}else if(lang==ListCondition.LANG_ZH){
			buildLangViews(this.zhLangView,allLangView,enLangView);
		}else{
			buildLangViews(this.enLangView,zhLangView,allLangView);
		}
	}
	/**
	 * Styles the selected button with the core color and whitesmoke text and the other two with
	 * theme colors. When the fragment is not attached, resources come from the main activity; if
	 * that is also null the buttons are left as they are.
	 */
	private void buildLangViews(Button currentView,Button view1,Button view2){
		Resources resources;
		if(this.isAdded()){
			resources=this.getResources();
		}else{
			if(MyMainActivity2.getMainActivity2()==null){
				return;
			}
			resources=MyMainActivity2.getMainActivity2().getResources();
		}
		currentView.setBackgroundColor(resources.getColor(R.color.core_color));
		currentView.setTextColor(resources.getColor(R.color.whitesmoke));	
		
		view1.setBackgroundColor(resources.getColor(ThemeUtils.getListItemBackground()));
		view1.setTextColor(resources.getColor(ThemeUtils.getSubTitleColor()));
		
		view2.setBackgroundColor(resources.getColor(ThemeUtils.getListItemBackground()));
		view2.setTextColor(resources.getColor(ThemeUtils.getSubTitleColor()));	
	}

	@Override
	public void search(String query) {
		// Runs only for new text: searching "java" twice in a row loads once, unless clearSearch
		// came in between.
		if(lastQuery==null||(!lastQuery.equals(query))){
			lastQuery=query;
			// The query text is carried in the condition's id field, next to the current language.
			this.condition.setId(query);
			this.condition.setLang(currentLang);
			this.loadData(true);
		}
	}

	@Override
	public void clearSearch() {
		this.lastQuery=null;
		// Drops the old results both here and in the adapter, so this tab shows an empty list
		// until it searches again.
		this.objectList=null;
		if(adapter!=null){
			adapter.setObjectList(null);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void handlePostExecute0(BaseObjectList result) {
		// Lets the search activity clear the search box focus; skipped when no activity was given.
		SearchWrapperActivity searchWrapperActivity=(SearchWrapperActivity)this.activity;
		if(searchWrapperActivity!=null){
			searchWrapperActivity.afterSearch();
		}
		// A non-empty result gets the page background, and an empty one gets the list item
		// background.
		if(result.size()>0){
			this.rootView.setBackgroundResource(ThemeUtils.getCurrentBackground());
		}else{
			this.rootView.setBackgroundResource(ThemeUtils.getListItemBackground());
		}
	}

	@Override
	public BaseObjectList getRemoteObjectList(
			ListCondition condition, AppContext appContext) {
		return DAOFactory.getArticleDAO().search(condition, appContext);
	}
	
	

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	this.init();
    	// the cached layout may still be attached to a previous parent
    	ViewGroup viewParent=(ViewGroup)this.rootView.getParent();
    	if(viewParent!=null){
    		viewParent.removeView(this.rootView);
    	}
    	return this.rootView;
    }


	@Override
	public int getLayout() {
		return R.layout.article_search;
	}


}
