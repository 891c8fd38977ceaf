/*
 * Drives the site screens (my sites in the drawer, hot sites, a site's article list, site manage,
 * sort and mark read) against the local API server, reading its in-memory Store to check follows,
 * order and read times. Helpers walk the view tree for the first visible list that holds Source
 * items and compare the names shown as a comma-terminated string, polling until they match. Tests
 * change the Store directly to stand for changes made on another device, then reload by calling
 * the content fragment's refresh listener or onResume. The login helper first sets up the DAO
 * layer with the application, so it also works before any activity has started.
 */
package com.teltera.activity.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mobeta.android.dslv.DragSortListView;
import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.search.SearchWrapperActivity;
import com.teltera.core.UserInfo;
import com.teltera.core.article.Article;
import com.teltera.core.source.Source;
import com.teltera.dao.DAOFactory;
import com.teltera.stub.Store;
import com.teltera.util.Constants;

/**
 * Sites: my sites in the drawer, hot sites, a site's articles, site manage, sort and mark
 * all read, against the API server.
 */
public class SiteJobsTest extends AppTestBase {

	/**
	 * The seed account the tests log in with and look up in the Store.
	 */
	public static final String READER = "reader@reader.example";

	/** Logs in as the app's login screen does (LoginActivity, KiteUtils.handleAfterLogin). */
	public static void login(String email, String password) {
		// Sets up the DAO layer with the application first, so logging in works even before
		// startApp, as in the wifi test.
		DAOFactory.initDAOInfo(RuntimeEnvironment.getApplication());
		UserInfo info = DAOFactory.getAuthDAO().login(email, password);
		assertTrue(info.isSuccess());
		info.setPassword(password);
		DAOFactory.getUserInfoDao().saveUserInfo(info);
		DAOFactory.clearCache();
	}

	Store.User user(String email) {
		// Reads the Store of the server currently running.
		return user(server.getStore(), email);
	}

	public static Store.User user(Store store, String email) {
		// Linear search. A missing user throws AssertionError with the email, which fails the test
		// at once.
		for (Store.User u : store.users) {
			if (u.email.equals(email)) {
				return u;
			}
		}
		throw new AssertionError(email);
	}

	/** The sources shown by the first list on screen that holds any. */
	public static List<Source> sources(View view) {
		// Collects only from the first visible list that holds any Source; children are searched
		// depth-first only while nothing has been found.
		List<Source> found = new ArrayList<Source>();
		if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItemAtPosition(i) instanceof Source) {
					found.add((Source) list.getItemAtPosition(i));
				}
			}
		}
		if (found.isEmpty() && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount() && found.isEmpty(); i++) {
				found = sources(((ViewGroup) view).getChildAt(i));
			}
		}
		return found;
	}


	/**
	 * Each name is followed by a comma: sites A and B give "A,B,", and no list gives the empty
	 * string.
	 */
	public static String names(View root) {
		StringBuilder names = new StringBuilder();
		for (Source s : sources(root)) {
			names.append(s.getName()).append(',');
		}
		return names.toString();
	}

	public static void waitForNames(final View root, final String names) throws Exception {
		try {
			// A timed-out wait is swapped for an assertEquals failure that shows both the expected
			// and the actual names.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return names(root).equals(names);
				}
			});
		} catch (AssertionError e) {
			assertEquals(names, names(root));
		}
	}

	/** The row view of the source at this place in the list that shows it. */
	public static View row(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Source && ((Source) item).getName().equals(name)) {
				// Builds a new row through the adapter, so it works for rows scrolled off screen;
				// clicks on it reach the listeners the adapter attached to that row.
				return list.getAdapter().getView(i, null, list);
			}
		}
		// Fails with the missing name.
		throw new AssertionError(name);
	}

	public static ListView listOf(View root) {
		// Unlike sources, returns the list itself: the first list found depth-first whose search
		// yields any Source.
		if (root instanceof ListView && !sources(root).isEmpty()) {
			return (ListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView found = listOf(((ViewGroup) root).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String menuTitles(Activity activity) {
		// A fresh menu filled by the activity's own onCreateOptionsMenu. Only items inside
		// submenus are collected, so top-level items without a submenu never appear.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).hasSubMenu()) {
				for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++) {
					titles.append(menu.getItem(i).getSubMenu().getItem(j).getTitle()).append(',');
				}
			}
		}
		return titles.toString();
	}

	/** Lets the list's drop and remove animations run out. */
	public static void settle() {
		// Advances the main looper's clock by one second, running every task due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static void pick(MaterialDialog dialog, int position) {
		ListView list = dialog.getListView();
		// Passes the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Makes Wi-Fi the active network. */
	public static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network becomes the one the connectivity manager reports as active.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void mySitesShowTheFollowedSitesWithUnreadCountsAndRefresh() throws Exception {
		final MyMainActivity2 main = startApp();
		login(READER, "reader123");
		openDrawerItem(main, R.id.site);
		final View root = main.findViewById(R.id.content_frame);
		// The two sites the seed has the reader follow.
		waitForNames(root, "橙子技术博客,灵感设计,");
		// s1 has three articles, s3 one, none of them read yet
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView cnt = (TextView) row(listOf(root), "橙子技术博客").findViewById(R.id.cnt);
				return cnt.getVisibility() == View.VISIBLE && cnt.getText().toString().equals("3");
			}
		});
		// followed elsewhere, shown after a pull to refresh
		user(READER).sites.put("s6", System.currentTimeMillis());
		((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
		waitForNames(root, "橙子技术博客,灵感设计,Pixel Notes,");
		// the footer opens the discovery
		ListView list = listOf(root);
		// The list's last item is the footer that starts the hot sites screen.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		assertEquals(HotSiteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mySitesWithoutFollowsShowTheEmptyLayout() throws Exception {
		final MyMainActivity2 main = startApp();
		// Clearing the follows before logging in means the first load finds none.
		user(READER).sites.clear();
		login(READER, "reader123");
		openDrawerItem(main, R.id.site);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView empty = (TextView) main.findViewById(R.id.content_frame).findViewById(R.id.empty_result_text);
				return empty.getVisibility() == View.VISIBLE && empty.getText().toString().equals("快去订阅吧！");
			}
		});
	}

	/** Starts the hot sites as the my-sites menu does, logged in, and waits for the first category. */
	HotSiteActivity hotSites() throws Exception {
		login(READER, "reader123");
		// Built with an explicit intent, as the my-sites menu starts it.
		final HotSiteActivity hot = Robolectric.buildActivity(HotSiteActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotSiteActivity.class)).setup().get();
		waitForNames(hot.findViewById(R.id.content), "北辰创投观察,数码前线,");
		return hot;
	}

	@Test
	public void hotSitesFollowAndUnfollowAtOnceByCategoryAndLanguage() throws Exception {
		final HotSiteActivity hot = hotSites();
		final ListView right = (ListView) hot.findViewById(R.id.content);
		ListView left = (ListView) hot.findViewById(R.id.left_menu);
		// The left list holds three category entries.
		assertEquals(3, left.getCount());
		row(right, "北辰创投观察").findViewById(R.id.follow).performClick();
		// A follow is sent at once, so the server's store gains s4 without any save step.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user(READER).sites.containsKey("s4");
			}
		});
		row(right, "北辰创投观察").findViewById(R.id.follow).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !user(READER).sites.containsKey("s4");
			}
		});
		// the second category, then its English sites only
		left.performItemClick(null, 1, 1);
		waitForNames(right, "橙子技术博客,Harbor Dev Blog,");
		// The language filter narrows the shown sites to English ones, and the all option restores
		// both.
		shadowOf(hot).clickMenuItem(RightMenuBase.ID_HOT_ARTICLE_LANG_EN);
		assertEquals("Harbor Dev Blog,", names(right));
		shadowOf(hot).clickMenuItem(RightMenuBase.ID_HOT_ARTICLE_LANG_ALL);
		assertEquals(2, sources(right).size());
		shadowOf(hot).clickMenuItem(RightMenuBase.ID_SEARCH);
		Intent search = shadowOf(hot).getNextStartedActivity();
		assertEquals(SearchWrapperActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is asked to open at position 2.
		assertEquals(2, search.getIntExtra(Constants.INTENT_POSITION, -1));
	}

	@Test
	public void siteArticlesFollowShareAndCountTowardTheOfflineStats() throws Exception {
		HotSiteActivity hot = hotSites();
		ListView right = (ListView) hot.findViewById(R.id.content);
		// Opens the first site of the first category.
		right.performItemClick(null, 0, 0);
		Intent intent = shadowOf(hot).getNextStartedActivity();
		final SiteArticleListActivity site = Robolectric.buildActivity(SiteArticleListActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return articleList(site.getWindow().getDecorView()) != null;
			}
		});
		ListView articles = articleList(site.getWindow().getDecorView());
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < articles.getCount(); i++) {
			if (articles.getItemAtPosition(i) instanceof Article) {
				ids.add(((Article) articles.getItemAtPosition(i)).getId());
			}
		}
		// The site's articles, in list order.
		assertEquals("[a1004, a1009]", ids.toString());
		// Opening the site records an offline reading stat for it.
		assertTrue(DAOFactory.getOfflineReadStatDAO().get("s4") != null);
		// follow, then unfollow from the menu
		assertTrue(menuTitles(site).contains("订阅站点"));
		// The same menu id first follows the site and then unfollows it; the menu title changes to
		// match.
		shadowOf(site).clickMenuItem(RightMenuBase.ID_SOURCE_FOLLOW);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return user(READER).sites.containsKey("s4");
			}
		});
		assertTrue(menuTitles(site).contains("取消订阅"));
		shadowOf(site).clickMenuItem(RightMenuBase.ID_SOURCE_FOLLOW);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !user(READER).sites.containsKey("s4");
			}
		});
		// share through the share list
		assertTrue(menuTitles(site).contains("分享站点"));
		shadowOf(site).clickMenuItem(RightMenuBase.ID_SOURCE_SHARE);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("分享到", dialog.getTitleView().getText().toString());
		// Picks the first share target; the shared text names the site.
		pick(dialog, 0);
		Intent chooser = shadowOf(site).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("北辰创投观察"));
	}

	/** Opens my sites logged in, with these sites followed in this order. */
	MyMainActivity2 mySites(String names, String... ids) throws Exception {
		MyMainActivity2 main = startApp();
		Store.User me = user(READER);
		// Follow times 1000, 1001, … give the follows the order of the ids passed.
		me.sites.clear();
		for (int i = 0; i < ids.length; i++) {
			me.sites.put(ids[i], 1000L + i);
		}
		// Logging in after changing the store means the first load sees the new follows.
		login(READER, "reader123");
		openDrawerItem(main, R.id.site);
		waitForNames(main.findViewById(R.id.content_frame), names);
		return main;
	}

	@Test
	public void siteManageReordersRemovesAndSavesTheOrder() throws Exception {
		final MyMainActivity2 main = mySites("橙子技术博客,灵感设计,Pixel Notes,", "s1", "s3", "s6");
		shadowOf(main).clickMenuItem(RightMenuBase.ID_SITE_MY_MANAGE);
		final MySiteManageActivity manage = Robolectric.buildActivity(MySiteManageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		DragSortListView list = (DragSortListView) manage.findViewById(android.R.id.list);
		waitForNames(list, "橙子技术博客,灵感设计,Pixel Notes,");
		// Worked example: moveItem(2, 0) turns [s1, s3, s6] into [s6, s1, s3], and removeItem(2)
		// drops s3, leaving [s6, s1].
		list.moveItem(2, 0);
		list.removeItem(2);
		settle();
		waitForNames(list, "Pixel Notes,橙子技术博客,");
		// two sites are the least
		list.removeItem(0);
		settle();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请至少保留2个站点!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("Pixel Notes,橙子技术博客,", names(list));
		// a refused save keeps the screen and the server's order
		String token = user(READER).token;
		// With a token the server does not accept, the save fails: the screen stays open and the
		// server keeps its order.
		user(READER).token = "expired";
		shadowOf(manage).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until some other toast replaces the minimum-sites one, showing the save
				// was answered.
				return !"请至少保留2个站点!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(manage.isFinishing());
		assertEquals("[s1, s3, s6]", user(READER).sites.keySet().toString());
		user(READER).token = token;
		shadowOf(manage).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return manage.isFinishing();
			}
		});
		// With the real token back, the save finishes the screen and stores the new order on the
		// server.
		assertEquals("[s6, s1]", user(READER).sites.keySet().toString());
		// back on the tab, which shows the new order
		main.getSupportFragmentManager().findFragmentById(R.id.content_frame).onResume();
		waitForNames(main.findViewById(R.id.content_frame), "Pixel Notes,橙子技术博客,");
	}

	@Test
	public void sortReordersMySitesAndMarkAllReadClearsTheCounts() throws Exception {
		final MyMainActivity2 main = mySites("Pixel Notes,灵感设计,橙子技术博客,", "s6", "s3", "s1");
		final View root = main.findViewById(R.id.content_frame);
		shadowOf(main).clickMenuItem(RightMenuBase.ID_SITE_SORT);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("排序方式(当前是我的排序)", dialog.getTitleView().getText().toString());
		// Position 1 sorts by the time of each site's newest article.
		pick(dialog, 1);
		// by the time of the newest article
		waitForNames(root, "橙子技术博客,灵感设计,Pixel Notes,");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(listOf(root), "橙子技术博客").findViewById(R.id.cnt).getVisibility() == View.VISIBLE;
			}
		});
		shadowOf(main).clickMenuItem(RightMenuBase.ID_SITE_MARK_READ);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits both for the server to record a read time and for the unread count to
				// disappear.
				return user(READER).sitesReadAt > 0
						&& row(listOf(root), "橙子技术博客").findViewById(R.id.cnt).getVisibility() == View.GONE;
			}
		});
		// counted again from the server, nothing is unread
		((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
		waitForNames(root, "橙子技术博客,灵感设计,Pixel Notes,");
		// A fresh count from the server still shows nothing unread.
		assertEquals(View.GONE, row(listOf(root), "橙子技术博客").findViewById(R.id.cnt).getVisibility());
	}

	@Test
	public void sortNeedsALogin() throws Exception {
		MyMainActivity2 main = startApp();
		openDrawerItem(main, R.id.site);
		shadowOf(main).clickMenuItem(RightMenuBase.ID_SITE_SORT);
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
		// No sort dialog may be showing without a login.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutLoginTheFollowsStayOnTheDevice() throws Exception {
		final MyMainActivity2 main = startApp();
		openDrawerItem(main, R.id.site);
		View root = main.findViewById(R.id.content_frame);
		waitForNames(root, "橙子技术博客,数码前线,");
		// Without a login, following only writes to the device.
		HotSiteActivity hot = Robolectric.buildActivity(HotSiteActivity.class, new Intent(main, HotSiteActivity.class)).setup().get();
		waitForNames(hot.findViewById(R.id.content), "北辰创投观察,数码前线,");
		row((ListView) hot.findViewById(R.id.content), "北辰创投观察").findViewById(R.id.follow).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DAOFactory.getSiteDAO().isFollowed("s4");
			}
		});
		// the follow task writes the device's store after it marks the id
		waitForTasks();
		main.getSupportFragmentManager().findFragmentById(R.id.content_frame).onResume();
		waitForNames(root, "北辰创投观察,橙子技术博客,数码前线,");
		// read back from the device's store
		DAOFactory.clearCache();
		((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onRefresh();
		waitForNames(root, "北辰创投观察,橙子技术博客,数码前线,");
	}

	@Test
	public void startOnWifiFetchesMySitesAgainWhenTheyCameFromTheCache() throws Exception {
		login(READER, "reader123");
		// Loads my sites once while logged in, so the list is kept on the device before the server
		// changes.
		DAOFactory.getSiteDAO().getMySourceList(false, (com.teltera.activity.AppContext) RuntimeEnvironment.getApplication());
		// followed elsewhere after the list was kept on the device
		user(READER).sites.put("s2", 2000L);
		DAOFactory.clearCache();
		// Wi-Fi is made active before the start, so the start-up check sees it and fetches the
		// list again.
		wifi();
		startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DAOFactory.getSiteDAO().isFollowed("s2");
			}
		});
	}
}
