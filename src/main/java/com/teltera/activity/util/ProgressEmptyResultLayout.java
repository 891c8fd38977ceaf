/*
 * Finds the progress and empty-result views of a screen once, then switches them by the caller's
 * item count. With no items shown, loading uses the progress view and a result uses the empty
 * text. With items shown, loading uses the swipe spinner if one was set, and a result becomes a
 * toast. Any of the views may be missing, so every visibility change goes through a helper that
 * skips null views.
 */
package com.teltera.activity.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.util.KiteUtils;

/**
 * Loading, empty and error states of a screen or a page, shown with the progress_layout and
 * empty_result_text views of layout/progress_empty_result (included in the screen's layout). A
 * screen without those views gets toasts instead. A tap on the empty or error text runs the
 * listener, which reloads.
 */
public class ProgressEmptyResultLayout {
	private View progressLayout;
	private TextView emptyResultView;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Items already shown; with any, the next empty or error result is a toast that leaves them in
	 * place.
	 */
	private int listItemCount;

	public ProgressEmptyResultLayout(View rootView, View.OnClickListener listener) {
		// A null root leaves every view null, so state changes do nothing and results fall back to
		// toasts.
		if (rootView != null) {
			init(rootView.findViewById(R.id.progress_layout),
					rootView.findViewById(R.id.empty_result_text), listener);
		}
	}

	public ProgressEmptyResultLayout(Activity activity, View.OnClickListener listener) {
		init(activity.findViewById(R.id.progress_layout),
				activity.findViewById(R.id.empty_result_text), listener);
	}

	private void init(View progressLayout, View emptyResultView, View.OnClickListener listener) {
		this.progressLayout = progressLayout;
		this.emptyResultView = (TextView) emptyResultView;
		if (this.emptyResultView != null && listener != null) {
			this.emptyResultView.setOnClickListener(listener);
		}
	}

	public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	public void setListItemCount(int listItemCount) {
		this.listItemCount = listItemCount;
	}

	/**
	 * The progress view on an empty screen, the refresh spinner over items already shown.
	 */
	public void showLoadingState() {
		hideEmptyLayout();
		// For example, a count of 0 shows the progress view. A count of 5 keeps the list and turns
		// on the refresh spinner, or does nothing when no spinner was set.
		if (listItemCount < 1) {
			showProgressLayout();
		} else if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(true);
		}
	}

	public void showProgressLayout() {
		hideEmptyLayout();
		setVisibility(progressLayout, View.VISIBLE);
	}

	public void showLoadedState() {
		// The progress view and the spinner are both cleared, whichever one showLoadingState used.
		setVisibility(progressLayout, View.GONE);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	public void hideEmptyLayout() {
		setVisibility(emptyResultView, View.GONE);
	}

	public void hide() {
		setVisibility(progressLayout, View.GONE);
		hideEmptyLayout();
	}

	/**
	 * Returns true when the empty layout shows the tip, false when it went to a toast.
	 */
	public boolean showEmptyResult(Context context, String tip) {
		return showResult(context, tip);
	}

	public void showErrorResult(Context context, String tip) {
		showResult(context, tip);
	}

	private boolean showResult(Context context, String tip) {
		setVisibility(progressLayout, View.GONE);
		boolean shown = false;
		// For example, with 5 items shown the tip is a toast and the list stays. With 0 items and
		// the text view present, the tip fills the empty text.
		if (listItemCount > 0 || emptyResultView == null) {
			KiteUtils.showShortToast(context, tip);
		} else {
			emptyResultView.setText(tip);
			emptyResultView.setVisibility(View.VISIBLE);
			shown = true;
		}
		// The count is given again before each result.
		listItemCount = 0;
		return shown;
	}

	private static void setVisibility(View view, int visibility) {
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
