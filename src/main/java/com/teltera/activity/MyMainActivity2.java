/*
 * Main screen activity that picks a content type from the launch intent and shows the matching
 * fragment in the content frame. On the first creation in the process it also starts update
 * checks, feedback notification and a repeating background timer task. Menu and drawer choices go
 * through selectItem, which opens search or settings, toggles night mode and restarts the main
 * activity, or changes activityType and calls updateMain to swap the fragment. Upgrade and
 * service-state results arrive through Handlers bound to the main thread and are dropped while
 * those Handlers are null. Static fields hold the latest instance, the first-start flag and a
 * profile-changed flag that onResume consumes.
 */
package com.teltera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.teltera.activity.a.MainFragmentBuilder;
import com.teltera.activity.a.MyMainUtils;
import com.teltera.activity.article.ArticleRecHelpHandler;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.menu.RightMenuHandler;
import com.teltera.activity.search.SearchWrapperActivity;
import com.teltera.activity.setting.SettingActivity;
import com.teltera.activity.util.DataTransfer;
import com.teltera.activity.util.FeedbackNotificationHandler;
import com.teltera.activity.util.UpgradeHandler;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.activity.weekly.WeeklyNotificationChecker;
import com.teltera.core.UpgradeInfo;
import com.teltera.dao.DAOFactory;
import com.teltera.util.AppManager;
import com.teltera.util.ConfigUtils;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.ThemeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MyMainActivity2 extends MyMainActivity2Base {

	/**
	 * Null until initActivityType runs in onCreate; it decides the options menu, the checked side
	 * item and the fragment that updateMain builds.
	 */
	private ActivityType activityType = null;
	private final RightMenuHandler rightMenuHandler = new RightMenuHandler();
	private final FeedbackNotificationHandler feedbackNotificationHandler = new FeedbackNotificationHandler();

	private MainFragmentBuilder fragmentBuilder = null;

	/**
	 * Static, so it stays true only until the first onCreate in the process ends; recreated
	 * instances, such as after the night-mode restart, skip initStartTask.
	 */
	private static boolean isStartOne = true;

	/**
	 * Stays null on pads or when the pad tip is shown, so sendUpdateAppMessage then drops its
	 * message.
	 */
	private Handler updateAppHandler = null;
	private Handler serviceStateHandler = null;
	private static TimerTask task;

	/**
	 * Counts back presses; a 3-second timer started on the first press resets it to 0.
	 */
	private int keyBackClickCount = 0;
	private static final Timer timer = new Timer();

	private boolean checkedWeekly;
	

	private Fragment fragment;

	/**
	 * Static flag that onResume reads, acting on it once and then clearing it.
	 */
	private static boolean changedProfile;


	public static boolean isChangedProfile() {
		return changedProfile;
	}

	public static void setChangedProfile(boolean changedProfile) {
		MyMainActivity2.changedProfile = changedProfile;
	}

	/**
	 * Latest created instance, assigned in onCreate; the night-mode branch of selectItem uses it
	 * instead of this.
	 */
	private static MyMainActivity2 activity;

	public static MyMainActivity2 getMainActivity2() {
		return activity;
	}
	
	
	public ActivityType getActivityType() {
		return activityType;
	}

	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}

	protected void showAppRec() {
	}

	
	/**
	 * An "offline" INTENT_NAME extra selects offlineDownload; any other value, or no extra,
	 * selects HotArticle. It always returns false.
	 */
	private boolean initActivityType() {
		if (this.getIntent().hasExtra(Constants.INTENT_NAME)
				&& this.getIntent().getStringExtra(Constants.INTENT_NAME)
						.equals("offline")) {
			activityType = ActivityType.offlineDownload;
			updateTitleMode(Constants.TITLE_OFFLINE, false);
		} else {
			activityType = ActivityType.HotArticle;
			updateTitleMode(Constants.TITLE_ARTICLE, true);
		}
		
		
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		rightMenuHandler.create(menu, activityType);
		return super.onCreateOptionsMenu(menu);
	}
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so code reached from the base onCreate already gets this
		// instance from getMainActivity2.
		activity=this;
		super.onCreate(savedInstanceState);
		// A new user first gets the data-transfer window; the article recommendation tip appears
		// only when showTransferWindow returns false. After a login, the window appears only if
		// DAOFactory reports a logged-in user.
		if (this.getIntent().hasExtra("new_user")) {
			// 先弹出数据转移选项，如果没有进行的话初始化文章的tip
			DataTransfer dataTransfer = DataTransfer.getInstance(this);
			boolean showAll = dataTransfer.showTransferWindow(true);
			if (!showAll) {
				// 新用户 显示默认文章文章推推荐 tip
				ArticleRecHelpHandler recHelpHandler = new ArticleRecHelpHandler();
				recHelpHandler.handle(this);
			}
		} else if (this.getIntent().hasExtra("login")
				&& DAOFactory.isLogin()) { // 登录转移数据
			DataTransfer dataTransfer = DataTransfer.getInstance(this);
			dataTransfer.showTransferWindow(false);
		}
		// The builder and activityType must both be set before updateMain, which uses them to
		// choose the fragment.
		fragmentBuilder = new MainFragmentBuilder();
		initActivityType();
		updateMain();
		if (isStartOne) {
			initStartTask();
		}
		isStartOne = false;
	}

	/**
	 * If the pad mismatch tip is shown, the update handlers, update check and feedback
	 * notification are skipped; DAO init and the timer task still run.
	 */
	private void initStartTask() {
		// 是否显示pad版本提示
		boolean isShowPad = UserTipHelper.showPadNotMatch(this);
		if (!isShowPad) {
			this.initUpdateAppHandler();
			this.initServiceStateHandler();
			KiteUtils.checkUpdate(this, false);
			feedbackNotificationHandler.notify(this);
		}
		DAOFactory.initDAOInfo(this);
		// 10秒后开始，每隔30秒重做一次用户操作
		task = new TimerTask() {
			@Override
			public void run() {
				try {
					if (!checkedWeekly) {
						// 检测是否要通知周刊更新
						WeeklyNotificationChecker.check(MyMainActivity2.this);
						checkedWeekly = true;
					}
					DAOFactory.redoUserOp((AppContext) getApplicationContext());
				} catch (Exception e) {
					KiteUtils.error("backHandler", e);
				}
			}
		};
		// First run 10 000 ms after scheduling, then every 30 000 ms on the Timer thread, so the
		// weekly check happens on the first run only.
		timer.schedule(task, 10000, 30000);
	}

	private void initUpdateAppHandler() {
		if (ConfigUtils.isPad()) {
			// Pads use the Umeng check and leave updateAppHandler null.
			KiteUtils.checkUpdateFromUmeng(this, false);
		} else {
			updateAppHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					UpgradeInfo upgradeInfo = (UpgradeInfo) msg.obj;
					UpgradeHandler.update(MyMainActivity2.this, upgradeInfo);
				}
			};
		}

	}

	private void initServiceStateHandler() {
		serviceStateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String info = (String) msg.obj;
				UserTipHelper.showStateTip(MyMainActivity2.this, info);
			}
		};
	}

	/**
	 * The Handler was created in onCreate, so a message sent from any thread is handled on the
	 * main thread.
	 */
	public void sendServiceStateMessage(String info) {
		KiteUtils.info("sendServiceStateMessage:" + info);
		Message message = new Message();
		message.obj = info;
		if (serviceStateHandler != null) {
			serviceStateHandler.sendMessage(message);
		}
	}

	public void sendUpdateAppMessage(UpgradeInfo upgradeInfo) {
		Message message = new Message();
		message.obj = upgradeInfo;
		if (updateAppHandler != null) {
			updateAppHandler.sendMessage(message);
		}
	}

	/**
	 * 头部点击事件
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Parsed as (a || b) ? true : c, so OptionsItemSelectedHandler runs only when neither the
		// drawer toggle nor the right menu consumes the item.
		return mDrawerToggle.onOptionsItemSelected(item)
				|| rightMenuHandler.onClick(item.getItemId()) ? true
				: OptionsItemSelectedHandler.handle(item, this);
	}

	private void updateTitleMode(String title, boolean showRec) {
		setTopTitle(title);
		this.lastTitle = title;
		KiteUtils.info("updateTitleMode:" + title);
	}

	@Override
	public void selectItem(long itemId, boolean closeLeft) {
		int id = RightMenuBase.getIdByItemId(itemId);
		ActivityType targetType = RightMenuBase.getActivityTypeById(id);

		if (targetType == ActivityType.SEARCH) {
			// 跳转搜索界面
			Intent intent = new Intent(this, SearchWrapperActivity.class);
			this.startActivity(intent);
		} else if (targetType == ActivityType.Other) {
			// 跳转设置界面
			Intent intent = new Intent(this, SettingActivity.class);
			this.startActivity(intent);
		} else if (targetType == ActivityType.Night) {
			// 改变夜间模式状态
			boolean isNight = SharedPreferenceManager.isNightMode(activity);
			SharedPreferenceManager.setNightMode(!isNight, activity);
			ThemeUtils.setThemeMode(activity);// 切换主题

			Intent logIntent = new Intent(activity,
					KiteUtils.getMainActivityClass());
			activity.startActivity(logIntent);
			activity.finish();
		} else {
			// A type with no title is ignored. Reselecting the current type only closes the drawer
			// and leaves the fragment as it is.
			String title = RightMenuBase.getTitleByActivityType(targetType);
			if (title != null) {
				if (closeLeft) {
					mDrawerLayout.closeDrawer(leftMainViewHandler.getView());
				}
				if (targetType != activityType) {
					activityType = targetType;
					updateTitleMode(title, (activityType==ActivityType.HotArticle));
					updateMain();
				}
			}
		}

	}

	/**
	 * Marks the side item for activityType, then replaces whatever is in content_frame with a
	 * newly built fragment. The fragment is kept for resumeFragment and toolbar clicks.
	 */
	private void updateMain() {
		if (leftMainViewHandler != null) {
			leftMainViewHandler.setCheckedId(MyMainUtils
					.getSideCheckedId(activityType));
		}
		fragment = fragmentBuilder.getFragment(activityType,this);
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			KiteUtils.info("keyBackClickCount:" + keyBackClickCount);
			// Post-increment: the first press (0) shows a toast and starts the reset; a second
			// press within 3 s (1) exits. Returning false keeps the first press from reaching the
			// default back handling.
			switch (keyBackClickCount++) {
			case 0:
				KiteUtils.showShortToast(this, "再按一次退出应用");
				// This local Timer hides the static one, so each first press gets its own timer.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackClickCount = 0;
					}
				}, 3000);
				break;
			case 1:
				AppManager.getAppManager().AppExit(this);
				finish();
				break;

			}
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	public void resumeFragment() {
		if (fragment != null) {
			fragment.onResume();
		}
	}
	
	
	@Override
	protected boolean onClickToolbar(View view) {
		// Only a BaseFragment can handle toolbar clicks; otherwise the click is reported as not
		// handled.
		if(fragment!=null && fragment instanceof BaseFragment){
			return ((BaseFragment)fragment).onClickToolbar(view);
		}
		else{
			return false;
		}
		
	}

	/**
	 * Opens the left drawer if it is closed, or closes all drawers if it is open, and always
	 * returns true.
	 */
	protected boolean onClickToolbar0(View view) {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawers();

		} else {
			mDrawerLayout.openDrawer(GravityCompat.START);

		}

		return true;
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			KiteUtils.info("onResume title=" + getTitle());
			// The flag is cleared even when there is no left view to rebuild.
			if(changedProfile){
				if(leftMainViewHandler!=null){
					leftMainViewHandler.rebuildProfile();
				}
				changedProfile=false;
			}
		
		} catch (Exception e) {
			// Exceptions, including any from super.onResume, are logged and not rethrown.
			KiteUtils.error("", e);
		}

	}

}
