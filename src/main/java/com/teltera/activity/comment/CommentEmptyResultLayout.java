/*
 * Empty-result layout for comment lists that ignores the caller's error tip and always shows its
 * own fixed prompt through the parent's showEmptyResult.
 */
package com.teltera.activity.comment;

import android.content.Context;
import android.view.View;

import com.teltera.activity.util.ProgressEmptyResultLayout;

public class CommentEmptyResultLayout extends ProgressEmptyResultLayout {

	public CommentEmptyResultLayout(View view, View.OnClickListener listener) {
		super(view, listener);
	}

	public boolean showEmptyResult(Context context, String errorTip ){
		return super.showEmptyResult(context, "抢个沙发吧！" );
	}
}
