/*
 * Drives the settings screen and parts of the main screen in Robolectric against the local API
 * server set up by AppTestBase, clicking views by id and using waitFor until background work shows
 * on screen, in preferences or in the server's store. Static state outlives a single test: the
 * preference holder, the main screen's timer task, its once-per-process start-up flag and the last
 * upgrade answer. Reflection and direct assignment reset that state so each test starts fresh.
 * Upgrade tests replace the server through restart, which also moves the JVM's HTTP proxy port to
 * the new server. The helpers are static so other test classes can reuse them.
 */
package com.teltera.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;
import android.view.KeyEvent;
import android.support.v7.widget.SwitchCompat;

import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.user.AboutActivity;
import com.teltera.activity.user.AppShowTipHandler;
import com.teltera.activity.util.UpgradeHandler;
import com.teltera.activity.util.ServiceStateChecker;
import com.teltera.activity.a.SideNavigationItem;
import com.teltera.core.ErrorCheckContainer;
import com.teltera.util.ThemeUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.user.UserAuthActivity;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.UpgradeInfo;
import com.teltera.core.UserInfo;
import com.teltera.dao.DAOFactory;
import com.teltera.stub.ApiServer;
import com.teltera.stub.Store;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.core.source.Source;
import com.teltera.util.Constants;
import com.umeng.fb.model.Conversation;
import com.umeng.fb1.ConversationActivity;
import com.umeng.update.UmengUpdateAgent;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * Settings: cache, feedback, share accounts, about, update check and prompt, rating,
 * sharing, the upgrade log and the more-settings screen; on the main screen night mode, back twice
 * and the service-state tip; against the API server.
 */
public class SettingTest extends AppTestBase {

	// ---- helpers, also used by WeeklyTest ----

	/**
	 * SharedPreferenceManager keeps the first test's preferences for the process: use this test's,
	 * and leave none of them to the next. An earlier test's main screen left its periodic task (weekly check) running: stop it.
	 */
	@Before
	@After
	public void freshPreferences() throws Exception {
		// Runs both before and after every test, so a test neither inherits nor leaves behind
		// preference or timer state.
		resetPreferences();
	}

	/**
	 * Clearing the cached preferences field makes the next access build it from the current test's
	 * context. Throws NoSuchFieldException if either reflected field no longer exists under these
	 * names.
	 */
	public static void resetPreferences() throws Exception {
		Field preferences = SharedPreferenceManager.class.getDeclaredField("mPreferences");
		preferences.setAccessible(true);
		preferences.set(null, null);
		Field task = MyMainActivity2.class.getDeclaredField("task");
		task.setAccessible(true);
		// The field is null when no main screen has started in this process yet; a task that is
		// set is cancelled but stays referenced.
		if (task.get(null) != null) {
			((java.util.TimerTask) task.get(null)).cancel();
		}
	}

	/** Logs in as the app's login screen does. */
	public static void login() {
		// Logs in through the DAO, not the login screen, and fails the test at once if the server
		// rejects these credentials.
		UserInfo info = DAOFactory.getAuthDAO().login("reader@reader.example", "reader123");
		assertTrue(info.isSuccess());
		// The password is set on the result before saving, so the stored user info carries it.
		info.setPassword("reader123");
		DAOFactory.getUserInfoDao().saveUserInfo(info);
		// Dropping the DAO caches makes later reads see the logged-in user rather than data cached
		// while logged out.
		DAOFactory.clearCache();
	}




	/** The first visible list under the view that holds a row of this type. */
	public static ListView listOf(View view, Class<?> type) {
		// Hidden lists are skipped. A list matches when any position, headers and footers
		// included, holds an instance of the type.
		if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++) {
				if (type.isInstance(list.getItemAtPosition(i))) {
					return list;
				}
			}
		}
		// Depth-first in child order, so the first match in layout order wins.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listOf(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no visible list holds such an item; callers poll on that.
		return null;
	}

	public static JSONObject seed() throws Exception {
		// The path is relative to the working directory, so tests must run from the directory that
		// holds stubs/server.
		return new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8));
	}

	/** Serves this seed instead, on a new port. */
	public static ApiServer restart(ApiServer server, JSONObject seed) throws Exception {
		// The temp file is deleted when the JVM exits, not when the server stops, so it remains
		// readable while the new server serves it.
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The old server stops before the new one starts. Port 0 lets the new server take any free
		// port, so the caller must keep the returned server and drop the one it passed in.
		server.stop();
		ApiServer started = ApiServer.start(0, file);
		// Pointing http.proxyPort at the new port sends requests made through the JVM's HTTP proxy
		// setting to the server that was just started.
		System.setProperty("http.proxyPort", String.valueOf(started.getPort()));
		return started;
	}

	static SettingActivity openSettings(MyMainActivity2 main) throws Exception {
		// Opens the drawer item with id other, then starts whatever activity that click requested.
		openDrawerItem(main, R.id.other);
		return start(next(main));
	}

	// ---- jobs ----

	@Test
	public void cacheSizeIsShownAndClearingEmptiesTheImageCache() throws Exception {
		MyMainActivity2 main = startApp();
		// Writing 3000 bytes into the image cache makes the computed size nonzero, so the label
		// cannot read " (0KB)" before clearing.
		File image = new File(KiteImageLoader.getDirectory("tmp"), "cached.png");
		FileOutputStream out = new FileOutputStream(image);
		out.write(new byte[3000]);
		out.close();
		final SettingActivity setting = openSettings(main);
		final TextView size = (TextView) setting.findViewById(R.id.cache_size);
		// The size is computed in the background; the wait ends once the label has its " (…)" form
		// with a nonzero value.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return size.getText().toString().startsWith(" (") && !size.getText().toString().contains(" (0KB)");
			}
		});
		setting.findViewById(R.id.clean).performClick();
		// The label reads zero as soon as the click happens, while deletion of the file runs in
		// the background, hence the separate wait for the file.
		assertEquals(" (0KB)", size.getText().toString());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !image.exists();
			}
		});
	}

	@Test
	public void feedbackKeepsTheConversationAndADeveloperReplyIsNotified() throws Exception {
		MyMainActivity2 main = startApp();
		SettingActivity setting = openSettings(main);
		setting.findViewById(R.id.feed_back).performClick();
		ConversationActivity conversation = start(next(setting));
		// the stand-in screen: type and send
		ViewGroup root = (ViewGroup) conversation.getWindow().getDecorView();
		// Takes the first EditText and the first Button in depth-first order, which assumes the
		// screen has only one of each.
		android.widget.EditText input = find(root, android.widget.EditText.class);
		input.setText("希望增加夜间模式");
		find(root, android.widget.Button.class).performClick();
		ListView list = find(root, ListView.class);
		// The message just sent is the list's first item.
		assertEquals("希望增加夜间模式", list.getItemAtPosition(0));
		// kept on the device: a new screen shows it again
		ConversationActivity again = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		assertEquals(1, find((ViewGroup) again.getWindow().getDecorView(), ListView.class).getCount());

		// a developer reply: the next start syncs it and notifies
		Conversation.addDevReply(main, "已加入计划");
		// Without resetting the once-per-process flag, startApp would skip the start-up sync that
		// posts the reply notification.
		freshProcess();
		startApp();
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under id 0.
		Notification notice = shadowOf(manager).getNotification(0);
		assertEquals("你有新的来自意见反馈的回复！", notice.tickerText.toString());
		// The notification's pending intent holds the intent that reopens the conversation; the
		// reply follows the user's message at index 1.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		ConversationActivity shown = start(open);
		list = find((ViewGroup) shown.getWindow().getDecorView(), ListView.class);
		assertEquals("已加入计划", list.getItemAtPosition(1));
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void shareAccountsAndAboutWithTheVersion() throws Exception {
		SettingActivity setting = openSettings(startApp());
		setting.findViewById(R.id.social_auth).performClick();
		final UserAuthActivity auth = start(next(setting));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listOf(auth.getWindow().getDecorView(), Source.class) != null;
			}
		});
		final ListView platforms = listOf(auth.getWindow().getDecorView(), Source.class);
		// Platform rows start after the header views, and five are expected. getChildAt uses the
		// same index only while the list is scrolled to the top.
		final int sina = platforms.getHeaderViewsCount();
		assertEquals(sina + 5, platforms.getCount());
		// with no account on the platform a tap on the row's box fails: the box is cleared, unbound
		((CheckBox) platforms.getChildAt(sina).findViewById(R.id.checked)).setChecked(true);
		ShadowLooper.idleMainLooper();
		assertFalse(((CheckBox) platforms.getChildAt(sina).findViewById(R.id.checked)).isChecked());
		assertEquals(Constants.SHARE_NO_AUTH, ((TextView) platforms.getChildAt(sina).findViewById(R.id.name)).getText().toString());
		// binding signs in to the account this run has on the platform
		ShareSDK.setAccount(SinaWeibo.NAME, new PlatformDb("9", "微博读者", "t9", "", 0));
		// the retry binds, tapping again unbinds
		((CheckBox) platforms.getChildAt(sina).findViewById(R.id.checked)).setChecked(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView name = (TextView) platforms.getChildAt(sina).findViewById(R.id.name);
				return "微博读者".equals(name.getText().toString());
			}
		});
		((CheckBox) platforms.getChildAt(sina).findViewById(R.id.checked)).setChecked(false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView name = (TextView) platforms.getChildAt(sina).findViewById(R.id.name);
				return Constants.SHARE_NO_AUTH.equals(name.getText().toString());
			}
		});
		// After the unbind the platform reports no valid session.
		assertFalse(ShareSDK.getPlatform(auth, SinaWeibo.NAME).isValid());
		// Clears the account, so later tests start with none on the platform.
		ShareSDK.setAccount(SinaWeibo.NAME, null);

		setting.findViewById(R.id.about).performClick();
		AboutActivity about = start(next(setting));
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
	}

	/** Serves an upgrade newer than the installed version 1. */
	void serveNewerUpgrade() throws Exception {
		// Appends version 2, newer than the installed version 1, with a single market, then
		// restarts the server and assigns the result to the base class's server field.
		JSONObject seed = seed();
		seed.getJSONArray("upgrades").put(new JSONObject().put("version", 2).put("name", "2.0").put("log", "新版本")
				.put("date", "2027-01-01").put("time", 1798761600000L).put("markets", new JSONArray().put("wandoujia")));
		server = restart(server, seed);
	}

	/** Starts the app as a new process: its start-up check learns the server's newest version. */
	static MyMainActivity2 startLearningTheUpgrade() throws Exception {
		// Clearing the last answer and the update listener means the wait below can only end on
		// this start's own check.
		UpgradeHandler.lastUpgradeInfo = null;
		UmengUpdateAgent.setUpdateListener(null);
		freshProcess();
		MyMainActivity2 main = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UpgradeHandler.lastUpgradeInfo != null;
			}
		});
		return main;
	}

	@Test
	public void checkUpdateUpToDateOrWithoutAStoreGetsTheNoUpdateAnswer() throws Exception {
		SettingActivity setting = openSettings(startLearningTheUpgrade());
		setting.findViewById(R.id.check_update).performClick();
		// First round: the server's newest version is the installed one.
		toast("已是最新版本！");

		serveNewerUpgrade();
		// Second round: version 2 is served but no store app resolves the market intent, and the
		// answer is still no update.
		setting = openSettings(startLearningTheUpgrade());
		assertEquals(2, UpgradeHandler.lastUpgradeInfo.getVersion());
		// Clears earlier toasts so the first round's toast cannot satisfy the second check.
		ShadowToast.reset();
		setting.findViewById(R.id.check_update).performClick();
		toast("已是最新版本！");
	}

	@Test
	public void aNewerUpgradePromptsAtStartAndForTheStoreUntilThatVersionIsForbidden() throws Exception {
		serveNewerUpgrade();
		// With a store that resolves the market intent, a newer version makes both the start-up
		// check and the manual check show a prompt.
		installStore();
		MyMainActivity2 main = startLearningTheUpgrade();
		// prompt(null) accepts any showing dialog that has a sayyes button.
		Dialog startUp = prompt(null);
		assertEquals("2.0版本升级提示", ((TextView) startUp.findViewById(R.id.name)).getText().toString());
		// Declining with the forbid box unchecked leaves version 2 allowed, so the badge still
		// shows and later checks still prompt.
		startUp.findViewById(R.id.sayno).performClick();
		assertFalse(SharedPreferenceManager.isForbidVersionUpdate(2, main));
		final SettingActivity setting = openSettings(main);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.check_update_img).getVisibility());

		setting.findViewById(R.id.check_update).performClick();
		Dialog prompt = prompt(startUp);
		assertEquals("2.0版本升级提示", ((TextView) prompt.findViewById(R.id.name)).getText().toString());
		// Accepting starts the store activity registered by installStore.
		prompt.findViewById(R.id.sayyes).performClick();
		Intent opened = shadowOf(setting).getNextStartedActivity();
		assertEquals("com.wandoujia.phoenix2", opened.getComponent().getPackageName());

		setting.findViewById(R.id.check_update).performClick();
		prompt = prompt(prompt);
		((CheckBox) prompt.findViewById(R.id.forbid_tip)).setChecked(true);
		prompt.findViewById(R.id.sayno).performClick();
		assertTrue(SharedPreferenceManager.isForbidVersionUpdate(2, setting));

		// the main screen's automatic check with the same answer prompts no more
		UpgradeInfo info = DAOFactory.getArticleDAO().getUpgradeInfo(main.getPackageName());
		assertEquals(2, info.getVersion());
		UpgradeHandler.update(setting, info);
		// Passes when the latest dialog is still the dismissed prompt, or when any newer dialog is
		// not showing.
		assertFalse(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
	}

	/** A store app that opens this app's store page. */
	static void installStore() {
		// Registering this resolve info makes the package manager resolve a market details view
		// intent for this app's package, so a store activity can be started.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.wandoujia.phoenix2";
		store.activityInfo.name = "com.wandoujia.Market";
		Context app = RuntimeEnvironment.getApplication();
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
	}

	/**
	 * Passing the previous dialog makes the wait insist on a new one, because the latest dialog
	 * otherwise stays the old prompt after it is dismissed.
	 */
	static Dialog prompt(final Dialog before) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d != before && d.isShowing() && d.findViewById(R.id.sayyes) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}


	@Test
	public void rateOpensTheStoreChooserOrTellsWhenNoneStarts() throws Exception {
		SettingActivity setting = openSettings(startApp());
		setting.findViewById(R.id.app_comment).performClick();
		Intent chooser = next(setting);
		// Rating wraps a market details intent for the app's own package in a chooser.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("market://details?id=" + setting.getPackageName(), market.getDataString());

		// With activity checking on, starting an intent that nothing resolves throws, so the
		// second click takes the failure path that shows the toast.
		shadowOf(setting.getApplication()).checkActivities(true);
		setting.findViewById(R.id.app_comment).performClick();
		toast("启动应用市场失败!");
	}

	@Test
	public void shareTheAppSendsItsTextToTheChosenPlatform() throws Exception {
		SettingActivity setting = openSettings(startApp());
		setting.findViewById(R.id.app_share).performClick();
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("分享到", dialog.getTitleView().getText().toString());
		ListView items = dialog.getListView();
		// Clicks the first share target with a freshly built row, not an on-screen child.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		Intent chooser = next(setting);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text carries the app's trailing tag.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("(via @悦读网)"));
	}

	@Test
	public void upgradeLogListsTheServersVersionsNewestFirst() throws Exception {
		SettingActivity setting = openSettings(startApp());
		setting.findViewById(R.id.upgrade_log).performClick();
		final UpgradeInfoListActivity log = start(next(setting));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listOf(log.getWindow().getDecorView(), UpgradeInfo.class) != null;
			}
		});
		ListView list = listOf(log.getWindow().getDecorView(), UpgradeInfo.class);
		// The two versions follow the header views, newest first: the row at first shows 1.0 and
		// the next item is 0.9.
		int first = list.getHeaderViewsCount();
		assertEquals(first + 2, list.getCount());
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("1.0", ((TextView) row.findViewById(R.id.version)).getText().toString());
		assertEquals("2026-12-01", ((TextView) row.findViewById(R.id.date)).getText().toString());
		assertEquals("0.9", ((UpgradeInfo) list.getItemAtPosition(first + 1)).getName());
	}

	@Test
	public void moreSettingsSaveEachChoiceAndTurnTheWeeklyPushOnTheServer() throws Exception {
		MyMainActivity2 main = startApp();
		login();
		SettingActivity setting = openSettings(main);
		setting.findViewById(R.id.more_layout).performClick();
		final UserOtherSettingActivity more = start(next(setting));
		// The switches and the before array share their order, so index i of one matches index i
		// of the other.
		int[] switches = { R.id.summary_image_load, R.id.auto_load_rec, R.id.comment, R.id.article_url, R.id.fav };
		boolean[] before = { SharedPreferenceManager.isOnlyWifiLoadImage(more), SharedPreferenceManager.isSmartLoad(more),
				SharedPreferenceManager.isArticleCommentOn(more), SharedPreferenceManager.isArticleUrlExtBrowser(more),
				SharedPreferenceManager.isArticleFavOn(more) };
		for (int id : switches) {
			((SwitchCompat) more.findViewById(id)).toggle();
		}
		assertEquals(!before[0], SharedPreferenceManager.isOnlyWifiLoadImage(more));
		assertEquals(!before[1], SharedPreferenceManager.isSmartLoad(more));
		assertEquals(!before[2], SharedPreferenceManager.isArticleCommentOn(more));
		assertEquals(!before[3], SharedPreferenceManager.isArticleUrlExtBrowser(more));
		assertEquals(!before[4], SharedPreferenceManager.isArticleFavOn(more));

		// volume-key paging turns left/right paging on with it
		((SwitchCompat) more.findViewById(R.id.flip)).setChecked(false);
		((SwitchCompat) more.findViewById(R.id.detail_voice)).setChecked(true);
		assertTrue(SharedPreferenceManager.isArticleVoiceOn(more));
		assertTrue(SharedPreferenceManager.isArticleFlipOn(more));
		assertTrue(((SwitchCompat) more.findViewById(R.id.flip)).isChecked());

		Spinner font = (Spinner) more.findViewById(R.id.font_size);
		// The default is position 2. After idling runs the spinner's deferred selection, position
		// 4 is stored as font size 5, one more than the position.
		assertEquals(2, font.getSelectedItemPosition());
		font.setSelection(4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(5, SharedPreferenceManager.getFontSize(more));

		// The server-side record of the logged-in user, whose weekly flag the app changes through
		// the API.
		final Store.User reader = server.getStore().findUser("reader@reader.example");
		Spinner weekly = (Spinner) more.findViewById(R.id.weekly);
		// Position 2 turns the push off on the server and is stored as 2; position 0 below turns
		// it back on.
		weekly.setSelection(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !reader.weekly;
			}
		});
		assertEquals(2, SharedPreferenceManager.getWeeklyPush(more));
		weekly.setSelection(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reader.weekly;
			}
		});
		assertTrue(SharedPreferenceManager.isWeeklyPush(more));
	}

	@Test
	public void loggedOutMoreSettingsHideTheWeeklyAndFavouriteRows() throws Exception {
		// Built without a login, so the rows that need an account are hidden.
		UserOtherSettingActivity more = Robolectric.buildActivity(UserOtherSettingActivity.class).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.weekly_layout).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.fav_layout).getVisibility());
	}

	@Test
	public void theAnswerToTheAppShowTipIsStored() throws Exception {
		UserOtherSettingActivity more = Robolectric.buildActivity(UserOtherSettingActivity.class).setup().get();
		new AppShowTipHandler().handle(more);
		// Declines the tip; idling the looper lets the answer be stored before it is read back.
		ShadowDialog.getLatestDialog().findViewById(R.id.sayno).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(SharedPreferenceManager.isAppShow(more));
	}

	/** MyMainActivity2 does its start-up work (update check, feedback sync, tips) once a process. */
	static void freshProcess() throws Exception {
		// Setting isStartOne back to true makes the next main screen run its start-up work again.
		Field first = MyMainActivity2.class.getDeclaredField("isStartOne");
		first.setAccessible(true);
		first.set(null, true);
	}

	@Test
	public void nightModeFromTheDrawerRestartsTheMainScreenInIt() throws Exception {
		MyMainActivity2 main = startApp();
		assertFalse(ThemeUtils.isNightMode());
		openDrawerItem(main, R.id.night);
		// Switching to night mode stores the choice, finishes the current main screen and requests
		// a new one, which starts in night mode.
		assertTrue(main.isFinishing());
		assertTrue(SharedPreferenceManager.isNightMode(main));
		Intent intent = next(main);
		assertEquals(MyMainActivity2.class.getName(), intent.getComponent().getClassName());
		MyMainActivity2 night = start(intent);
		assertTrue(ThemeUtils.isNightMode());
		// The drawer item's label switches to the other mode.
		assertEquals("日间模式", drawerText(night, R.id.night));

		openDrawerItem(night, R.id.night);
		MyMainActivity2 day = start(next(night));
		assertFalse(ThemeUtils.isNightMode());
		assertEquals("夜间模式", drawerText(day, R.id.night));
	}

	/**
	 * Matches on the adapter's item id, so the drawer's ids must equal the menu ids; returns null
	 * when no item has this id.
	 */
	static String drawerText(MyMainActivity2 main, int itemId) {
		ListView drawer = (ListView) main.findViewById(R.id.listview_left_menu);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (drawer.getItemIdAtPosition(i) == itemId) {
				return ((SideNavigationItem) drawer.getItemAtPosition(i)).getText();
			}
		}
		return null;
	}

	@Test
	public void backTwiceExitsAfterTheToast() throws Exception {
		MyMainActivity2 main = startApp();
		// The first back press only shows the toast; the second one finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		toast("再按一次退出应用");
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void theServiceStateTipShowsANewMessageOnce() throws Exception {
		// Resets the once-per-process flag so this test's main screen does its start-up work.
		freshProcess();
		MyMainActivity2 main = startApp();
		// An error count of 4, with both timestamps set 31000 ms (31 seconds) in the past, is the
		// state under which the checker shows the tip.
		ErrorCheckContainer.setErrorNum(4);
		for (String name : new String[] { "startTime", "firstTime" }) {
			Field field = ErrorCheckContainer.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, System.currentTimeMillis() - 31000);
		}
		ServiceStateChecker.check(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof MaterialDialog && "系统提示".equals(((MaterialDialog) d).getTitleView().getText().toString());
			}
		});
		MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("服务器暂时无法访问，我们正在处理，请稍后再试。", tip.getContentView().getText().toString());
		tip.dismiss();
		// A second check with the same state shows nothing new: the latest dialog stays the
		// dismissed tip.
		ServiceStateChecker.check(main);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() == tip);

		// back to normal, then down again: told again
		ErrorCheckContainer.reset();
		// A check while things are normal lets the next failure count as a new message, so the tip
		// appears again.
		ServiceStateChecker.check(main);
		ErrorCheckContainer.setErrorNum(4);
		ServiceStateChecker.check(main);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() != tip && ShadowDialog.getLatestDialog().isShowing());
		// Leaves the container reset for the tests that follow.
		ErrorCheckContainer.reset();
	}
}
