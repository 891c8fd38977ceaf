/*
 * Replaces the empty-result tip with a fixed message chosen by list type. To-read and favourite
 * lists get their own text, all other types get a generic one, and the tip passed in is ignored.
 */
package com.teltera.activity.article;

import android.content.Context;
import android.view.View;

import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.ListCondition;

public class ArtilceProgressEmptyResultLayout extends ProgressEmptyResultLayout {
	
	/**
	 * Set once at construction and compared against ListCondition type constants.
	 */
	private int type;

	public ArtilceProgressEmptyResultLayout(View view,View.OnClickListener listener, int type) {
		super(view, listener);
		this.type = type;
	}
	
	@Override
	public boolean showEmptyResult(Context context, String tip) {
		if (type == ListCondition.TYPE_LATE) {
			return super.showEmptyResult(context, "无待读文章");
		}

		if (type == ListCondition.TYPE_LIKE) {
			return super.showEmptyResult(context, "还没有收藏文章哦~~");
		}
		return super.showEmptyResult(context, "尚无内容");
	}

}
