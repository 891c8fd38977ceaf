/*
 * Drives paging and refresh for a list screen through a ListActivityInterface, which owns the
 * list, adapter, condition, page number and load type, while this helper keeps only the loading
 * flag, the scroll tracking and a load counter. A refresh or fill records the load type, scrolls
 * the list to the top, resets the page number to 0 and calls the interface's loadData. Paging
 * instead puts the last item's id on the condition, increments the page number and calls loadData.
 * loadObjectList fetches a page with the current condition and passes it to mergeObjectList, which
 * either replaces the list or appends the items whose ids are new.
 */
package com.teltera.activity.base2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleList;
import com.teltera.util.KiteUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Set;

public class BaseListActivityHelper {
	/**
	 * Guards clickLoadMore against overlapping page loads; it is set there and cleared only
	 * through setLoading or when starting the load throws, so the loading code must call
	 * setLoading(false) once a page arrives.
	 */
	private boolean isLoading = false;
	private Activity activity;
	protected ListActivityInterface activityInterface;
	/**
	 * Compared with the interface's load type; a load type of 0 (markUnknown) matches neither
	 * constant, so mergeObjectList appends instead of replacing.
	 */
	public static int LOAD_FILL = 1;
	public static int LOAD_REFRESH = 2;
	/**
	 * Last visible position seen by onScroll; it is compared with the next position to get the
	 * direction and with the list count to decide on loading more.
	 */
	private int lastItem;
	private AbsListView.OnScrollListener listener;
	/**
	 * 0 until a direction has been seen, then 1 for down or 2 for up.
	 */
	private int scrollWay = 0;
	/**
	 * Incremented by every showLoadingDataState call and never reset.
	 */
	private int loadingTimes = 0;// loading times

	public int getLoadingTimes() {
		return loadingTimes;
	}

	public BaseListActivityHelper(ListActivityInterface activityInterface,
			Activity activity) {
		this.activityInterface = activityInterface;
		this.activity = activity;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ListActivityInterface getActivityInterface() {
		return activityInterface;
	}

	public void setActivityInterface(ListActivityInterface activityInterface) {
		this.activityInterface = activityInterface;
	}

	/**
	 * refresh
	 */
	public void refresh(boolean isChangeState) {
		// The flag is stored on the condition here and again by markRefresh; mergeObjectList later
		// reads it to decide whether a refresh reports its updated count.
		KiteUtils.info("refresh:" + isChangeState);
		activityInterface.getCondition().setRefreshed(isChangeState);
		activityInterface.updateTitle();
		markRefresh(isChangeState);
		smoothScrollToPosition();
		onPullRefresh();
	}

	/**
	 * Same as refresh(true) but without updating the title.
	 */
	public void refresh() {
		markRefresh();
		smoothScrollToPosition();
		onPullRefresh();
	}

	public void fill() {
		markFill();
		smoothScrollToPosition();
		onPullRefresh();
	}

	/**
	 * Runs only on API 8 and newer; any error is swallowed so a failed scroll never stops the
	 * reload that follows it.
	 */
	@TargetApi(8)
	private void smoothScrollToPosition() {
		try {
			if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
				activityInterface.getListView().smoothScrollToPosition(0);
			}
		} catch (Throwable e) {
		}
	}

	public void init() {
		scrollToBottom();
	}

	public AbsListView.OnScrollListener getListViewOnScrollListener() {
		// Created once and reused, so every attach shares the same lastItem and scrollWay.
		if (listener == null) {
			listener = new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// must have a footer layout
					if (activityInterface.getListView().getFooterViewsCount() >= 1
							&& activityInterface.hasNext()) {
						// The direction hooks run before the load-more check, and both act only
						// when a footer exists and more pages remain.
						if (scrollWay == 1) {
							activityInterface.doScrollDown();
						} else if (scrollWay == 2) {
							activityInterface.doScrollUp();
						}

						// The count includes header and footer rows; with a count of 22, a
						// lastItem of 20 or 21 starts the next page.
						if (lastItem >= activityInterface.getListView()
								.getCount() - 2) {
							clickLoadMore();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// track scroll direction: 1 = down, 2 = up
					int pos = activityInterface.getListView()
							.getLastVisiblePosition();

					// Direction is set only after a position above 0 has been recorded; an
					// unchanged position keeps the previous direction.
					if (lastItem > 0) {
						if (lastItem < pos) {
							scrollWay = 1;
						} else if (lastItem > pos) {
							scrollWay = 2;
						}
					}
					lastItem = pos;
				}
			};
		}

		return listener;
	}

	/**
	 * Only attaches the shared scroll listener; it does not move the list.
	 */
	public void scrollToBottom() {
		final ListView listView = activityInterface.getListView();
		listView.setOnScrollListener(getListViewOnScrollListener());
	}

	public void showLoadedDataState() {
		activityInterface.getProgressEmptyResultLayout().showLoadedState();
		activityInterface.setRefreshing(false);
	}

	public void showLoadingDataState() {
		activityInterface.getProgressEmptyResultLayout().hideEmptyLayout();
		// On a first-page load the next-page footer is removed from the list.
		if (activityInterface.getPn() < 1
				&& activityInterface.getNextPageLayout().getLayout() != null) {
			activityInterface.getListView().removeFooterView(
					activityInterface.getNextPageLayout().getLayout());
		}

		// The full-screen progress view appears only when nothing is shown yet; otherwise the
		// swipe indicator may be used below.
		if (activityInterface.getAdapter() == null
				|| activityInterface.getAdapter().getCount() == 0) {
			activityInterface.getProgressEmptyResultLayout()
					.showProgressLayout();
		}

		loadingTimes = loadingTimes + 1;

		if (activityInterface.getPn() < 1
				&& activityInterface.getAdapter() != null && loadingTimes > 0) {
			activityInterface.setRefreshing(true);
		}
	}

	public Object getObject(int pos) {
		BaseObjectList baseObjectList = getObjectList();
		Object obj = null;
		// Returns null when there is no list or pos is past its end.
		if (baseObjectList != null && pos < baseObjectList.size()) {
			obj = baseObjectList.get(pos);
		}
		return obj;
	}

	public int getObjectListSize() {
		BaseObjectList baseObjectList = getObjectList();
		return baseObjectList != null ? baseObjectList.size() : 0;
	}

	public BaseObjectList getObjectList() {
		return activityInterface.getObjectList();
	}

	public void setObjectList(BaseObjectList baseObjectList) {
		// Unsuccessful results are ignored and the current list stays.
		if (baseObjectList.isSuccess()) {
			activityInterface.setObjectList(baseObjectList);
		}
	}

	public void doPullRefresh() {
		activityInterface.loadData();
	}

	public void setLastIdCondition(String lastId) {
		activityInterface.getCondition().setLastId(lastId);
	}

	public BaseObjectList loadObjectList() {
		BaseObjectList baseObjectList = null;
		try {
			// Copies the interface's page number into the condition so the remote request asks for
			// that page.
			activityInterface.getCondition().setPn(activityInterface.getPn());
			AppContext appContext = (AppContext) activity.getApplication();
			baseObjectList = activityInterface.getRemoteObjectList(
					activityInterface.getCondition(), appContext);

			if (baseObjectList.isSuccess()) {
				// For a later page the condition remembers the page's last item and clears the
				// first; for page 0 it remembers the head and clears the last.
				if (baseObjectList.size() > 0) {
					if (activityInterface.getCondition().getPn() > 0) {
						activityInterface.getCondition().setFirst(null);
						activityInterface.getCondition().setLast(
								baseObjectList.getLast());
					} else {
						activityInterface.getCondition().setFirst(
								baseObjectList.getHead());
						activityInterface.getCondition().setLast(null);
					}
				}
				int updatedNum = mergeObjectList(baseObjectList);
				baseObjectList.setUpdatedNum(updatedNum);

				// On the first page, a result holding several pages of data moves the page number
				// forward: size 60 with limit 20 gives 60/20-1 = 2, so the next loadMoreData asks
				// for page 3; size 20 gives 0 and nothing changes.
				if (activityInterface.getCondition().getPn() < 1) {
					int mulitipn = (baseObjectList.size() / activityInterface
							.getCondition().getLimit() - 1);
					KiteUtils.info("getRecObjectList chached data pn="
							+ mulitipn + " size=" + baseObjectList.size()
							+ " limit="
							+ activityInterface.getCondition().getLimit());
					if (mulitipn > 0) {
						activityInterface.getCondition().setPn(mulitipn);
						activityInterface.setPn(mulitipn);
					}
				}
			}

		} catch (Throwable e) {
			// Any failure, including one in the merge, is logged and reported to analytics, and
			// the caller receives ArticleList's default error list instead of an exception.
			KiteUtils.warn("getRecObjectList", e);
			MobclickAgent.reportError(activity,
					"getRecObjectList" + e.toString());
			baseObjectList = ArticleList.getDefaultErrorList();
		}

		return baseObjectList;
	}

	/**
	 * get updated number
	 */
	protected int mergeObjectList(BaseObjectList result) {
		// Returns the updated count: a new or fill load gives UPDATED_NUM_FILL; a refresh keeps
		// the result's own count only when the condition is refreshed and not filtered, otherwise
		// -1; paging appends and gives UPDATED_NUM_FILL.
		KiteUtils.info("mergeObjectList loadType="
				+ activityInterface.getLoadType() + " result size="
				+ result.size());
		int updatedNum = -1;
		ListCondition condition = activityInterface.getCondition();
		BaseObjectList objectList = getObjectList();
		if (objectList == null) {
			KiteUtils.info("objectList null");
			// The adapter is dropped because the list object it showed is being replaced.
			activityInterface.setAdapter(null);
			objectList = result;
			setObjectList(objectList);
			updatedNum = ArticleList.UPDATED_NUM_FILL;
		} else if (isRefresh() || isFill()) {
			updatedNum = result.getUpdatedNum();
			KiteUtils.info("result size=" + result.size() + " updatedNum="
					+ updatedNum);
			activityInterface.setAdapter(null);
			setObjectList(result);

			if (isFill()) {
				updatedNum = ArticleList.UPDATED_NUM_FILL;
			} else if (!condition.isRefreshed() || condition.isFiltered()) {
				updatedNum = -1;
			}
		} else {
			// Paging merge: items whose id is already present are skipped, so existing ids {a, b}
			// and a page {b, c} append only c; hasNext is then taken from the new page.
			List list = result.gets();
			Set<String> idSet = objectList.getIdSet();
			BaseObject baseObject = null;
			for (Object bo : list) {
				baseObject = (BaseObject) bo;
				if (!idSet.contains(baseObject.getId())) {
					objectList.add(baseObject);
				}
			}
			objectList.setHasNext(result.hasNext());
			updatedNum = ArticleList.UPDATED_NUM_FILL;
		}

		return updatedNum;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		try {
			int objSize = getObjectList().size();
			// A list header takes position 0, so positions run one higher than the data indexes.
			if (activityInterface.useListViewHeader()) {
				objSize = objSize + 1;
			}

			// Rows with id -1 or past the data are treated as a request for the next page when one
			// exists.
			if (id != -1 && position < objSize) {
				activityInterface.clickDetailItem(l, v, position, id);
			} else {
				// 没看到的话手动读取下一页
				if (activityInterface.getObjectList().hasNext()) {
					clickLoadMore();
				}
			}
		} catch (Throwable e) {
			KiteUtils.warn("onlistitemClick " + e);
		}
	}

	/**
	 * 点击加载更多数据
	 */
	public void clickLoadMore() {
		// A second call while a load is running returns without doing anything.
		if (isLoading) {
			KiteUtils.info("clickLoadMore isLoading");
			return;
		} else {
			isLoading = true;
		}

		try {
			activityInterface.getNextPageLayout().showLoading();
			// The last loaded item's id becomes the paging cursor; any exception while preparing
			// clears the flag so a later call can retry.
			String lastId = getObjectList().getLast().getId();
			setLastIdCondition(lastId);
			loadMoreData();
		} catch (Exception e) {
			KiteUtils.error("", e);
			isLoading = false;
		}
	}

	/**
	 * onrefresh
	 */
	private void onPullRefresh() {
		try {
			KiteUtils.info("onRefresh loadType:"
					+ activityInterface.getLoadType()
					+ "condition="
					+ activityInterface.getCondition());
			// Page 0 makes loadObjectList treat the load as a first page.
			activityInterface.setPn(0);
			doPullRefresh();
		} catch (Exception e) {
			MobclickAgent.reportError(activity, getClass().getName()
					+ e.toString());
		}
	}

	/**
	 * 加载更多
	 */
	public void loadMoreData() {
		// Incremented before loading, so page 2 leads to a request for page 3.
		activityInterface.setPn(activityInterface.getPn() + 1);
		try {
			activityInterface.loadData();
		} catch (Exception e) {
			MobclickAgent.reportError(activity, getClass().getName()
					+ e.toString());
		}
	}

	public boolean isRefresh() {
		return activityInterface.getLoadType() == LOAD_REFRESH;
	}

	public boolean isFullLoad() {
		return isFill() || isRefresh();
	}

	public boolean isFill() {
		return activityInterface.getLoadType() == LOAD_FILL;
	}

	// mark methods
	public void markRefresh() {
		markRefresh(true);
	}

	public void markRefresh(boolean isChangeState) {
		activityInterface.setLoadType(LOAD_REFRESH);
		activityInterface.getCondition().setRefreshed(isChangeState);
	}

	public void markFill() {
		activityInterface.setLoadType(LOAD_FILL);
	}

	public void markUnknown() {
		activityInterface.setLoadType(0);
	}

}
