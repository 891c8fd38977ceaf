/*
 * Inflates the next_page view once, with no parent, so callers attach getLayout() themselves. The
 * three show methods then switch the progress indicator and the text as paging goes on.
 */
package com.teltera.activity.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltera.activity.R;

/**
 * The footer of a paged list: "loading", "load more", or a blank end that keeps the last rows
 * clear of a SmartBar.
 */
public class NextPageLayout {
	private final View layout;
	private final View progressView;
	private final TextView textView;

	public NextPageLayout(Activity activity) {
		layout = LayoutInflater.from(activity).inflate(R.layout.next_page, null);
		progressView = layout.findViewById(R.id.next_page_progress);
		textView = (TextView) layout.findViewById(R.id.next_page_text);
	}

	public View getLayout() {
		return layout;
	}

	public void showLoading() {
		progressView.setVisibility(View.VISIBLE);
		textView.setText("加载中...");
	}

	public void showMore() {
		progressView.setVisibility(View.GONE);
		textView.setText("点击加载更多");
	}

	/**
	 * blank leaves the footer empty; otherwise it says that the list has no more items.
	 */
	public void showBlankMore(boolean blank) {
		progressView.setVisibility(View.GONE);
		// Both end forms hide the spinner; a blank end sets an empty string instead of the no-more
		// text.
		textView.setText(blank ? "" : "没有更多了");
	}
}
