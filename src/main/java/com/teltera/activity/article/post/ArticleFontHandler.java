/*
 * Lets the reader pick an article font size from a list dialog. The choice is stored in shared
 * preferences as a size from 1 to 5 and passed on to the detail activity as a WebView font size.
 * Stored sizes are 1-based, while list positions and label lookups are 0-based, so each side
 * shifts by one.
 */
package com.teltera.activity.article.post;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.R;
import com.teltera.activity.article.details.BaseArticleDetailActivity;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

public class ArticleFontHandler {

	public static void showFontSizeDialog(final BaseArticleDetailActivity context) {
		final int index = SharedPreferenceManager.getFontSize(context);
		// A stored size of 3 becomes index 2, which gives the label "中等".
		String s = "字体大小(当前是"+ getCurrentFontName(index-1)+"):";
		KiteUtils.showListDialog(context, R.array.font_sizes, s,
				new MaterialDialog.ListCallback() {
					@Override
					public void onSelection(MaterialDialog dialog,
	                		View itemView, int which, CharSequence text) {
						handle(which, context);
					}
				});
	}
	
	/**
	 * Any index outside 0-4 gets the same label as index 0.
	 */
	private static String getCurrentFontName(int index) {
		switch (index) {
		case 0:
			return "最小";
		case 1:
			return "偏小";
		case 2:
			return "中等";
		case 3:
			return "偏大";
		case 4:
			return "最大";
		default:
			return "最小";
		}
	}

	private static void handle(int index,
			BaseArticleDetailActivity context) {
		//size 取值为1-5
		int size = index+1;
		// The preference is saved before the activity is updated, so the next dialog reports the
		// new size.
		SharedPreferenceManager.setFontSize(size, context);
		context.updateFontSize(KiteUtils.getWebviewDefaultFontSize(false, size));
	}
}
