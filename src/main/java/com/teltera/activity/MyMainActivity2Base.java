/*
 * Abstract base for the main screen. onCreate finds drawer_layout, attaches a drawer toggle and
 * lets LeftMainViewHandler build the left drawer. onPostCreate and onConfigurationChanged keep the
 * toggle's indicator in step with the drawer. While the drawer is open, the title is the app name
 * and the new-menu tip is shown. On close, the subclass's lastTitle returns and the options menu
 * is rebuilt. A pause flag, set in onPause and cleared in onResume, lets other code ask whether
 * the screen is in the background.
 */
package com.teltera.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.teltera.activity.a.LeftMainViewHandler;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.util.UserTipHelper;

/**
 * The main screen's frame: toolbar, content_frame for the content fragment and the left drawer
 * with the side menu and the user header. The subclass decides what a side menu item opens.
 */
public abstract class MyMainActivity2Base extends BaseActionbarActivity {

	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected LeftMainViewHandler leftMainViewHandler;
	/**
	 * The content title, set by the subclass; it comes back, with the content's menu, when the drawer closes.
	 */
	protected String lastTitle;
	private boolean onPause;

	/**
	 * Opens what the side menu item with this id stands for, closing the drawer if asked.
	 */
	public abstract void selectItem(long itemId, boolean closeLeft);

	@Override
	protected int getLayoutResource() {
		return R.layout.main_drawer;
	}

	/**
	 * A fling must not close the main screen.
	 */
	@Override
	protected boolean hasFlip() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				setTopTitle(getString(R.string.app_name));
				UserTipHelper.showNewMenu(MyMainActivity2Base.this);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// A null lastTitle, before the subclass has set one, leaves the app name as the
				// title.
				if (lastTitle != null) {
					setTopTitle(lastTitle);
				}
				// Rebuilding the menu brings the content's menu items back after the drawer
				// closes.
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		leftMainViewHandler = new LeftMainViewHandler();
		leftMainViewHandler.buildLeftView(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState runs after the restore in onCreate, so the indicator matches whether the
		// drawer came back open or closed.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * True between onPause and the next onResume.
	 */
	public boolean isOnPause() {
		return onPause;
	}

	@Override
	public void onResume() {
		super.onResume();
		onPause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		onPause = true;
	}
}
