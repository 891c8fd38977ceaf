/*
 * Holds no instances; all state is static and set as a side effect of calls. remember keeps the
 * application context from the first call that passes one (getAppVersion, checkWindowSize,
 * isWifiEnabled), and hasNetwork relies on it. checkWindowSize and checkScreenInchSize fill the
 * screen fields that the size and image checks read, and until they run those fields keep their
 * defaults. isWifiEnabled stores its answer for isSimpleWifiEnabled and the image rules. Login and
 * logout go through DAOFactory, then restart the main screen and finish the calling one.
 */
package com.teltera.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.StartActivity;
import com.teltera.activity.article.details.ArticleMeizuDetailActivity;
import com.teltera.activity.article.fragment.BaseArticleListFragment;
import com.teltera.activity.user.SignupTopicActivity;
import com.teltera.activity.util.UpgradeHandler;
import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.BaseObjectList;
import com.teltera.core.OauthToken;
import com.teltera.core.UserInfo;
import com.teltera.core.article.ArticleList;
import com.teltera.dao.DAOFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Static helpers shared by the whole app: logging, toasts and dialogs, screen and network state,
 * starting and finishing screens, the update check, login and logout. Screen values are stored by
 * checkWindowSize and checkScreenInchSize at start-up; the network checks keep the first context
 * they are given so that hasNetwork needs none.
 */
public final class KiteUtils {

	private static final String TAG = "Kite";

	/**
	 * The tag set on the banner view, so that a new banner can find the old one and replace it.
	 */
	private static final String UPDATED_NUM_TAG = "updated_num_info";

	/**
	 * The application context kept by remember. It is null until a first context arrives.
	 */
	private static Context appContext;

	/**
	 * StartActivity unless setAppClass has replaced it.
	 */
	private static Class<?> appClass = StartActivity.class;

	/**
	 * -1 means not read yet. getAppVersion tries again on each call until a read succeeds.
	 */
	private static int appVersion = -1;

	/**
	 * Null until getAppVersion has succeeded once.
	 */
	private static String appVersionName;

	/**
	 * Boxed, so null means the Wi-Fi state has not been checked yet.
	 */
	private static Boolean wifiEnabled;

	/**
	 * Null until hasSmartBar has looked once. After that the answer is fixed for the whole
	 * process.
	 */
	private static Boolean smartBar;

	/**
	 * 0 until checkWindowSize runs.
	 */
	private static int windowWidth;

	/**
	 * 1 until checkWindowSize runs, so isLoadBigImage is false before then.
	 */
	private static float density = 1;

	/**
	 * NORMAL until checkWindowSize runs, so both large-screen checks are false before then.
	 */
	private static int screenSize = Configuration.SCREENLAYOUT_SIZE_NORMAL;

	/**
	 * 0 until checkScreenInchSize runs, so isRealLargeScreen is false before then.
	 */
	private static double screenInches;

	private KiteUtils() {
	}

	public static void info(String msg) {
		// valueOf makes a null message log as the text null.
		Log.i(TAG, String.valueOf(msg));
	}

	public static void warn(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void warn(String msg, Throwable e) {
		Log.w(TAG, String.valueOf(msg), e);
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void error(String msg, Throwable e) {
		Log.e(TAG, String.valueOf(msg), e);
	}

	/**
	 * Logs the error and reports it to the analytics service.
	 */
	public static void fatal(Context context, Throwable e) {
		error("fatal", e);
		MobclickAgent.reportError(context, e);
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog is already showing; the caller dismisses it.
	 */
	public static ProgressDialog buildProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// Only touches outside the dialog are ignored. The back key can still cancel it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Dialog builder in the colours of UserTipHelper.showTip2.
	 */
	private static MaterialDialog.Builder buildDialog(Context context, String title) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.titleColorRes(ThemeUtils.getTipTitleColor())
				.backgroundColorRes(ThemeUtils.getListItemBackground())
				.positiveColorRes(ThemeUtils.getCoreColorWithNight())
				.negativeColorRes(ThemeUtils.getCoreColorWithNight())
				.contentColorRes(ThemeUtils.getTextColor())
				.itemColorRes(ThemeUtils.getTextColor())
				.title(title);
		// Only night mode switches the library theme to dark. The colours above follow ThemeUtils
		// either way.
		if (ThemeUtils.isNightMode()) {
			builder.theme(Theme.DARK);
		}
		return builder;
	}

	/**
	 * Confirm dialog: "确定" runs the callback's onPositive, "取消" closes it.
	 */
	public static void buildAlertDialog(Context context, String title, String content,
			MaterialDialog.ButtonCallback callback) {
		buildDialog(context, title).content(content).positiveText("确定").negativeText("取消")
				.callback(callback).show();
	}

	public static void showListDialog(Context context, int arrayRes, String title,
			MaterialDialog.ListCallback callback) {
		// arrayRes is a string-array resource, and the callback receives the index and text of the
		// tapped item.
		buildDialog(context, title).items(arrayRes).itemsCallback(callback).show();
	}

	/**
	 * The shared pool that every AsyncTask of the app runs on.
	 */
	public static Executor getTaskExecutor() {
		// A shared pool, so tasks run in parallel instead of one after another as
		// AsyncTask.execute runs them.
		return AsyncTask.THREAD_POOL_EXECUTOR;
	}

	public static void startActivity(Intent intent, Activity activity) {
		activity.startActivity(intent);
	}

	public static void startActivityForResult(Intent intent, Activity activity, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Closes the screen with the same slide-out as the back fling.
	 */
	public static void finishActivity(Activity activity) {
		activity.finish();
		// The transition set right after finish applies to that close, so the order of these two
		// calls matters.
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public static Class<?> getMainActivityClass() {
		return MyMainActivity2.class;
	}

	/**
	 * The launcher screen, opened from a notification when no main screen is alive. The pad entry
	 * sets itself here.
	 */
	public static void setAppClass(Class<?> clazz) {
		appClass = clazz;
	}

	public static Class<?> getAppClass() {
		return appClass;
	}

	/**
	 * versionCode of the installed app; -1 if it cannot be read.
	 */
	public static int getAppVersion(Context context) {
		// The value is read only once. A failure leaves -1, so the next call reads again.
		if (appVersion < 0) {
			try {
				// This also keeps the context for hasNetwork, even when the package lookup then
				// fails.
				remember(context);
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				appVersion = info.versionCode;
				appVersionName = info.versionName;
			} catch (Exception e) {
				error("getAppVersion", e);
			}
		}
		return appVersion;
	}

	public static String getAppVersionName(Context context) {
		getAppVersion(context);
		// Null when the package info could not be read.
		return appVersionName;
	}

	public static void initShareSDK(Context context) {
		ShareSDK.initSDK(context);
	}

	/**
	 * Automatic checks fetch the upgrade info in the background and hand it to the main screen,
	 * which prompts. A manual check prompts from the calling screen when a newer version is known;
	 * otherwise, and on pad builds, it asks Umeng, whose answer the caller's listener shows.
	 */
	public static void checkUpdate(Activity activity, boolean manual) {
		if (!manual) {
			UpgradeHandler.updateBackground(activity);
		} else if (ConfigUtils.isPad() || UpgradeHandler.lastUpgradeInfo == null
				|| UpgradeHandler.lastUpgradeInfo.getVersion() <= getAppVersion(activity)) {
			// e.g. with installed code 40, a known version of 40 or no info at all goes to Umeng,
			// while 42 runs UpgradeTask below. Pads always go to Umeng.
			checkUpdateFromUmeng(activity, true);
		} else {
			new UpgradeHandler.UpgradeTask(activity).executeOnExecutor(getTaskExecutor());
		}
	}

	/**
	 * A manual check asks at once, whatever the network; the listener set by the settings screen
	 * gets the answer.
	 */
	public static void checkUpdateFromUmeng(Context context, boolean manual) {
		if (manual) {
			UmengUpdateAgent.forceUpdate(context);
		} else {
			// In the automatic form, the library decides whether and when to prompt.
			UmengUpdateAgent.update(context);
		}
	}

	public static void checkWindowSize(Activity activity) {
		remember(activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		windowWidth = dm.widthPixels;
		density = dm.density;
		// Masks the size bits out of screenLayout, giving SMALL, NORMAL, LARGE or XLARGE. The
		// other bits describe long-ness and layout direction.
		screenSize = activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static void checkScreenInchSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the display's metrics through the window manager. xdpi and ydpi are the physical
		// dots per inch along each axis.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		double x = dm.widthPixels / dm.xdpi;
		double y = dm.heightPixels / dm.ydpi;
		// e.g. 1080×1920 at 420 dpi on both axes is 2.57 by 4.57 inches, a diagonal of about 5.2,
		// so not a tablet.
		screenInches = Math.sqrt(x * x + y * y);
		info("screenInches=" + screenInches);
	}

	public static int getWindowWidth() {
		return windowWidth;
	}

	public static boolean isLargeScreen() {
		// The size constants grow with the size (SMALL 1, NORMAL 2, LARGE 3, XLARGE 4), so >= also
		// takes in larger classes.
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isMoreLargeScreen() {
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * A tablet by its physical size: a diagonal of 7 inches or more.
	 */
	public static boolean isRealLargeScreen() {
		return screenInches >= 7;
	}

	/**
	 * Narrower than 360 dp.
	 */
	public static boolean isSmallDevice(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// e.g. 720 px at density 2 is 360 dp, which is not small; 480 px at 1.5 is 320 dp, which
		// is small.
		return dm.widthPixels / dm.density < 360;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 6 dp at density 2.75 is
		// 16.5 + 0.5, giving 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * A heap limit under 64 MB.
	 */
	public static boolean isLowMemory() {
		// maxMemory is the heap limit of this VM, not the free memory of the device.
		return Runtime.getRuntime().maxMemory() < 64L * 1024 * 1024;
	}

	/**
	 * Meizu devices report their SmartBar through Build.hasSmartBar(), which other devices lack.
	 */
	public static boolean hasSmartBar() {
		if (smartBar == null) {
			try {
				// Reflection lets the code run on builds whose Build class lacks the method.
				// invoke takes null because the method is static, and any failure, including a
				// missing method, counts as no bar.
				smartBar = (Boolean) Build.class.getMethod("hasSmartBar").invoke(null);
			} catch (Exception e) {
				smartBar = false;
			}
		}
		return smartBar;
	}

	public static boolean isAndroid44() {
		// True only on exactly 4.4 (API 19), not on later versions.
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
	}

	public static boolean isAndroid5() {
		// Version 5.0 (API 21) and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	private static void remember(Context context) {
		if (appContext == null && context != null) {
			// The application context outlives every activity, so keeping it does not hold on to a
			// closed screen. The given context is used only when it has none.
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is missing or no network is active.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * Checks the connection now and keeps the answer for isSimpleWifiEnabled.
	 */
	public static boolean isWifiEnabled(Context context) {
		remember(context);
		NetworkInfo info = getNetworkInfo(context);
		// Only a connected Wi-Fi network counts. Mobile data, or Wi-Fi that is still connecting,
		// gives false.
		wifiEnabled = info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		return wifiEnabled;
	}

	/**
	 * The last answer of isWifiEnabled, without asking the system again.
	 */
	public static boolean isSimpleWifiEnabled(Context context) {
		// Once set, the stored value is never refreshed here. Only isWifiEnabled updates it,
		// whether called directly or through isLoadBigImageArticle.
		return wifiEnabled != null ? wifiEnabled : isWifiEnabled(context);
	}

	/**
	 * True until a context is known, so that a request is tried rather than refused.
	 */
	public static boolean hasNetwork() {
		if (appContext == null) {
			return true;
		}
		NetworkInfo info = getNetworkInfo(appContext);
		// True only once the active network is connected, not while it is still connecting.
		return info != null && info.isConnected();
	}

	public static boolean showImage(Context context) {
		// Images show unless the user limits them to Wi-Fi and the last known state is not Wi-Fi.
		return !SharedPreferenceManager.isOnlyWifiLoadImage(context) || isSimpleWifiEnabled(context);
	}

	/**
	 * Big images on screens of xhdpi and more.
	 */
	public static boolean isLoadBigImage() {
		// Density 2 is xhdpi. This is false until checkWindowSize has stored the real density.
		return density >= 2;
	}

	public static boolean isLoadBigImageArticle(Context context) {
		// Asks the system afresh each time, and so also updates the stored Wi-Fi state.
		return isLoadBigImage() && isWifiEnabled(context);
	}

	public static boolean canShowMiddleImage(Context context) {
		return isLoadBigImage() && showImage(context);
	}

	public static boolean isSmartDownloadArticles(Context context) {
		return SharedPreferenceManager.isSmartLoad(context) && isSimpleWifiEnabled(context);
	}

	public static int getWebviewDefaultFontSize(boolean english, Context context) {
		return getWebviewDefaultFontSize(english, SharedPreferenceManager.getFontSize(context));
	}

	/**
	 * Levels 1 to 5 give 13 to 21 px; English text gets one px less.
	 */
	public static int getWebviewDefaultFontSize(boolean english, int sizeLevel) {
		// e.g. level 3 gives 11 + 6 = 17, or 16 for English text.
		int size = 11 + sizeLevel * 2;
		return english ? size - 1 : size;
	}

	public static String getUserAgent() {
		// appVersionName is null until getAppVersion has run, which gives Kite/null.
		return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") Kite/"
				+ appVersionName;
	}

	/**
	 * The first IPv4 address that is not the loopback, else the loopback's.
	 */
	public static String getLocalIpAddress() {
		try {
			// Interfaces and addresses come in the system's order, so with several networks the
			// first match wins.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			error("getLocalIpAddress", e);
		}
		// This is also the answer when listing the interfaces fails.
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	/**
	 * Deep copy through serialization.
	 */
	public static Object cloneTo(Object src) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(src);
			// Closing flushes the stream, so the bytes are complete before they are read back. src
			// and everything it reaches must be Serializable, or the exception is wrapped and
			// thrown.
			out.close();
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException("cloneTo " + src, e);
		}
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int radiusPx) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first and serves as the mask.
		canvas.drawRoundRect(new RectF(rect), radiusPx, radiusPx, paint);
		// SRC_IN keeps the image only where the mask was drawn, so it shows only inside the
		// rounded shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * From Android 5 on, clickable views without a background of their own get the theme's
	 * pressed ripple. Lists keep their own selector.
	 */
	public static void ripple(View view) {
		// Below API 21 nothing changes. An AdapterView is skipped along with all its rows, since
		// the recursion stops there.
		if (!isAndroid5() || view instanceof AdapterView) {
			return;
		}
		// A view that already has any background, even a plain colour, keeps it.
		if (view.isClickable() && view.getBackground() == null) {
			TypedValue value = new TypedValue();
			// With resolveRefs true, resourceId holds the drawable the theme's attribute points
			// to.
			if (view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
				view.setBackgroundResource(value.resourceId);
			}
		}
		// Children are visited even when the parent itself was left unchanged.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ripple(group.getChildAt(i));
			}
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt ends the wait early and is only logged.
			info("sleep interrupted");
		}
	}

	/**
	 * A fast, mostly horizontal fling of at least 100 px; dx is its direction.
	 */
	private static boolean isFlip(MotionEvent e1, MotionEvent e2, float velocityX, int sign) {
		if (e1 == null || e2 == null) {
			return false;
		}
		// A sign of -1 flips the x distance, so one test covers both directions, e.g. x moving
		// from 500 to 300 with sign -1 gives dx 200.
		float dx = (e2.getX() - e1.getX()) * sign;
		float dy = Math.abs(e2.getY() - e1.getY());
		// e.g. dx 200 and dy 80 pass both distance rules (200 > 100, 200 > 160), so with
		// |velocityX| 250 it is a fling; dy 120 would fail the 2:1 rule.
		return dx > 100 && dx > dy * 2 && Math.abs(velocityX) > 200;
	}

	/**
	 * The finger moves to the left.
	 */
	public static boolean isRightFlip(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return isFlip(e1, e2, velocityX, -1);
	}

	/**
	 * The finger moves to the right, as when the screen is pushed back out.
	 */
	public static boolean isLeftFlip(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return isFlip(e1, e2, velocityX, 1);
	}

	public static void showUpdatedNumInfo(BaseObjectList result, int updatedNum, Activity activity, int viewGroupId) {
		// Zero updates show 没有更新.
		showUpdatedNumInfo(result, updatedNum, activity, viewGroupId, "没有更新");
	}

	/**
	 * Shows for 2 s a banner at the top of the FrameLayout viewGroupId (a toast where that is no
	 * FrameLayout): "N条更新", noUpdateTip for 0, "刷新成功" for -1 (count unknown). A filled list
	 * (ArticleList.UPDATED_NUM_FILL) shows nothing.
	 */
	public static void showUpdatedNumInfo(BaseObjectList result, int updatedNum, Activity activity,
			int viewGroupId, String noUpdateTip) {
		if (activity == null || updatedNum == ArticleList.UPDATED_NUM_FILL) {
			return;
		}
		// e.g. 5 shows 5条更新, 0 shows noUpdateTip, and -3 shows 刷新成功.
		String text = updatedNum < 0 ? "刷新成功" : (updatedNum == 0 ? noUpdateTip : updatedNum + "条更新");
		View group = activity.findViewById(viewGroupId);
		if (!(group instanceof FrameLayout)) {
			showShortToast(activity, text);
			return;
		}
		final FrameLayout frame = (FrameLayout) group;
		// A banner still showing from an earlier call is removed first, so two banners never
		// stack.
		View old = frame.findViewWithTag(UPDATED_NUM_TAG);
		if (old != null) {
			frame.removeView(old);
		}
		final TextView banner = new TextView(activity);
		banner.setTag(UPDATED_NUM_TAG);
		banner.setText(text);
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundResource(ThemeUtils.getCoreColor());
		int pad = dip2px(activity, 6);
		banner.setPadding(pad, pad, pad, pad);
		// Added last, so it is drawn above the other children, across the top of the frame.
		frame.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		banner.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
		// The removal is tied to this banner. If a newer call already took it out, removing it
		// again does nothing.
		banner.postDelayed(new Runnable() {
			public void run() {
				frame.removeView(banner);
			}
		}, 2000);
	}

	/**
	 * Opens the detail pager on the list at position. A list of one site hides the site name.
	 * The position is recorded so that onResumeArticleList can follow the pages read.
	 */
	public static void startArticleDetail2(BaseArticleListFragment fragment, View view, ArticleList articleList,
			int position, Activity activity, boolean fromSite) {
		Intent intent = new Intent(activity, ArticleMeizuDetailActivity.class);
		// The whole list travels in the intent, so the detail screen pages through the same
		// articles.
		intent.putExtra(Constants.INTENT_OBJECT_LIST, articleList);
		intent.putExtra(Constants.INTENT_POSITION, position);
		if (fromSite) {
			// Set only for a site list. Otherwise the extra is absent and the detail screen uses
			// its own default.
			intent.putExtra(Constants.INTENT_SHOW_SITE, false);
		}
		// Seeds the shared position that onResumeArticleList reads back.
		DataUpdateNotifyHandler.setArticlePosition(position);
		startActivity(intent, activity);
	}

	/**
	 * Back from the detail pager: redraws the rows (read marks) and, when later articles were
	 * paged to, scrolls the list to the last one.
	 */
	public static void onResumeArticleList(BaseArticleListFragment fragment, ListView listView, int currentPosition,
			ListBaseAdapter adapter) {
		// Without an adapter, or with a negative current position, nothing happens and the shared
		// position is left as it is.
		if (adapter == null || currentPosition < 0) {
			return;
		}
		adapter.notifyDataSetChanged();
		int position = DataUpdateNotifyHandler.getArticlePosition();
		// e.g. opened at 4 and paged to 9 in a list of 20: row 9 plus the header count is
		// selected. Paging back to 2 leaves the scroll where it was.
		if (listView != null && position > currentPosition && position < adapter.getCount()) {
			listView.setSelection(position + listView.getHeaderViewsCount());
		}
		// Reset to -1, so a later resume without a new visit to the detail screen does not scroll.
		DataUpdateNotifyHandler.setArticlePosition(-1);
	}

	/**
	 * Saves the user and drops the lists cached for the previous one. A new account goes on to
	 * the sign-up topics; any other returns to the main screen, which offers to move the local
	 * data over (extra "login"). The lists of the account are fetched in the background.
	 */
	public static void handleAfterLogin(UserInfo userInfo, final Activity activity, OauthToken oauthToken) {
		DAOFactory.getUserInfoDao().saveUserInfo(userInfo);
		DAOFactory.clearCache();
		MyMainActivity2.setChangedProfile(true);
		Intent intent;
		if (userInfo.isNew()) {
			intent = new Intent(activity, SignupTopicActivity.class);
			if (oauthToken != null) {
				// The social token goes along with the new account to the sign-up screen.
				intent.putExtra("token", oauthToken);
			}
		} else {
			intent = new Intent(activity, getMainActivityClass());
			intent.putExtra("login", "1");
			// CLEAR_TOP closes the screens above an existing main screen instead of stacking a
			// second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// The application context is used, so the background work does not hold the activity that
		// finishes below.
		final AppContext context = (AppContext) activity.getApplicationContext();
		getTaskExecutor().execute(new Runnable() {
			public void run() {
				try {
					// Failures here are only logged, because the login itself has already
					// succeeded.
					DAOFactory.warmLogin(context);
				} catch (Exception e) {
					error("warmLogin", e);
				}
			}
		});
		activity.startActivity(intent);
		// The login screen closes once the next screen has been started.
		activity.finish();
	}

	/**
	 * Forgets the user and the data kept for the account, then reopens the main screen.
	 */
	public static void doLogout(Activity activity) {
		DAOFactory.getUserInfoDao().removeUserInfo();
		DAOFactory.clearLoginInfos();
		DAOFactory.clearCache();
		MyMainActivity2.setChangedProfile(true);
		Intent intent = new Intent(activity, getMainActivityClass());
		// With CLEAR_TOP, the main screen returns without the screens that were stacked on it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * The stored avatar; the view keeps its own image when there is none.
	 */
	public static void loadProfileImage(ImageView imageView) {
		String url = DAOFactory.getUserInfoDao().getUserInfo().getProfilePic();
		if (url != null && url.length() > 0) {
			KiteImageLoader.getInstance().load(url, imageView, ImageType.USER_PROFILE, false, null);
		}
	}

	/**
	 * Drops the cached avatars first, so the current one is downloaded again.
	 */
	public static void loadRemoteProfile(ImageView imageView) {
		KiteImageLoader.getInstance().clearCache(ImageType.USER_PROFILE, imageView.getContext());
		loadProfileImage(imageView);
	}

	/**
	 * The apps that take shared text, one activity per package.
	 */
	public static Map<String, ResolveInfo> getMoreShareResolveInfos(Activity activity) {
		Map<String, ResolveInfo> map = new HashMap<String, ResolveInfo>();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(share, 0);
		for (ResolveInfo info : infos) {
			// The first activity of each package is kept, so an app with several share targets
			// appears once, as the package manager lists it first.
			if (!map.containsKey(info.activityInfo.packageName)) {
				map.put(info.activityInfo.packageName, info);
			}
		}
		return map;
	}

	/**
	 * Title, the article as plain text and its link, for mail and note apps.
	 */
	public static String getFullShareText(String title, String content, String id) {
		// Html.fromHtml strips the markup. A null content leaves the middle part empty.
		String text = content == null ? "" : Html.fromHtml(content).toString().trim();
		return title + "\n\n" + text + "\n\n原文链接：http://www.reader.example/articles/" + id;
	}

	public static void setCheckImageSource(ImageView imageView, boolean checked) {
		imageView.setImageResource(checked ? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background);
	}

	/**
	 * The follow button while not followed: core colour, white text.
	 */
	public static void updateSelectedButton(Button button, Context context) {
		button.setBackgroundResource(ThemeUtils.getCoreColor());
		button.setTextColor(Color.WHITE);
	}

	/**
	 * The unfollow button: list background, grey text.
	 */
	public static void updateUnSelectedButton(Button button, Context context) {
		button.setBackgroundResource(ThemeUtils.getListItemBackground());
		button.setTextColor(context.getResources().getColor(ThemeUtils.getGrayTextColor()));
	}
}
