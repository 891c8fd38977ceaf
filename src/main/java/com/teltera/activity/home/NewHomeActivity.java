/*
 * Personal home screen with a header that opens the profile editor or the login screen, and three
 * rows that open the late, liked and kan lists. Login state from DAOFactory.isLogin() decides the
 * menu, where the header leads and which kan list opens. The static changedUserInfo flag is set by
 * other screens after a profile change. While the flag is set, initUserInfo loads the picture with
 * loadRemoteProfile instead of loadProfileImage; onResume then refills the header and clears the
 * flag.
 */
package com.teltera.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.activity.article.ArticleListActivity2;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.kan.MyKanListActivity;
import com.teltera.activity.kan.NotLoginKanListActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.user.SocialLoginActivity;
import com.teltera.core.ListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public class NewHomeActivity extends BaseActionbarActivity implements
		View.OnClickListener {

	private View lateLayout;
	private View favLayout;
	private View kanLayout;

	/**
	 * Static so other screens can mark the header stale without a reference to this activity; the
	 * value outlives any single instance.
	 */
	private static boolean changedUserInfo = false;

	public static boolean isChangedUserInfo() {
		return changedUserInfo;
	}

	public static void setChangedUserInfo(boolean changedUserInfo) {
		NewHomeActivity.changedUserInfo = changedUserInfo;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.my_home_new;
	}

	@Override
	protected boolean needSlideBack() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("我的推酷");
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The action item is only added when logged in, so a logged-out user sees no extra button.
		if (DAOFactory.isLogin()) {
			MenuItem subMenu1Item = menu.add(Menu.FIRST,
					RightMenuBase.ID_ARTICLE_FILTER, 1, "");
			subMenu1Item.setIcon(ThemeUtils.getActionbarLogout());
			subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item that isBackFinished does not consume lands here: logged out it opens login,
		// logged in it logs out. True is returned in every case, so the base class never sees the
		// event.
		if (!isBackFinished(item)) {
			if (!DAOFactory.isLogin()) {
				Intent intent = new Intent(NewHomeActivity.this,
						SocialLoginActivity.class);
				KiteUtils.startActivity(intent, NewHomeActivity.this);
			} else {
				KiteUtils.doLogout(this);
			}
		}
		return true;
	}

	private void initView() {
		View headLayout = findViewById(R.id.my_head);
		headLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (DAOFactory.isLogin()) {
					Intent intent = new Intent(NewHomeActivity.this,
							UserInfoActivity.class);
					KiteUtils.startActivity(intent, NewHomeActivity.this);
				} else {
					Intent intent = new Intent(NewHomeActivity.this,
							SocialLoginActivity.class);
					KiteUtils.startActivity(intent, NewHomeActivity.this);
				}
			}
		});
		// The header is filled before the rows are wired, and it stays unfilled when logged out.
		initUserInfo();
		lateLayout = findViewById(R.id.my_late);
		lateLayout.setOnClickListener(this);
		favLayout = findViewById(R.id.my_cang);
		favLayout.setOnClickListener(this);
		kanLayout = findViewById(R.id.my_kan);
		kanLayout.setOnClickListener(this);
	}

	private void initUserInfo() {
		if (DAOFactory.isLogin()) {
			ImageView proImage = (ImageView) findViewById(R.id.user_proimg);
			// While the flag is set the picture goes through loadRemoteProfile; otherwise
			// loadProfileImage is used.
			if (changedUserInfo) {
				KiteUtils.loadRemoteProfile(proImage);
			} else {
				KiteUtils.loadProfileImage(proImage);
			}
			TextView nameView = (TextView) findViewById(R.id.user_name);
			nameView.setText(DAOFactory.getUserName());
		}
	}

	public void onClick(View v) {
		// One listener serves all three rows, told apart by identity against the stored views. The
		// two article rows differ only in the list type extra.
		Intent intent = new Intent();
		if (lateLayout == v) {
			intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_LATE);
			intent.setClass(getApplicationContext(), ArticleListActivity2.class);
			KiteUtils.startActivity(intent, this);
		} else if (favLayout == v) {
			intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_LIKE);
			intent.setClass(getApplicationContext(), ArticleListActivity2.class);
			KiteUtils.startActivity(intent, this);
		} else if (kanLayout == v) {
			// Logged-out users get a separate kan list screen.
			if (DAOFactory.isLogin()) {
				intent.setClass(getApplicationContext(), MyKanListActivity.class);
				KiteUtils.startActivity(intent, this);
			} else {
				intent.setClass(getApplicationContext(),
						NotLoginKanListActivity.class);
				KiteUtils.startActivity(intent, this);
			}
		}
	}

	/**
	 * Reloads only when flagged, then clears the flag so the next resume skips the reload. If the
	 * flag is already set at creation, onCreate fills the header and this fills it once more.
	 */
	public void onResume() {
		super.onResume();
		if (changedUserInfo) {
			initUserInfo();
			changedUserInfo = false;
		}
	}

}
