/*
 * Activity that hides the category list, loads all hot topic categories through
 * AsyncRequestHandler, and on success fills the left list and shows the first category. Picking a
 * category marks it selected in catList, refreshes the left adapter and replaces content_frame
 * with a TopicListCardFragment for the matching entry of categoryList. A failed load shows the
 * error tip in the empty layout, whose tap runs loadData again. The search item opens the search
 * screen with position 1 in its intent.
 */
package com.teltera.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltera.activity.AppContext;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.search.SearchWrapperActivity;
import com.teltera.activity.site.HotSiteCatListAdapter;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicListCategoryList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.ThemeUtils;

/**
 * Hot topics by category, as HotSiteActivity shows sites: the categories on the left, the topics of
 * the chosen one with their follow toggles on the right (TopicListCardFragment).
 */
public class HotTopicActivity extends BaseActionbarActivity {

	private ListView leftListView;
	private TopicListCategoryList categoryList;
	private SourceList catList;
	private HotSiteCatListAdapter leftAdapter;

	protected int getLayoutResource() {
		return R.layout.topic_hot;
	}

	protected boolean needSlideBack() {
		return true;
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		};
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("订阅主题");
		leftListView = (ListView) findViewById(R.id.left_menu);
		// The list stays hidden until data arrives, so no empty category column shows during
		// loading or after a failure.
		leftListView.setVisibility(View.GONE);
		loadData();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, RightMenuBase.ID_SEARCH, Menu.FIRST, "").setIcon(ThemeUtils.getActionbarSearch()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isBackFinished(item) && item.getItemId() == RightMenuBase.ID_SEARCH) {
			Intent intent = new Intent(this, SearchWrapperActivity.class);
			intent.putExtra(Constants.INTENT_POSITION, 1);
			startActivity(intent);
		}
		return true;
	}

	private void loadData() {
		AsyncCallBack callback = new AsyncCallBack() {

			@Override
			public Object request() {
				return DAOFactory.getTopicDAO().getAllHotTopics((AppContext) getApplicationContext());
			}

			@Override
			public void callback(Object object) {
				TopicListCategoryList list = (TopicListCategoryList) object;
				// categoryList and catList both come from the same result. showCategory relies on
				// index i of the left list matching entry i of categoryList.
				if (list.isSuccess()) {
					categoryList = list;
					catList = list.getNaviList();
					leftAdapter = new HotSiteCatListAdapter(HotTopicActivity.this, catList, R.layout.site_hot_cat_item);
					leftListView.setAdapter(leftAdapter);
					leftListView.setVisibility(View.VISIBLE);
					findViewById(R.id.sep).setVisibility(View.VISIBLE);
					leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Positions at or beyond catList.size() are ignored.
							if (position < catList.size()) {
								showCategory(position);
							}
						}
					});
					// An empty category list leaves content_frame without a fragment.
					if (catList.size() > 0) {
						showCategory(0);
					}
				} else {
					progressEmptyResultLayout.showEmptyResult(HotTopicActivity.this, list.getErrorTip());
				}
			}
		};
		AsyncRequestHandler handler = new AsyncRequestHandler(getApplicationContext(), callback, progressEmptyResultLayout);
		handler.handle();
	}

	private void showCategory(int position) {
		// The selection is stored in catList itself, so notifyDataSetChanged redraws the left rows
		// with the new mark.
		catList.updateSelected(position);
		leftAdapter.notifyDataSetChanged();
		// replace drops the previous category's fragment before adding the new one.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, TopicListCardFragment.newInstance(categoryList.get(position))).commit();
	}
}
