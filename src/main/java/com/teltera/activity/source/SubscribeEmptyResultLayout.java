/*
 * Empty-result layout that always shows a fixed "go subscribe!" prompt and ignores the message it
 * is given.
 */
package com.teltera.activity.source;

import android.content.Context;
import android.view.View;

import com.teltera.activity.util.ProgressEmptyResultLayout;

public class SubscribeEmptyResultLayout extends
		ProgressEmptyResultLayout {

	public SubscribeEmptyResultLayout(View layoutView, View.OnClickListener listener) {
		super(layoutView, listener);
	}

	@Override
	public boolean showEmptyResult(Context context, String msg){
		return super.showEmptyResult(context, "快去订阅吧！");
	}
}
