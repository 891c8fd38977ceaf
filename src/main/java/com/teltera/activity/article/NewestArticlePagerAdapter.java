/*
 * Supplies the newest list's six fixed tabs: the title at index i pairs with the category id at
 * the same index in catIds.
 */
package com.teltera.activity.article;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.core.ListCondition;

public class NewestArticlePagerAdapter extends ArticlePagerAdapter {

	private final String[] titles = new String[] { "科技", "创业", "数码", "设计", "技术", "营销" };
	private final int[] catIds = new int[] { ListCondition.CAT_KEJI, ListCondition.CAT_CHUANG_YE,
			ListCondition.CAT_SHUMA, ListCondition.CAT_SHEJI, ListCondition.CAT_JISHU, ListCondition.CAT_YINGXIAO };

	public NewestArticlePagerAdapter(FragmentManager fm, Activity activity) {
		super(fm);
		// The activity passed in must be a BaseActionbarActivity for this cast.
		init((BaseActionbarActivity) activity, ListCondition.TYPE_NEWEST);
	}

	@Override
	protected String[] getTitles() {
		return titles;
	}

	@Override
	protected int[] getCatIds() {
		return catIds;
	}

}
