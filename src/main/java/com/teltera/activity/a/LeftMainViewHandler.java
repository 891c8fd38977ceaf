/*
 * Builds the left drawer once from the main activity and keeps it in step with the selected
 * section. buildLeftView finds the drawer view, fills its list with the items from
 * SideNavigationItemLoader2, wires row clicks to the activity's selectItem and sets up the login
 * bar and user profile. As the SideNavigationItemChecker for its adapter, it holds checkedId, and
 * setCheckedId makes the list redraw so the highlighted row follows it.
 */
package com.teltera.activity.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltera.activity.MyMainActivity2Base;
import com.teltera.activity.R;
import com.teltera.activity.home.NewHomeActivity;
import com.teltera.activity.util.MainUserProfileLoader;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

import java.util.List;

public class LeftMainViewHandler implements SideNavigationItemChecker {

	public View getView() {
		return leftView;
	}

	/**
	 * Only the first call does any work, because leftView stays set afterwards and a later
	 * activity passed in is ignored.
	 */
	public void buildLeftView(MyMainActivity2Base myMain) {
		if (leftView == null) {
			this.activity = myMain;
			leftView = myMain.findViewById(R.id.left_drawer);
			init(myMain);
		}
	}

	public void rebuildProfile() {
		// Any exception is discarded, including the one raised when this runs before buildLeftView
		// has created the loader.
		try {
			userProfileLoader.loadProfile(leftView, activity);
		} catch (Exception e) {
		}
	}

	private void init(Activity activity) {
		final Context mContext = activity.getApplicationContext();
		leftListView = (ListView) leftView
				.findViewById(R.id.listview_left_menu);
		List<SideNavigationItem> ls = SideNavigationItemLoader2.load(mContext,
				leftView, R.menu.menu_main_frame);
		// An empty load keeps the list that an earlier instance stored in the static field;
		// otherwise the fresh list replaces it.
		if (ls.isEmpty() && menuItems != null) {
			// keep the cached menu items
		} else {
			menuItems = ls;
		}
		// Passing this as the checker lets the adapter compare each row's item id against
		// checkedId.
		LeftAdapter = new SideNavigationAdapter(mContext, menuItems, this);
		leftListView.setAdapter(LeftAdapter);
		leftListView.setOnItemClickListener(new MyOnItemClickListener());

		userLoginLayout = leftView.findViewById(R.id.left_login_bar);

		if (userLoginLayout != null) {
			userLoginLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, NewHomeActivity.class);
					KiteUtils.startActivity(intent, activity);
				}
			});
			if (ThemeUtils.isNightMode()) {
				userLoginLayout.setBackgroundColor(userLoginLayout
						.getResources().getColor(R.color.left_drawer_bg_night));
			} else {
				userLoginLayout
						.setBackgroundResource(R.color.left_drawer_bg);
			}
		}

		userProfileLoader = new MainUserProfileLoader();
		userProfileLoader.loadProfile(leftView, activity);
	}

	public long getCheckedId() {
		return checkedId;
	}

	public void setCheckedId(long checkedId) {
		this.checkedId = checkedId;
		// notifyDataSetChanged makes the list call getView again, and getView repaints each row's
		// checked or unchecked look.
		if (LeftAdapter != null) {
			LeftAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The row id given here comes from the adapter's getItemId, which is the item's menu id, for
	 * example R.id.site.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 选择时转为当前分类
			activity.selectItem(id, true);
		}
	}

	// 左侧边栏 控件
	private ListView leftListView = null;
	private SideNavigationAdapter LeftAdapter = null;

	private long checkedId;

	private MyMainActivity2Base activity = null;
	private View leftView = null;

	private View userLoginLayout = null;
	private MainUserProfileLoader userProfileLoader;

	/**
	 * The field is static, so the list is shared by every handler instance and outlives any one
	 * activity.
	 */
	private static List<SideNavigationItem> menuItems = null;
}
