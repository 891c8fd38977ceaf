/*
 * Launch activity that configures the app and then shows either a one-time user guide or a splash
 * page that opens the main activity. onCreate runs init, picks the page and starts updateThread,
 * which runs init1 and then init2 off the main thread. Subclasses set configuration through
 * initConfigInfo, which runs before the pad check that decides whether JPush is set up.
 */
package com.teltera.activity;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.util.PushUtils;
import com.teltera.activity.util.ShareServiceBuilder;
import com.teltera.common.KiteImageLoader;
import com.teltera.dao.DAOFactory;
import com.teltera.util.ConfigUtils;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.SmartDownloadManager2;
import com.teltera.util.ThemeUtils;
import com.viewpagerindicator.LinePageIndicator;

public class StartActivity extends BaseActionbarActivity {

	/**
	 * run is overridden, so the thread executes init1 then init2 once and then ends. It is started
	 * at the end of onCreate, so this work overlaps with the guide or splash page.
	 */
	HandlerThread updateThread = new HandlerThread("") {

		public void run() {
			init1();
			init2();
		}
	};

	protected ViewPager pager;
	protected LinePageIndicator indicator;
	protected GuidePagerAdapter adapter;

	@Override
	protected int getLayoutResource() {
		// No layout id is given here; initGuidePage0 and initStart0Page set the content view
		// themselves.
		return 0;
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return null;
	}

	@Override
	protected boolean hasFlip() {
		return false;
	}
	
	/**
	 * Empty hook that init calls before the share, theme and window setup. A pad flag set here, as
	 * in Start0Activity, therefore turns off the JPush setup below.
	 */
	protected void initConfigInfo() {

	}
	private void init() {
		ConfigUtils.setDebugged(false);
		ConfigUtils.setChannelName(this);
		
		KiteUtils.getAppVersion( this);
		initConfigInfo();
		KiteUtils.initShareSDK(this);
		ThemeUtils.setThemeMode(this);
		KiteUtils.checkWindowSize(this);
		KiteUtils.checkScreenInchSize(this);
		// Stores the launch time only when the saved value is below 1, so later launches keep the
		// first one.
		if (SharedPreferenceManager.getFirstTime(this) < 1) {
			SharedPreferenceManager.setFirstTime(System.currentTimeMillis(), this);
		}
	    // 自定义的通知
		if (!ConfigUtils.isPad() && DAOFactory.isLogin()) { 
			try {
				JPushInterface.setDebugMode(false); 
				JPushInterface.init(this);     // 初始化 JPush
				// The silent period runs from 00:00 to 23:59, so it covers the whole day. At most
				// 3 recent notifications are kept, and the builder is registered as id 1.
				JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 23, 59); // 设置静音时段
				JPushInterface.setLatestNotificationNumber(this, 3);
				BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
				builder.statusBarDrawable = R.drawable.jpush_notification_icon_small;
				builder.notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
				JPushInterface.setPushNotificationBuilder(1, builder);
			} catch (Exception e) {
				KiteUtils.error("", e);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// The guide is skipped when it has already been shown or memory is low.
		if (SharedPreferenceManager.hasUserGuide(this)
				|| KiteUtils.isLowMemory()) {
			initStart0Page();
		} else {
			initGuidePage();
		}
		updateThread.start();
	}

	private void initGuidePage0() {
		// The guide flag is saved before the layout is inflated, so the guide appears only once
		// even if building it fails.
		SharedPreferenceManager.setUserGuide(true, this);
		View view = View.inflate(this, R.layout.guide, null);
		setContentView(view);
		pager = (ViewPager) findViewById(R.id.pager);

		pager.setAdapter(new GuidePagerAdapter(this));
		indicator = (LinePageIndicator) findViewById(R.id.indicator);

		indicator.setViewPager(pager);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {

			}

			@Override
			public void onPageScrolled(int index, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Any Throwable from building the guide falls back to the splash page, so start-up still
	 * reaches the main activity.
	 */
	private void initGuidePage() {
		try {
			initGuidePage0();
		} catch (Throwable e) {
			KiteUtils.fatal(this, e);
			initStart0Page();
		}
	}

	private void initStart0Page() {
		try {
			View view = View.inflate(this, R.layout.start, null);
			setContentView(view);
			// The fade from 0.95 to 1.0 alpha acts as a 3000 ms timer. When it ends, the main
			// activity starts and this one finishes; if building the splash throws, that happens
			// at once.
			AlphaAnimation aa = new AlphaAnimation(0.95f, 1.0f);
			aa.setDuration(3000);
			view.startAnimation(aa);
			aa.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					Intent logIntent = new Intent(StartActivity.this,
							KiteUtils.getMainActivityClass());
					startActivity(logIntent);
					finish();
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}

			});
		} catch (Exception e) {
			KiteUtils.fatal(this, e);
			Intent logIntent = new Intent(StartActivity.this,
					KiteUtils.getMainActivityClass());
			startActivity(logIntent);
			finish();
		}
	}

	/**
	 * Failures here are logged and swallowed, so init2 still runs afterwards on the same thread.
	 */
	private void init1() {
		try {
			DAOFactory.initDAOInfo(getApplicationContext());
			KiteImageLoader.getInstance().init(this);
			KiteUtils.isWifiEnabled(this);
			int size = DAOFactory.getArticleReadInfoDAO().count();
			KiteUtils.info("updateThread getArticleReadInfoDAO size=" + size);
			SmartDownloadManager2.getInstance().start();
		} catch (Throwable e) {
			KiteUtils.error("", e);
		}

	}

	private void init2() {
		// The cast requires the application object to be an AppContext.
		DAOFactory.warm((AppContext) getApplicationContext());
		new ShareServiceBuilder(this, null);
		DAOFactory.checkUserInfo();
		DAOFactory.getArticleDetailDAO().clear(false, getApplicationContext());
		DAOFactory.clearOfflineReadData(30L, (AppContext)getApplicationContext(), false);
		if (SharedPreferenceManager.needWeeklyCall(this) ) {
			PushUtils.openWeekly(this);
		}
	}

}
