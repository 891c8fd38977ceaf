/*
 * Base for Robolectric tests of the app. Before each test it resets static state held by the app's
 * data and preference classes and starts the stub API server, which the app then reaches through
 * the JVM proxy properties. After each test it waits until background tasks and app threads are
 * quiet, and only then stops the server. The static helpers drive screens through launch, login
 * and the drawer, and follow started intents. They all wait through waitFor, which idles the main
 * looper, so posted results arrive in order.
 */
package com.teltera.activity;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.teltera.activity.user.LoginActivity;
import com.teltera.core.article.Article;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.db.DatabaseHelper;
import com.teltera.stub.ApiServer;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.SmartDownloadManager2;

/**
 * Runs the app under Robolectric against the API server from stubs/, which the app reaches through
 * the JVM proxy settings, started afresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Replaced in every startServer; its port feeds the proxy property.
	 */
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		// the app's static caches outlive a test in the same JVM: start each test logged out, on a new database
		for (Field field : DAOFactory.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				field.setAccessible(true);
				// Non-final statics of DAOFactory go back to defaults: false for booleans, 0 for
				// other primitives, null for objects.
				field.set(null, field.getType() == boolean.class ? false : field.getType().isPrimitive() ? 0 : null);
			}
		}
		// Drops the helper kept from the previous test.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "databaseHelper", null);
		Field map = SharedPreferenceManager.class.getDeclaredField("map");
		// The map is emptied in place; the class keeps referring to the same object.
		map.setAccessible(true);
		((Map<?, ?>) map.get(null)).clear();
		ReflectionHelpers.setStaticField(SharedPreferenceManager.class, "mPreferences", null);
		for (Field field : DataUpdateNotifyHandler.class.getDeclaredFields()) {
			// Every static boolean of DataUpdateNotifyHandler is reset to false, whatever its
			// name.
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == boolean.class) {
				field.setAccessible(true);
				field.set(null, false);
			}
		}
		// The port is read back with getPort after start, so the proxy points wherever the server
		// actually listens.
		server = ApiServer.start(0, new File("stubs/server/seed.json"));
		// Plain HTTP connections in this JVM go through this proxy, so requests to any host reach
		// the stub; the setting stays until the next test overwrites it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() throws Exception {
		// background work a test started (e.g. the warm-up after a login) must not run into the next
		waitForTasks();
		// and so must the app's own threads (the update check, the body pre-fetch): the pre-fetch
		// queue is dropped, and each thread ends or waits for work
		synchronized (SmartDownloadManager2.getInstance()) {
			// Cleared under the manager's own monitor, so the clear does not interleave with code
			// synchronized on that instance.
			ReflectionHelpers.<List<?>>getField(SmartDownloadManager2.getInstance(), "queue").clear();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the waits idle the main looper, which may hand the task pool new work
				if (!tasksDone()) {
					return false;
				}
				for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
					// A thread counts as busy if it is not WAITING and has an app frame on its
					// stack; stub frames are skipped because server threads live until stop, and
					// TIMED_WAITING threads also count as busy.
					if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() != Thread.State.WAITING) {
						for (StackTraceElement frame : thread.getValue()) {
							if (frame.getClassName().startsWith("com.teltera.") && !frame.getClassName().startsWith("com.teltera.stub.")) {
								return false;
							}
						}
					}
				}
				return true;
			}
		});
		// Only after the app is quiet, so no late request meets a closed server.
		server.stop();
	}

	/** The list row on screen whose view with this id reads the label. */
	public static View labelledRow(ListView list, int labelId, String label) {
		// Only attached children are searched: a row scrolled off screen is not found even if the
		// adapter holds it.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(labelId);
			if (text != null && label.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row on screen for " + label);
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// A wall-clock limit of 15 s; each round idles the looper, checks, then sleeps 20 ms so
		// worker threads progress. A condition true on the third round returns after about 40 ms
		// of sleep.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}

	/** Waits until the app's background tasks are all done. */
	public static void waitForTasks() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tasksDone();
			}
		});
	}

	private static boolean tasksDone() {
		// The cast holds only if KiteUtils hands out a ThreadPoolExecutor.
		ThreadPoolExecutor executor = (ThreadPoolExecutor) KiteUtils.getTaskExecutor();
		if (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) {
			return false;
		}
		// a worker that was just handed a task runs before the pool counts it as active
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The AsyncTask pool names its threads "AsyncTask #n"; any such thread that is
			// RUNNABLE counts as work in progress.
			if (thread.getName().startsWith("AsyncTask #") && thread.getState() == Thread.State.RUNNABLE) {
				return false;
			}
		}
		return true;
	}

	/** Starts the launcher and follows the splash to the main screen. */
	public static MyMainActivity2 startApp() throws Exception {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		final Activity splash = start.get();
		// the first run shows the guide, whose last page goes on
		ViewPager guide = (ViewPager) splash.findViewById(R.id.pager);
		if (guide != null) {
			// Jumps to the last page without animation; the idle lets the pager lay out its pages
			// before the buttons are looked up.
			guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
			ShadowLooper.idleMainLooper();
			for (int i = 0; i < guide.getChildCount(); i++) {
				View button = guide.getChildAt(i).findViewById(R.id.guide_start);
				// Every page's view is searched, and only a visible start button is clicked.
				if (button.getVisibility() == View.VISIBLE) {
					button.performClick();
				}
			}
		}
		// A one-element array, since the anonymous Callable cannot assign a local variable.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Advances the looper clock 500 ms a round, so messages posted with a delay come
				// due.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Built from the captured intent, so its extras reach the main activity.
		return Robolectric.buildActivity(MyMainActivity2.class, next[0]).setup().get();
	}

	/** Waits for the activity to start another one and returns its intent. */
	public static Intent next(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Robolectric removes the intent it returns, so a later call waits for a newer
				// start.
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the activity that the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The class is taken from the intent's component, so the intent must name one explicitly.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the latest toast to read the text. */
	public static void toast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared: a matching toast overtaken by another never
				// satisfies this.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The first list under the view that holds an article. */
	public static ListView articleList(View view) {
		// Depth-first: a ListView counts once its adapter holds an Article, otherwise its children
		// and then later siblings are searched; null when nothing matches.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemAtPosition(i) instanceof Article) {
					return list;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = articleList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Logs in with the seeded reader through the login screen. */
	public static void loginReader() throws Exception {
		// A fresh login screen, not one reached through the app; success is judged by
		// DAOFactory.isLogin, not by what the screen shows.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.editTextuseremail)).setText("reader@reader.example");
		((TextView) login.findViewById(R.id.editTextpass)).setText("reader123");
		login.findViewById(R.id.buttonlogin).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DAOFactory.isLogin();
			}
		});
	}

	/** Opens the drawer and taps the item's row; the drawer closes. */
	public static void openDrawerItem(MyMainActivity2 main, int itemId) {
		DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		layout.openDrawer(GravityCompat.START);
		// Drives the opening animation so the drawer list is laid out before its rows are
		// searched.
		slide(layout);
		ListView drawer = (ListView) main.findViewById(R.id.listview_left_menu);
		for (int i = 0; i < drawer.getCount(); i++) {
			// Matched by adapter item id, not by position.
			if (drawer.getItemIdAtPosition(i) == itemId) {
				drawer.performItemClick(null, i, itemId);
				// A second slide runs the closing animation that the click starts.
				slide(layout);
				return;
			}
		}
		throw new AssertionError("no drawer item " + itemId);
	}

	/** Runs the drawer's slide, which moves as the drawer is drawn. */
	static void slide(DrawerLayout layout) {
		// Fifty rounds of 20 ms move the looper clock by 1 s in all, with computeScroll stepping
		// the drawer once per round.
		for (int i = 0; i < 50; i++) {
			layout.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
		}
	}
}
