/*
 * List fragment base that builds its view once and hands paging to a BaseListActivityHelper,
 * acting itself as the ListActivityInterface the helper calls back. onCreateView either loads
 * data, which runs init first, or only runs init; init creates the helper, inflates the layout and
 * attaches the scroll listener once per instance. loadData then chooses a forced refresh, a first
 * refresh when the list is empty, or just a redraw of the adapter. The page number and load type
 * are stored here and are read and written by the helper.
 */
package com.teltera.activity.base2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltera.activity.R;
import com.teltera.activity.util.NextPageLayout;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.ListCondition;
import com.teltera.util.KiteUtils;

public abstract class BaseListFragment2 extends BaseListFragment implements
		ListActivityInterface {

	protected View rootView;
	protected BaseListActivityHelper activityHelper;
	// current page number
	protected int pn;
	// load data type
	protected int loadType = BaseListActivityHelper.LOAD_FILL;
	protected BaseActionbarActivity activity;
	/**
	 * Last tapped position and time for isDoubleClick; -1 means no previous tap, and onResume
	 * resets it.
	 */
	private int lastPosition = -1;
	private long lastTime = 0;

	/**
	 * Subclasses return true to load data as soon as the view is created; needFistRefreshLoad then
	 * chooses a forced refresh.
	 */
	protected boolean needLoadData() {
		return false;
	}

	protected boolean needFistRefreshLoad() {
		return false;
	}

	@Override
	public boolean returnToTop() {
		boolean returnTop = false;
		// Scrolls only when more than five items are loaded; the result tells onClickToolbar
		// whether the tap was used.
		if (getObjectListSize() > 5 && listView != null) {
			listView.smoothScrollToPosition(0);
			returnTop = true;
		}

		return returnTop;
	}

	@Override
	public boolean onClickToolbar(View layout) {
		return returnToTop();
	}

	@Override
	public boolean needShowUpdateNum() {
		return true;
	}

	@Override
	public void hidePullToRefresh() {
		if (swipeRefreshLayout != null) {
			KiteUtils.info("hidePullToRefresh");
			swipeRefreshLayout.setEnabled(false);
		}
	}

	@Override
	public void showPullToRefresh() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(true);
		}
	}

	@Override
	public boolean hasNext() {
		boolean hasNext = false;
		// A null or empty list gives false whatever its own flag says.
		if (objectList != null && objectList.size() != 0) {
			hasNext = objectList.hasNext();
		}
		return hasNext;
	}

	@Override
	public int getToastViewGroupId() {
		return R.id.content_frame;
	}

	@Override
	public void setCondition(ListCondition listCondition) {
		this.condition = listCondition;
	}

	@Override
	public void updateTitle() {
	}

	@Override
	public boolean useListViewHeader() {
		return false;
	}

	@Override
	public int getPn() {
		return pn;
	}

	@Override
	public void setPn(int pn) {
		this.pn = pn;
	}

	@Override
	public int getLoadType() {
		return loadType;
	}

	@Override
	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (needLoadData()) {
			loadData(needFistRefreshLoad());
		} else {
			init();
		}
		// the cached layout may still be attached to a previous parent
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if (vg != null) {
			vg.removeView(rootView);
		}
		return rootView;
	}

	protected ProgressEmptyResultLayout createProgressEmptyResultLayout() {
		return buildProgressEmptyResultLayout(rootView);
	}

	protected void init() {
		// rootView is set inside initView, so later calls skip the whole block and the helper is
		// built only once.
		if (rootView == null) {
			synchronized (this) {
				if (rootView == null) {
					KiteUtils.info("init fragment " + getClass());
					activityHelper = new BaseListActivityHelper(this, activity);
					initView();
					// A fragment that the system re-created gets its activity in initView.
					activityHelper.setActivity(activity);
					// Attaching the scroll listener needs the list view, so this must follow
					// initView.
					activityHelper.init();
					initView1();
				}
			}
		}
	}

	protected void initView1() {
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(true);
			}
		};
	}

	@Override
	public void loadData(boolean isRefresh) {
		init();

		KiteUtils.info("loaddata must=" + isRefresh);
		// A forced load refreshes with the refreshed flag set; an empty list refreshes with it
		// cleared, which makes a refresh merge report -1 updates; otherwise the adapter only
		// redraws.
		if (isRefresh) {
			activityHelper.refresh(true);
		} else if (objectList == null || objectList.isEmpty()) {
			activityHelper.refresh(false);
		} else if (!objectList.isEmpty() && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The condition and activity are set first because initRefreshLayout checks the condition and
	 * inflation needs the activity.
	 */
	protected synchronized View initView() {
		if (condition == null) {
			condition = createListCondition();
		}
		if (activity == null) {
			activity = (BaseActionbarActivity) getActivity();
		}
		rootView = LayoutInflater.from(activity).inflate(getLayout(), null);
		KiteUtils.ripple(rootView);
		
		// The swipe layout is looked up by R.id.list_view and the list itself by
		// android.R.id.list.
		initRefreshLayout(rootView, R.id.list_view);
		progressEmptyResultLayout = createProgressEmptyResultLayout();
		progressEmptyResultLayout.hide();
		listView = (ListView) rootView.findViewById(android.R.id.list);
		LayoutInflater lif = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is added before any setAdapter call, which older Android versions require.
		View headerView = lif.inflate(R.layout.list_header, listView, false);
		listView.addHeaderView(headerView);
		// Created without being added as a footer; the helper's scroll load-more acts only once a
		// footer is on the list.
		nextPageLayout = new NextPageLayout(activity);
		listView.setOnItemClickListener(this);
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		initView0();
		return rootView;
	}

	protected void initView0() {
	}

	protected boolean isDoubleClick(int position) {
		boolean isDoubleClick = false;
		// A tap on the same position within 3000 ms counts as a double tap; a double tap does not
		// update the time, so the window is still measured from the first tap.
		if (lastPosition == position
				&& ((System.currentTimeMillis() - lastTime) < 3000)) {
			isDoubleClick = true;
		} else {
			isDoubleClick = false;
			lastPosition = position;
			lastTime = System.currentTimeMillis();
		}
		return isDoubleClick;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// No ListView is passed on to clickDetailItem.
		clickDetailItem(null, view, position, id);
	}

	public BaseListActivityHelper getActivityHelper() {
		return activityHelper;
	}

	public void setActivityHelper(BaseListActivityHelper activityHelper) {
		this.activityHelper = activityHelper;
	}

	@Override
	public void createNewAdapter() {
		// Needs listView, so it may only run after init.
		adapter = createAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void doScrollDown() {
	}

	@Override
	public void doScrollUp() {
	}

	@Override
	public void onResume() {
		// Clears the last position so the first tap after resuming is never taken as a double tap.
		lastPosition = -1;
		super.onResume();
	}

}
