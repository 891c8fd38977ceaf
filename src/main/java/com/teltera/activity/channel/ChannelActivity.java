/*
 * Activity that loads two lists of channels from the channel DAO, shows them in two grids and
 * moves an item between the lists on each tap. Every move sets hasChanged and rebuilds both grid
 * adapters from the lists' names. The save menu item calls submit, which numbers my channels by
 * their position, saves them through the DAO and restarts the main activity. Without any change,
 * submit only closes the screen.
 */
package com.teltera.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.ListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the channels (tabs) of the hot-article screen. A tap moves a channel between "my" and the
 * other channels; 推荐 and 热门 stay, because HotArticlePagerAdapter puts them on the first two
 * tabs. Saving restarts the main screen so that its tabs are built from the saved list.
 */
public class ChannelActivity extends BaseActionbarActivity {

	private List<ChannelItem> myItems;
	private List<ChannelItem> otherItems;
	private GridView myGridView;
	private GridView otherGridView;
	private boolean hasChanged = false;

	@Override
	protected int getLayoutResource() {
		return R.layout.channel;
	}

	@Override
	protected boolean needSlideBack() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("频道管理");
		// Wrapping the DAO results in new ArrayLists means the removes and adds below never touch
		// the lists the DAO returned.
		myItems = new ArrayList<ChannelItem>(DAOFactory.getChannelItemDAO().getMyItems());
		otherItems = new ArrayList<ChannelItem>(DAOFactory.getChannelItemDAO().getOtherItems());
		myGridView = (GridView) findViewById(R.id.channel_my);
		otherGridView = (GridView) findViewById(R.id.channel_other);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChannelItem item = myItems.get(position);
				// A tap on a fixed channel only shows a toast, and the channel stays in myItems.
				if (item.getId() == ListCondition.CAT_REC || item.getId() == ListCondition.CAT_ALL) {
					KiteUtils.showShortToast(ChannelActivity.this, "推荐和热门频道不能移除");
				} else {
					// A moved item is appended at the end of the other list, and a tap there
					// appends it at the end of mine, so a channel moved back lands last.
					otherItems.add(myItems.remove(position));
					hasChanged = true;
					updateGrids();
				}
			}
		});
		otherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				myItems.add(otherItems.remove(position));
				hasChanged = true;
				updateGrids();
			}
		});
		updateGrids();
	}

	/**
	 * Fresh adapters are built on every change. Names are added in list order, so a grid position
	 * in the click handlers is the same index in its list.
	 */
	private void updateGrids() {
		myGridView.setAdapter(new ArrayAdapter<String>(this, R.layout.channel_item, getNames(myItems)));
		otherGridView.setAdapter(new ArrayAdapter<String>(this, R.layout.channel_item, getNames(otherItems)));
	}

	private List<String> getNames(List<ChannelItem> items) {
		List<String> names = new ArrayList<String>();
		for (ChannelItem item : items) {
			names.add(item.getName());
		}
		return names;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The save item reuses the article-filter id, and onOptionsItemSelected keys on that id to
		// call submit.
		MenuItem menuitem = menu.add(Menu.FIRST, RightMenuBase.ID_ARTICLE_FILTER, 1, "");
		menuitem.setIcon(ThemeUtils.getActionbarSave());
		menuitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isBackFinished(item) && item.getItemId() == RightMenuBase.ID_ARTICLE_FILTER) {
			submit();
		}
		return true;
	}

	/**
	 * Saves my channels in their shown order, then starts the main screen again (as the night-mode
	 * switch does) so that the hot-article tabs follow. Without changes it only closes.
	 */
	private void submit() {
		if (!hasChanged) {
			finish0();
			return;
		}
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		for (int i = 0; i < myItems.size(); i++) {
			ChannelItem item = myItems.get(i);
			// orderId is the 1-based shown position, so three channels get 1, 2 and 3. selected is
			// always 0, while id, name and type are kept.
			list.add(new ChannelItem(item.getId(), item.getName(), i + 1, 0, item.getType()));
		}
		DAOFactory.getChannelItemDAO().save(list);
		KiteUtils.info("ChannelActivity saved " + list.size() + " channels");

		Intent intent = new Intent(this, KiteUtils.getMainActivityClass());
		// With CLEAR_TOP, activities above an existing main screen in the task are closed, so the
		// main screen is reached again with the saved list.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		KiteUtils.startActivity(intent, this);
		finish();
	}
}
