/*
 * Empty-result layout built from an activity that ignores the caller's error tip and always shows
 * its own fixed "no comments" message through the parent method.
 */
package com.teltera.activity.comment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.teltera.activity.util.ProgressEmptyResultLayout;

public class CommentProgressEmptyResultLayout extends ProgressEmptyResultLayout {

	public CommentProgressEmptyResultLayout(Activity activity, View.OnClickListener listener) {
		super(activity, listener);
	}

	public boolean showEmptyResult(Context context, String errorTip ){
		return super.showEmptyResult(context, "暂无评论" );
	}
}
