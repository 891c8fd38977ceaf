/*
 * Runs the weekly-digest screens and the weekly notification check under Robolectric against the
 * server held in the inherited server field. Each test starts with reset preferences, starts the
 * main activity and logs in through SettingTest helpers. It then inspects list rows, started
 * intents, saved preferences or posted notifications. list() polls the window for a list with the
 * right row type, and notifications() reads the shadowed NotificationManager. serveWeeklyAged
 * restarts the server with the first weekly's time moved back from now. usedSinceSixDays moves the
 * first-use time back far enough for the checker to run.
 */
package com.teltera.activity.weekly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.setting.SettingTest;
import com.teltera.core.article.Article;
import com.teltera.core.source.Source;
import com.teltera.util.Constants;
import com.teltera.util.SharedPreferenceManager;

/**
 * The weekly digest: the list from the hot-article menu, a weekly's articles, and the
 * notification of a new weekly.
 */
public class WeeklyTest extends AppTestBase {

	/** See SettingTest.resetPreferences. */
	@Before
	@After
	public void freshPreferences() throws Exception {
		// Runs both before and after each test, so preferences written by one test never reach the
		// next one.
		SettingTest.resetPreferences();
	}

	/**
	 * Milliseconds in 24 hours; the notification tests measure ages and waits in it.
	 */
	static final long DAY = 86400000L;

	/** The first list on screen whose rows are of this type. */
	static ListView list(final android.app.Activity activity, final Class<?> type) throws Exception {
		// A one-element array lets the anonymous Callable hand its find back; waitFor keeps
		// calling until it is non-null, so the list may appear only after its data loads.
		final ListView[] found = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = SettingTest.listOf(activity.getWindow().getDecorView(), type);
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void weeklyMenuAsksForLoginThenListsTheWeekliesAndOpensOne() throws Exception {
		MyMainActivity2 main = startApp();
		// Logged out, the menu item must only show a toast and start no activity.
		main.onOptionsItemSelected(new RoboMenuItem(RightMenuBase.ID_ARTICLE_WEEKLY));
		SettingTest.toast("请登录后查看");
		assertNull(shadowOf(main).getNextStartedActivity());

		SettingTest.login();
		main.onOptionsItemSelected(new RoboMenuItem(RightMenuBase.ID_ARTICLE_WEEKLY));
		WeeklyListActivity weeklies = SettingTest.start(SettingTest.next(main));
		ListView list = list(weeklies, Source.class);
		// Exactly two weeklies beyond the header rows are expected, the newest (w202) at the first
		// data position.
		assertEquals(list.getHeaderViewsCount() + 2, list.getCount());
		int first = list.getHeaderViewsCount();
		assertEquals("w202", ((Source) list.getItemAtPosition(first)).getId());
		// the newest weekly's time is kept for the notification check
		assertEquals(((Source) list.getItemAtPosition(first)).getTime(), SharedPreferenceManager.getWeeklyLastTime(weeklies));

		// Clicks the second data row, so the started intent must carry the older weekly, w201.
		list.performItemClick(list.getAdapter().getView(first + 1, null, list), first + 1, first + 1);
		Intent intent = SettingTest.next(weeklies);
		assertEquals("w201", ((Source) intent.getSerializableExtra(Constants.INTENT_SOURCE)).getId());
		WeeklyArticleListActivity articles = SettingTest.start(intent);
		assertTrue(articles.getSupportActionBar().getTitle().toString().contains("周"));
		ListView rows = list(articles, Article.class);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			// Header and footer rows hold no Article, so only article rows add to the id string.
			if (rows.getItemAtPosition(i) instanceof Article) {
				ids.append(((Article) rows.getItemAtPosition(i)).getId()).append(',');
			}
		}
		assertEquals("a1010,a1009,a1008,", ids.toString());
	}

	/** Serves weeklies whose newest one is this old. */
	void serveWeeklyAged(long age) throws Exception {
		JSONObject seed = SettingTest.seed();
		// Only the first seeded weekly is moved, and its age is counted from the moment of the
		// restart.
		seed.getJSONArray("weeklies").getJSONObject(0).put("time", System.currentTimeMillis() - age);
		// Reassigning the field makes later requests and helpers use the restarted server.
		server = SettingTest.restart(server, seed);
	}

	static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	/** The first weekly check waits five days from the first use. */
	static void usedSinceSixDays(Context context) {
		// Six days back is past the five-day wait, so the check is not stopped by the first-use
		// rule.
		SharedPreferenceManager.setFirstTime(System.currentTimeMillis() - 6 * DAY, context);
	}

	@Test
	public void aNewWeeklyIsNotifiedOnce() throws Exception {
		// One hour old, so the weekly counts as new and must be notified.
		serveWeeklyAged(3600000L);
		final MyMainActivity2 main = startApp();
		usedSinceSixDays(main);
		SettingTest.login();
		// The check finishes asynchronously, so the notification is polled for rather than
		// asserted at once.
		WeeklyNotificationChecker.check(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notifications().size() == 1;
			}
		});
		Notification notification = notifications().get(0);
		assertTrue(notification.tickerText.toString().startsWith("一周拾遗("));
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(WeeklyArticleListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("w202", ((Source) intent.getSerializableExtra(Constants.INTENT_SOURCE)).getId());
		long last = SharedPreferenceManager.getWeeklyLastTime(main);
		// The stored time comes from the weekly, one hour old, so it falls within the last day.
		assertTrue(last > System.currentTimeMillis() - DAY);

		// the same weekly again: less than five days since the last one, the check stops at once
		((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		WeeklyNotificationChecker.check(main);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void noNoticeForAnOldWeeklyWhenPushIsOffOrLoggedOut() throws Exception {
		// Three days old, which is too old to notify even when the weekly is fetched.
		serveWeeklyAged(3 * DAY);
		final MyMainActivity2 main = startApp();
		usedSinceSixDays(main);
		// This first check runs logged out; the assertion below shows that it stored no time.
		WeeklyNotificationChecker.check(main);
		SettingTest.login();
		SharedPreferenceManager.setWeeklyPush(2, main);
		WeeklyNotificationChecker.check(main);
		// Neither the logged-out check nor the check with push set to 2 fetched anything, since no
		// weekly time was kept.
		assertEquals(0, SharedPreferenceManager.getWeeklyLastTime(main));

		// notification only: the old weekly is fetched and its time kept, but not notified
		SharedPreferenceManager.setWeeklyPush(1, main);
		WeeklyNotificationChecker.check(main);
		// The fetch is asynchronous, so the test waits until the time is stored before it checks
		// that nothing was posted.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SharedPreferenceManager.getWeeklyLastTime(main) > 0;
			}
		});
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void aLaterWeeklyNoticeOpensThatWeekly() throws Exception {
		// Posts two notifications directly, w201 then w202, both stamped with the current time.
		for (String id : new String[] { "w201", "w202" }) {
			Source weekly = new Source(id, null, null, false);
			weekly.setTime(System.currentTimeMillis());
			WeeklyNotificationChecker.notifyWeekly(weekly, RuntimeEnvironment.getApplication());
		}
		// The first notification the shadow holds must open the later weekly, w202.
		Intent intent = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals("w202", ((Source) intent.getSerializableExtra(Constants.INTENT_SOURCE)).getId());
	}
}
