/*
 * Drives the main screen's tabbed article lists, and the list and setting screens reached from its
 * menu, against the test server whose Store the tests seed, change and read back. Each test starts
 * the app, logged out or logged in as the reader through login, and reaches the pager's fragments
 * through ArticlePagerAdapter. It waits for asynchronous loads with waitFor before asserting.
 * Store changes are made inside synchronized blocks on the store object. The helpers at the end
 * turn a ListView into its Article rows, their ids or their distinct languages, and fake a
 * pull-to-refresh, a closed network port or a menu tap.
 */
package com.teltera.activity.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.article.fragment.BaseArticleListFragment;
import com.teltera.activity.channel.ChannelActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.user.SocialLoginActivity;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.db.ChannelItemDAODbImpl;
import com.teltera.stub.Store;
import com.teltera.util.Constants;

/**
 * The home article lists: hot-article tabs per channel, the language filter, channel management,
 * read-later and favourites, recommendation languages, and the empty and error states.
 */
public class HomeArticleListsTest extends AppTestBase {

	/** The database helper is a static singleton: open this test's own database. */
	@Test
	public void hotTabsListEachChannelsArticlesAndToolbarTapScrollsToTop() throws Exception {
		// Logged out, the tab order starts with the hot tab and then the recommended one; the
		// logged-in test expects these two swapped.
		MyMainActivity2 main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(Arrays.asList("热门", "推荐", "科技", "创业", "数码", "技术", "设计", "营销"), titles(pager));
		// The hot tab shows every article in the store, so its count must equal the store's size.
		ListView hot = loadedList(pager, 0);
		assertEquals(server.getStore().articles.size(), articles(hot).size());

		pager.setCurrentItem(2);
		ListView keji = loadedList(pager, 2);
		assertFalse(articles(keji).isEmpty());
		// Each article under the third tab must carry CAT_KEJI in the store. The tab also holds
		// fewer rows than the hot tab, so the filter really narrows the list.
		for (Article a : articles(keji)) {
			assertTrue(server.getStore().articles.get(a.getId()).cats.contains(ListCondition.CAT_KEJI));
		}
		assertTrue(articles(keji).size() < articles(hot).size());

		pager.setCurrentItem(0);
		// Scrolling towards the last row first gives the toolbar tap something to undo. The shadow
		// records the target of the last smooth scroll, which must then be 0.
		hot.smoothScrollToPosition(hot.getCount() - 1);
		main.findViewById(R.id.toolbar).performClick();
		assertEquals(0, shadowOf(hot).getSmoothScrolledPosition());
	}

	@Test
	public void loadMorePagesAndPullToRefreshShowsTheUpdatedCount() throws Exception {
		// 35 extra articles make the store larger than one page. Their uts values lie below
		// 1500000000000, so addArticle gives them hot 0.
		for (int i = 0; i < 35; i++) {
			addArticle("p" + i, 1, 1000000000000L + i);
		}
		final MyMainActivity2 main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		final ListView hot = loadedList(pager, 0);
		// The first load stops at DEFAULT_LIMIT rows even though the store holds more.
		assertEquals(ListCondition.DEFAULT_LIMIT, articles(hot).size());

		// the footer row at the end loads the next page
		int last = hot.getCount() - 1;
		hot.performItemClick(null, last, hot.getItemIdAtPosition(last));
		// The wait ends once every stored article is shown, which needs the next page to cover the
		// rest.
		final int total = server.getStore().articles.size();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return articles(hot).size() == total;
			}
		});

		// With nothing left to load, the footer row is removed.
		assertEquals(0, hot.getFooterViewsCount());

		// A refresh with nothing new shows the no-update text. banner reads it from the tagged
		// banner view or, if there is none, from the latest toast.
		pullToRefresh(fragment(pager, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有更新".equals(banner(main));
			}
		});
		// An article stamped now has hot 1000 and the newest uts. It must come back at the top
		// after the next refresh, and the banner then reports one update.
		addArticle("fresh", 1, System.currentTimeMillis());
		pullToRefresh(fragment(pager, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return articles(hot).size() > 0 && articles(hot).get(0).getId().equals("fresh");
			}
		});
		assertEquals("1条更新", banner(main));
	}

	@Test
	public void languageMenuReloadsTheTabsInThatLanguage() throws Exception {
		MyMainActivity2 main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The hot tab starts with more than one language mixed in.
		ListView hot = loadedList(pager, 0);
		assertTrue(langs(hot).size() > 1);

		// After choosing English, every row of the hot tab and of the third tab must have lang 2.
		// The third tab is made current so that its fragment loads under the new choice.
		main.onOptionsItemSelected(menuItem(main, RightMenuBase.ID_HOT_ARTICLE_LANG_EN));
		waitForLangs(hot, 2);
		pager.setCurrentItem(2);
		waitForLangs(loadedList(pager, 2), 2);

		// list, not loadedList, is used here because the list already has rows; only the change to
		// lang 1 is waited for.
		main.onOptionsItemSelected(menuItem(main, RightMenuBase.ID_HOT_ARTICLE_LANG_ZH));
		waitForLangs(list(pager, 2), 1);
		// The all-languages choice brings both languages back, so exactly two distinct values are
		// expected.
		main.onOptionsItemSelected(menuItem(main, RightMenuBase.ID_HOT_ARTICLE_LANG_ALL));
		final ListView keji = list(pager, 2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return langs(keji).size() == 2;
			}
		});
	}

	@Test
	public void loggedOutRecommendedTabLeadsToLogin() throws Exception {
		MyMainActivity2 main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		ArticlePagerAdapter adapter = (ArticlePagerAdapter) pager.getAdapter();
		// Without a login, the second slot holds NotLoginRecArticleFragment, and a tap on its
		// layout asks for SocialLoginActivity. The shadow returns that intent instead of starting
		// the activity.
		assertTrue(adapter.getFragment(1) instanceof NotLoginRecArticleFragment);
		pager.setCurrentItem(1);
		adapter.getFragment(1).getView().findViewById(R.id.layout).performClick();
		assertEquals(SocialLoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInTheRecommendedTabComesFirstWithTheFollowedArticles() throws Exception {
		MyMainActivity2 main = login();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Logged in, the recommended tab moves to the front.
		assertEquals(Arrays.asList("推荐", "热门"), titles(pager).subList(0, 2));
		Store.User user = server.getStore().findUser("reader@reader.example");
		List<Article> rec = articles(loadedList(pager, 0));
		// Each recommended article must come from a site the reader follows or share at least one
		// topic the reader follows. The size check shows the list is not the whole store.
		for (Article a : rec) {
			Store.Article article = server.getStore().articles.get(a.getId());
			assertTrue(user.sites.containsKey(article.siteId)
					|| !java.util.Collections.disjoint(article.topics, user.topics.keySet()));
		}
		assertTrue(rec.size() < server.getStore().articles.size());
	}

	@Test
	public void channelManagementChangesTheTabs() throws Exception {
		MyMainActivity2 main = startApp();
		// The article menu asks for the channel screen, which is built here from the intent the
		// main activity recorded.
		main.onOptionsItemSelected(menuItem(main, RightMenuBase.ID_ARTICLE_MENU));
		ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		GridView mine = (GridView) channels.findViewById(R.id.channel_my);
		GridView others = (GridView) channels.findViewById(R.id.channel_other);
		// Tapping the first of my channels is refused with a toast. Tapping index 2 removes its
		// channel and shifts the rest left, so index 3 then holds the one that was at 4. Two
		// removals leave two channels in the other grid, and tapping its index 1 adds the second
		// removed channel back at the end of mine.
		mine.performItemClick(null, 0, 0); // 推荐 stays
		assertEquals("推荐和热门频道不能移除", ShadowToast.getTextOfLatestToast());
		mine.performItemClick(null, 2, 2); // 科技
		mine.performItemClick(null, 3, 3); // 数码 (after 科技 left)
		assertEquals(2, others.getCount());
		others.performItemClick(null, 1, 1); // 数码 back
		// The filter item leaves the channel screen and asks for a fresh main activity. Its tabs
		// lack the removed channel and end with the one added back.
		channels.onOptionsItemSelected(menuItem(channels, RightMenuBase.ID_ARTICLE_FILTER));

		Intent next = shadowOf(channels).getNextStartedActivity();
		assertEquals(MyMainActivity2.class.getName(), next.getComponent().getClassName());
		MyMainActivity2 again = Robolectric.buildActivity(MyMainActivity2.class, next).setup().get();
		List<String> tabs = titles((ViewPager) again.findViewById(R.id.pager));
		assertFalse(tabs.contains("科技"));
		assertTrue(tabs.containsAll(Arrays.asList("热门", "推荐", "创业", "数码", "技术", "设计", "营销")));
		assertEquals("数码", tabs.get(tabs.size() - 1));

		// after a restart the saved order comes back from the table
		ReflectionHelpers.setStaticField(DAOFactory.class, "channelItemDAO", new ChannelItemDAODbImpl(again));
		again = Robolectric.buildActivity(MyMainActivity2.class).setup().get();
		assertEquals(tabs, titles((ViewPager) again.findViewById(R.id.pager)));
	}

	@Test
	public void readLaterRowsSwipeAwayAndAreMarkedRead() throws Exception {
		MyMainActivity2 main = login();
		final Store.User user = server.getStore().findUser("reader@reader.example");
		// The store is shared with the server, so it is changed only while holding its monitor, as
		// elsewhere in these tests.
		synchronized (server.getStore()) {
			user.late.put("a1001", System.currentTimeMillis());
		}
		// The read-later menu item starts ArticleListActivity2 with TYPE_LATE in the intent.
		main.onOptionsItemSelected(menuItem(main, RightMenuBase.ID_ARTICLE_CAT_LATE));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ListCondition.TYPE_LATE, intent.getIntExtra(Constants.INTENT_TYPE, -1));
		Activity late = Robolectric.buildActivity(ArticleListActivity2.class, intent).setup().get();
		final ListView list = waitForArticles(late.findViewById(android.R.id.list));
		// The list holds the article added just above and a1004, which comes from the store's own
		// read-later data for the reader.
		assertEquals(Arrays.asList("a1001", "a1004"), ids(list));

		// swipe the second row to the left, then tap the delete item it uncovers
		View row = list.getChildAt(2);
		// The touches run at the row's vertical centre: down 10 px inside the right edge, a move
		// to the middle and up there. That is a leftward drag of about half the list's width.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() / 2, y);
		// The delete item is the first child of the row's first child, and the swipe must have
		// made its parent visible.
		View delete = ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
		assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
		delete.performClick();
		// The row leaves the local list at once, but the server's read-later set changes later, so
		// the set is polled under the store's lock.
		assertEquals(Arrays.asList("a1001"), ids(list));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (server.getStore()) {
					return user.late.keySet().equals(java.util.Collections.singleton("a1001"));
				}
			}
		});
	}

	@Test
	public void favouritesListShowsTheServersFavourites() throws Exception {
		MyMainActivity2 main = login();
		// Opened straight from an intent with TYPE_LIKE rather than through the menu.
		Intent intent = new Intent(main, ArticleListActivity2.class);
		intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_LIKE);
		Activity like = Robolectric.buildActivity(ArticleListActivity2.class, intent).setup().get();
		ListView list = waitForArticles(like.findViewById(android.R.id.list));
		// The reader's only favourite in the store is a1002.
		assertEquals(Arrays.asList("a1002"), ids(list));
	}

	@Test
	public void recommendationLanguagesNeedLoginLoadAndSave() throws Exception {
		MyMainActivity2 main = startApp();
		// Logged out, the settings item starts nothing and only shows a toast asking the user to
		// log in.
		main.onOptionsItemSelected(menuItem(main, RightMenuBase.ID_ARTICLE_SETTING));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());

		main = login();
		main.onOptionsItemSelected(menuItem(main, RightMenuBase.ID_ARTICLE_SETTING));
		Intent intent = shadowOf(main).getNextStartedActivity();
		// a failed load shows the error, and a tap on it loads again
		String port = deadProxy();
		final Activity rec = Robolectric.buildActivity(ArticleRecLangActivity.class, intent).setup().get();
		final TextView error = (TextView) rec.findViewById(R.id.empty_result_text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return error.getVisibility() == View.VISIBLE;
			}
		});
		System.setProperty("http.proxyPort", port);
		// With the proxy restored, a tap on the error text loads again and the settings layout
		// appears.
		error.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rec.findViewById(R.id.article_rec_lang_layout).getVisibility() == View.VISIBLE;
			}
		});
		Spinner tech = (Spinner) rec.findViewById(R.id.tech_option);
		Spinner design = (Spinner) rec.findViewById(R.id.design_option);
		Spinner guru = (Spinner) rec.findViewById(R.id.guru_option);
		assertEquals("中文为主", tech.getSelectedItem()); // 0.7
		assertEquals("仅中文", design.getSelectedItem()); // 1.0
		assertEquals("中英各半", guru.getSelectedItem()); // 0.5

		// Choosing item 1 of the tech spinner and submitting must store a ratio of 0.0 both on the
		// server and in the local setting DAO, once the completion toast has shown.
		tech.setSelection(1);
		rec.findViewById(R.id.submit).performClick();
		final Store.User user = server.getStore().findUser("reader@reader.example");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "修改完成".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		synchronized (server.getStore()) {
			assertEquals(0.0, user.recLang.get("tech"), 0);
		}
		assertEquals(0, DAOFactory.getSettingDAO().getRecLangRatios().getTechLangRatio().getValue(), 0);
	}

	@Test
	public void failedLoadShowsTheErrorLayoutAndATapRetriesAndAnEmptyListItsEmptyLayout() throws Exception {
		// the server can't be reached: the hot tab shows its error layout
		String port = deadProxy();
		MyMainActivity2 main = startApp();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		final TextView error = (TextView) fragment(pager, 0).getView().findViewById(R.id.empty_result_text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return error.getVisibility() == View.VISIBLE;
			}
		});
		System.setProperty("http.proxyPort", port);
		error.performClick();
		// The tap reloads the tab; once articles arrive, the error text is hidden again.
		assertFalse(articles(loadedList(pager, 0)).isEmpty());
		assertEquals(View.GONE, error.getVisibility());

		main = login();
		// Emptying the reader's read-later set on the server makes the TYPE_LATE list load
		// nothing. The screen then shows its empty text rather than the error.
		synchronized (server.getStore()) {
			server.getStore().findUser("reader@reader.example").late.clear();
		}
		Intent intent = new Intent(main, ArticleListActivity2.class);
		intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_LATE);
		Activity late = Robolectric.buildActivity(ArticleListActivity2.class, intent).setup().get();
		final TextView empty = (TextView) late.findViewById(R.id.empty_result_text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("无待读文章", empty.getText().toString());
	}

	@Test
	public void aHotFragmentThatTheSystemRecreatesShowsItsTabsAndTakesTheLanguage() throws Exception {
		MyMainActivity2 main = startApp();
		// the system re-creates a fragment through its no-arg constructor, with its saved arguments
		android.os.Bundle args = HotArticleFragment.newInstance(main, ListCondition.TYPE_HOT).getArguments();
		android.support.v4.app.Fragment again = android.support.v4.app.Fragment.instantiate(main,
				HotArticleFragment.class.getName(), args);
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, again).commitNow();
		ViewPager pager = (ViewPager) again.getView().findViewById(R.id.pager);
		assertEquals("热门", pager.getAdapter().getPageTitle(0).toString());
		ListView hot = loadedList(pager, 0);
		// The language choice, made through the activity's menu, must still reach the list of the
		// re-created fragment.
		main.onOptionsItemSelected(menuItem(main, RightMenuBase.ID_HOT_ARTICLE_LANG_EN));
		waitForLangs(hot, 2);
	}

	@Test
	public void aFirstPageKeptInMemoryIsCutToTheAskedSize() throws Exception {
		// No activity runs in this test, so the DAOs are set up directly on the application.
		DAOFactory.initDAOInfo(RuntimeEnvironment.getApplication());
		com.teltera.activity.AppContext app = (com.teltera.activity.AppContext) RuntimeEnvironment.getApplication();
		ArticleListCondition condition = new ArticleListCondition();
		condition.setType(ListCondition.TYPE_HOT);
		assertTrue(DAOFactory.getArticleDAO().getRecArticles(condition, app).size() > 5);
		// The first call returns more than 5 articles. A second call with refreshed false and a
		// limit of 5 must return exactly 5.
		condition.setLimit(5);
		condition.setRefreshed(false);
		assertEquals(5, DAOFactory.getArticleDAO().getRecArticles(condition, app).size());
	}

	// ---- helpers ----

	private MyMainActivity2 login() throws Exception {
		// loginReader must run first so that the main activity starts in the logged-in state.
		loginReader();
		return startApp();
	}

	private void addArticle(String id, int lang, long uts) throws Exception {
		Store store = server.getStore();
		synchronized (store) {
			// A new article copies a1001's seed JSON through a string round trip, so editing the
			// copy's id and title leaves a1001 untouched. Its site comes from a1001, and every new
			// article is in CAT_KEJI.
			Store.Article seed = store.articles.get("a1001");
			Store.Article a = new Store.Article();
			a.seed = new JSONObject(seed.seed.toString()).put("id", id).put("title", "文章 " + id);
			a.id = id;
			a.siteId = seed.siteId;
			a.lang = lang;
			a.uts = uts;
			// Example: a uts of 1000000000000 gives hot 0, while a uts of the current time gives
			// hot 1000.
			a.hot = uts > 1500000000000L ? 1000 : 0;
			a.cats.add(ListCondition.CAT_KEJI);
			store.articles.put(id, a);
		}
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0. The event is recycled after
		// dispatch because obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Points the app at a closed port; returns the server's port. */
	private static String deadProxy() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Port 0 makes the system pick a free port. Closing the socket at once leaves a port where
		// connections are refused, and the proxy property now points there.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		socket.close();
		return port;
	}

	/** What a pull on the list's SwipeRefreshLayout calls. */
	private static void pullToRefresh(BaseArticleListFragment fragment) throws Exception {
		// Uses reflection on SwipeRefreshLayout's private listener field to call onRefresh
		// directly, with no touch gesture and no spinner animation.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getPullListView())).onRefresh();
	}

	private static MenuItem menuItem(Activity activity, int id) {
		// Builds a new MenuBuilder filled by the activity's own onCreateOptionsMenu. The returned
		// item belongs to this copy, so passing it to onOptionsItemSelected reaches the handler by
		// id. The result is null if the activity adds no item with that id.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		return menu.findItem(id);
	}

	private static String banner(Activity activity) {
		View banner = activity.findViewById(R.id.content_frame).findViewWithTag("updated_num_info");
		// Returns the tagged banner's text if the content frame holds one, else the latest toast's
		// text, which may be null.
		return banner == null ? ShadowToast.getTextOfLatestToast() : ((TextView) banner).getText().toString();
	}

	private static List<String> titles(ViewPager pager) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i).toString());
		}
		return titles;
	}

	private static BaseArticleListFragment fragment(ViewPager pager, int i) {
		// Assumes the pager's adapter is an ArticlePagerAdapter and the fragment in that slot a
		// BaseArticleListFragment; the cast fails otherwise.
		return (BaseArticleListFragment) ((ArticlePagerAdapter) pager.getAdapter()).getFragment(i);
	}

	private static ListView list(ViewPager pager, int i) {
		return fragment(pager, i).getListView();
	}

	private static ListView loadedList(ViewPager pager, int i) throws Exception {
		// Waits until at least one Article row is present, so an empty or failed list keeps the
		// wait going.
		return waitForArticles(list(pager, i));
	}

	private static ListView waitForArticles(final View list) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !articles((ListView) list).isEmpty();
			}
		});
		return (ListView) list;
	}

	private static List<Article> articles(ListView list) {
		List<Article> articles = new ArrayList<Article>();
		for (int i = 0; i < list.getCount(); i++) {
			// Only Article items count, so header and footer rows drop out.
			if (list.getItemAtPosition(i) instanceof Article) {
				articles.add((Article) list.getItemAtPosition(i));
			}
		}
		return articles;
	}

	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (Article a : articles(list)) {
			ids.add(a.getId());
		}
		return ids;
	}

	private static List<Integer> langs(ListView list) {
		List<Integer> langs = new ArrayList<Integer>();
		for (Article a : articles(list)) {
			// Collects distinct languages in first-seen order: rows with langs 1, 1, 2 give [1,
			// 2].
			if (!langs.contains(a.getLang())) {
				langs.add(a.getLang());
			}
		}
		return langs;
	}

	private static void waitForLangs(final ListView list, final int lang) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Passes only when every row has the given language; for 2 the result must be [2].
				return langs(list).equals(Arrays.asList(lang));
			}
		});
	}
}
