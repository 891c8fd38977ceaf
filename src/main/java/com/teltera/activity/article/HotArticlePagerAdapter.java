/*
 * Builds the hot list's tabs from the user's channel items, read once from the DAO and cached;
 * getTitles and getCatIds both trigger that build and return parallel arrays of names and category
 * ids at matching indexes.
 */
package com.teltera.activity.article;

import android.support.v4.app.FragmentManager;

import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.channel.ChannelItem;
import com.teltera.core.ListCondition;
import com.teltera.dao.DAOFactory;

import java.util.ArrayList;
import java.util.List;

public class HotArticlePagerAdapter extends ArticlePagerAdapter {

	private List<ChannelItem> items;

	private String[] titles;

	private int[] catIds;

	public HotArticlePagerAdapter(FragmentManager fm, BaseActionbarActivity activity) {
		super(fm);
		init(activity, ListCondition.TYPE_HOT);
	}

	/**
	 * Synchronized with an early return, so the items are read and ordered once; the login state
	 * at that first call fixes the tab order for the adapter's life.
	 */
	private synchronized void checkItems() {
		if (items != null) {
			return;
		}

		items = new ArrayList<ChannelItem>(DAOFactory.getChannelItemDAO().getMyItems());

		titles = new String[items.size()];
		catIds = new int[items.size()];

		for (int i = 0; i < items.size(); i++) {

			// Exchanges the first two entries when they match: logged out, items [REC, ALL, X]
			// give titles [ALL, REC, X]; logged in, [ALL, REC, X] give [REC, ALL, X].
			ChannelItem item = items.get(i);

			// 如果没有登录,需要把所有的放到第1页,推荐放到第2页
			if (!DAOFactory.isLogin()) {
				if (i == 0) {
					if (item.getId() == ListCondition.CAT_REC) {
						titles[1] = item.getName();
						catIds[1] = item.getId();
						continue;
					}
				} else if (i == 1) {
					if (item.getId() == ListCondition.CAT_ALL) {
						titles[0] = item.getName();
						catIds[0] = item.getId();
						continue;
					}
				}
			} else {
				// 用户登录后:推荐放在第1页, 所有放到第2页
				if (i == 0) {
					if (item.getId() == ListCondition.CAT_ALL) {
						titles[1] = item.getName();
						catIds[1] = item.getId();
						continue;
					}
				} else if (i == 1) {
					if (item.getId() == ListCondition.CAT_REC) {
						titles[0] = item.getName();
						catIds[0] = item.getId();
						continue;
					}
				}
			}

			// Every other item keeps its own index.
			titles[i] = item.getName();
			catIds[i] = item.getId();
		}
	}

	@Override
	protected String[] getTitles() {
		checkItems();
		return titles;
	}

	@Override
	protected int[] getCatIds() {
		checkItems();
		return catIds;
	}
}
