/*
 * Robolectric tests of offline reading against the test server's store: choosing channels in the
 * download setup, the offline tab that lists and reopens what was stored, its manage dialog, the
 * clearing at start and smart pre-download on Wi-Fi. The helpers drive the UI the same way each
 * time: offlineTab sets a mobile network and opens the tab, openSetup opens the setup and lays out
 * its list, and row and section read that list's child views. The download manager, its config and
 * the image loaders are static, so freshDatabase resets them before each test. Tests that hold the
 * store's lock can stall the server's replies.
 */
package com.teltera.activity.article.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.article.ArticleListActivity2;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.topic.TopicArticleListActivity;
import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.article.Article;
import com.teltera.core.source.Source;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.wrapper.ArticleCacheManager;
import com.teltera.stub.Store;
import com.teltera.util.SharedPreferenceManager;

/**
 * Offline reading: the download setup, the offline tab, smart pre-download and the clearing at
 * start.
 */
public class OfflineReadingTest extends AppTestBase {

	/**
	 * Runs before every test, so each test starts with no image loader, no cached download ids and
	 * no download manager or config.
	 */
	@Before
	public void freshDatabase() throws Exception {
		// the image caches and the cache of fetched ids live for the process and would point
		// into the storage of an earlier test
		if (ImageLoader.getInstance().isInited()) {
			// Destroying only an initialised loader lets the next use initialise it again against
			// this test's storage.
			ImageLoader.getInstance().destroy();
		}
		// The static instance is replaced by reflection, because the tests have no other way to
		// make KiteImageLoader drop its state.
		Field images = KiteImageLoader.class.getDeclaredField("kiteImageLoader");
		images.setAccessible(true);
		images.set(null, new KiteImageLoader());
		// Every article the server knows is removed from the download cache, so a body fetched by
		// an earlier test does not count as already downloaded.
		for (String id : server.getStore().articles.keySet()) {
			ArticleCacheManager.getDownloadArticleCacheManager().remove(id);
		}
		freshDownloadState();
	}

	/**
	 * Also called in the middle of a test to stand for a restart: the saved choices must then come
	 * from storage, not from memory.
	 */
	void freshDownloadState() {
		// the download manager and its config live for the process
		OfflineDownLoadManager.destroy();
		OfflineDownloadConfig.resetOfflineDownloadConfig();
		OfflineDownloadConfig.setLastConfig(null);
	}

	/** Like waitFor, for the downloads that space their requests (about half a second each). */
	static void waitLong(Callable<Boolean> condition) throws Exception {
		// Each waitFor that times out throws AssertionError, which is caught here. Three caught
		// waits plus the last one give up to four of waitFor's periods, and only the last failure
		// is reported.
		for (int i = 0; i < 3; i++) {
			try {
				waitFor(condition);
				return;
			} catch (AssertionError e) {
				// not yet
			}
		}
		waitFor(condition);
	}

	/** Sets the active network: Wi-Fi, mobile, or none. */
	static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null type clears the active network, so the app sees no connection at all.
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}


	/** Finds the row of the download list that shows the name. */
	static DownloadItemViewHolder row(ListView list, String name) {
		// Only the list's child views are searched, so a row that has not been laid out is not
		// found and null comes back.
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof DownloadItemViewHolder
					&& name.equals(((DownloadItemViewHolder) tag).getName().getText().toString())) {
				return (DownloadItemViewHolder) tag;
			}
		}
		return null;
	}

	/** The title of the setup list's section that shows the name. */
	static String section(ListView list, String name) {
		// Holds the title of the last header row seen. Rows whose item type is not 0 are headers,
		// and a named row belongs to the nearest header above it.
		String section = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof DownloadItemViewHolder) {
				DownloadItemViewHolder holder = (DownloadItemViewHolder) tag;
				if (holder.getDownloadItem().type != 0) {
					section = holder.getName().getText().toString();
				} else if (name.equals(holder.getName().getText().toString())) {
					return section;
				}
			}
		}
		// Returns null when the name is missing or has no header above it.
		return null;
	}

	/** The main screen, switched to the offline tab from the drawer. */
	static MyMainActivity2 offlineTab() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		MyMainActivity2 main = startApp();
		openDrawerItem(main, R.id.offline);
		return main;
	}

	/** Taps the toolbar's item, which must be shown. */
	static void tapToolbar(MyMainActivity2 main, int id) {
		// performIdentifierAction returns false when the toolbar has no such item, so this also
		// asserts that the item is shown.
		assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
	}

	/** Opens the setup from the offline tab's plus icon and waits for its sources. */
	static OfflineDownLoadActivity openSetup(MyMainActivity2 main) throws Exception {
		tapToolbar(main, RightMenuBase.ID_OFFLINE_DOWNLOAD_CAT);
		// The setup activity is built from the intent that next(main) returns after the tap, and
		// setup() runs it through its lifecycle.
		final OfflineDownLoadActivity setup = Robolectric.buildActivity(OfflineDownLoadActivity.class, next(main))
				.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return setup.isFinishLoad();
			}
		});
		// A 4000-pixel-tall layout makes the list create child views for all its rows, which row
		// and section need.
		setup.getListView().layout(0, 0, 480, 4000);
		return setup;
	}

	/** Keeps the hot list, drops read-later, adds a followed topic and downloads on Wi-Fi. */
	OfflineDownLoadActivity download(MyMainActivity2 main) throws Exception {
		final OfflineDownLoadActivity setup = openSetup(main);
		// The hot list is chosen by default. Each click toggles its row, so read-later is dropped
		// and the topic is added.
		assertTrue(row(setup.getListView(), "热门文章").getDownloadState().isNeedDownload());
		row(setup.getListView(), "待读文章").getChecked().performClick();
		row(setup.getListView(), topicName()).getChecked().performClick();
		((CompoundButton) setup.findViewById(R.id.image_load)).setChecked(true);
		network(ConnectivityManager.TYPE_WIFI);
		// On this screen the menu item with id ID_ARTICLE_FILTER starts the download. Because
		// Wi-Fi was set just before, it starts without asking.
		shadowOf(setup).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		assertTrue(setup.getOfflineDownLoadManager().isRunning());
		// the progress notification stays while it runs (each list ends with a pause of a second)
		NotificationManager nm = (NotificationManager) setup.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 0 is the progress notice. Notification 1 carries the final result, as the
		// tests below read it.
		assertEquals("开始离线下载", shadowOf(nm).getNotification(0).tickerText);
		waitLong(new Callable<Boolean>() {
			public Boolean call() {
				return !setup.getOfflineDownLoadManager().isRunning();
			}
		});
		// The progress notice is cancelled once the run ends.
		assertNull(shadowOf(nm).getNotification(0));
		return setup;
	}

	/** Dates the articles of topics 1001 and 1003 an hour ago, so that they count as updated. */
	void updateTopics() {
		Store store = server.getStore();
		// The store is locked while it is changed, because the server reads it from its own
		// threads.
		synchronized (store) {
			for (Store.Article article : store.articles.values()) {
				if (article.topics.contains("1001") || article.topics.contains("1003")) {
					// An hour ago is later than the time the tests treat as last read, so these
					// topics count as updated.
					article.uts = System.currentTimeMillis() - 3600 * 1000;
				}
			}
		}
	}

	/**
	 * Topic 1001 is the followed topic that the setup rows and saved ids refer to.
	 */
	String topicName() {
		return server.getStore().topics.get("1001").name;
	}

	@Test
	public void downloadFetchesTheChosenListsAndBodiesAndKeepsTheChoices() throws Exception {
		updateTopics();
		MyMainActivity2 main = offlineTab();
		OfflineDownLoadActivity setup = download(main);
		NotificationManager nm = (NotificationManager) setup.getSystemService(Context.NOTIFICATION_SERVICE);
		// The result notification reports success.
		assertEquals("下载完成！", shadowOf(nm).getNotification(1).tickerText);
		assertEquals(DownloadState.STATUS_DONE, row(setup.getListView(), topicName()).getDownloadState().getStatus());
		// the hot list holds every article: each body is stored, with its images as chosen
		for (String id : server.getStore().articles.keySet()) {
			// The id is the assertion message, so a failure names the article whose body is
			// missing.
			assertTrue(id, DAOFactory.getArticleDetailDAO().contains(id, setup));
		}
		// Asks the loader for one article image by path with the flag true and expects it to be
		// found, which shows that images were fetched because image loading was switched on.
		assertNotNull(KiteImageLoader.getInstance().loadSyncWithPath(setup,
				Store.IMAGE_HOST + "/articles/a1001-1.png!web", ImageType.HTML, true));
		// Only the two chosen channels are saved, in this order: the hot list's id, then the
		// topic's id.
		assertEquals(Arrays.asList("2", "1001"), savedIds());

		// after a restart the setup offers the saved choices again
		freshDownloadState();
		setup = openSetup(main);
		assertTrue(row(setup.getListView(), "热门文章").getDownloadState().isNeedDownload());
		assertTrue(row(setup.getListView(), topicName()).getDownloadState().isNeedDownload());
		assertFalse(row(setup.getListView(), "待读文章").getDownloadState().isNeedDownload());

		// back on the hot articles the toolbar has their search again, and no plus
		openDrawerItem(main, R.id.article_hot);
		tapToolbar(main, RightMenuBase.ID_SEARCH);
		// findItem returns null, so the plus icon is gone once the tab changes.
		assertNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(RightMenuBase.ID_OFFLINE_DOWNLOAD_CAT));
	}

	/** The names of the channels that the offline tab shows. */
	static List<String> channels(MyMainActivity2 main) {
		// The loop condition checks visibility on every pass, so a hidden layout gives an empty
		// list even when it still has children.
		List<String> names = new ArrayList<String>();
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.download_list_layout);
		for (int i = 0; layout.getVisibility() == View.VISIBLE && i < layout.getChildCount(); i++) {
			names.add(((TextView) layout.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	/** Opens the tab's channel and returns how many articles it lists, each with its stored body. */
	static int openOffline(MyMainActivity2 main, int row, Class<? extends Activity> type) throws Exception {
		// row is the index of the child view in the tab's layout. The test then checks that the
		// tap starts the given activity type.
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.download_list_layout);
		layout.getChildAt(row).performClick();
		Intent intent = next(main);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity channel = Robolectric.buildActivity(type, intent).setup().get();
		final ListView list = (ListView) channel.findViewById(android.R.id.list);
		final List<Article> articles = new ArrayList<Article>();
		// The list is collected again on each poll, because it can fill in steps. Items that are
		// not Article, such as headers, are skipped.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				articles.clear();
				for (int i = 0; i < list.getCount(); i++) {
					if (list.getItemAtPosition(i) instanceof Article) {
						articles.add((Article) list.getItemAtPosition(i));
					}
				}
				return !articles.isEmpty();
			}
		});
		// Each listed article must have a stored detail that succeeds and has content. The callers
		// stop the server first, so none of this can come from the network.
		for (Article article : articles) {
			Article detail = DAOFactory.getArticleDetailDAO().getArticleDetail(article.getId(), channel);
			assertTrue(detail.isSuccess());
			assertNotNull(detail.getContent());
		}
		return articles.size();
	}

	/**
	 * The manage and confirmation dialogs are MaterialDialogs, so the latest dialog is cast to
	 * that type.
	 */
	static MaterialDialog dialog() {
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void offlineTabOpensDownloadedChannelsWithoutNetworkAndManageClearsThem() throws Exception {
		final MyMainActivity2 main = offlineTab();
		download(main);
		// The tab's fragment is resumed again so that it reloads the channels saved by the
		// download.
		main.resumeFragment();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return channels(main).size() == 2;
			}
		});
		assertEquals(Arrays.asList("热门文章", topicName()), channels(main));

		// With the server stopped and no network, both channels must open from storage alone.
		server.stop();
		network(null);
		// The hot list holds every article in the store.
		assertEquals(server.getStore().articles.size(), openOffline(main, 0, ArticleListActivity2.class));
		// Counts the articles tagged with topic 1001, which is the number the topic channel must
		// list.
		int topic = 0;
		for (Store.Article article : server.getStore().articles.values()) {
			topic += article.topics.contains("1001") ? 1 : 0;
		}
		assertEquals(topic, openOffline(main, 1, TopicArticleListActivity.class));

		// manage: delete all, after the confirmation
		main.findViewById(R.id.manage).performClick();
		// Item 3 of the manage dialog is delete all. It opens a confirmation whose positive button
		// does the deleting.
		dialog().getListView().performItemClick(null, 3, 3);
		dialog().getActionButton(DialogAction.POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The intro view comes back once the tab has no channels left.
				return main.findViewById(R.id.intro).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(DAOFactory.getOfflineReadDAO().gets().gets().isEmpty());
		assertFalse(DAOFactory.getArticleDetailDAO().contains("a1001", main));
	}
	@Test
	public void downloadNeedsAChoiceAsksOffWifiAndReportsAFailedFetch() throws Exception {
		MyMainActivity2 main = offlineTab();
		final OfflineDownLoadActivity setup = openSetup(main);
		row(setup.getListView(), "热门文章").getChecked().performClick();
		row(setup.getListView(), "待读文章").getChecked().performClick();
		// With both rows unchecked, nothing is chosen: a toast appears and no run starts.
		shadowOf(setup).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		assertEquals("请选择下载项！", ShadowToast.getTextOfLatestToast());
		assertFalse(setup.getOfflineDownLoadManager().isRunning());

		row(setup.getListView(), "热门文章").getChecked().performClick();
		// offlineTab set a mobile network, so the start waits for a confirmation dialog instead of
		// running at once.
		shadowOf(setup).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		assertFalse(setup.getOfflineDownLoadManager().isRunning());
		// The server is stopped before confirming, so the run's first fetch fails.
		server.stop();
		dialog().getActionButton(DialogAction.POSITIVE).performClick();
		assertTrue(setup.getOfflineDownLoadManager().isRunning());
		waitLong(new Callable<Boolean>() {
			public Boolean call() {
				return !setup.getOfflineDownLoadManager().isRunning();
			}
		});
		DownloadItemViewHolder hot = row(setup.getListView(), "热门文章");
		assertEquals(DownloadState.STATUS_FAILED, hot.getDownloadState().getStatus());
		assertEquals("下载失败", hot.getDownloadState().getMessage());
		NotificationManager nm = (NotificationManager) setup.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("下载失败！", shadowOf(nm).getNotification(1).tickerText);
		// A failed run saves no channel.
		assertTrue(DAOFactory.getOfflineReadDAO().gets().gets().isEmpty());
	}

	/** Saves an offline channel downloaded days ago, opened since when read. */
	static void channel(String id, int daysAgo, boolean read) {
		Source source = new Source(id, "频道" + id, null, false);
		source.setType(Source.TYPE_TOPIC);
		// The 24L keeps the product a long. For 60 days the result is 5,184,000,000 ms, which
		// would overflow an int.
		source.setTime(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
		DAOFactory.getOfflineReadDAO().save(source);
		if (read) {
			// One recorded read marks the channel as opened since it was downloaded.
			DAOFactory.getOfflineReadStatDAO().inc(source);
		}
	}

	static List<String> savedIds() {
		List<String> ids = new ArrayList<String>();
		for (Source source : DAOFactory.getOfflineReadDAO().gets().gets()) {
			ids.add(source.getId());
		}
		return ids;
	}

	@Test
	public void manageDeletesTheChannelsReadAndOlderThanTheChosenAge() throws Exception {
		final MyMainActivity2 main = startApp();
		// With the seven-day choice below, "new" (3 days) is too recent and "unread" was never
		// read. Only "old" (10 days, read) goes, which the toast reports as one channel cleared.
		channel("new", 3, true);
		channel("old", 10, true);
		channel("unread", 10, false);
		main.selectItem(R.id.offline, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return channels(main).size() == 3;
			}
		});
		main.findViewById(R.id.manage).performClick();
		dialog().getListView().performItemClick(null, 0, 0); // older than 7 days
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return channels(main).size() == 2;
			}
		});
		assertEquals("共清理1个频道", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("new", "unread"), savedIds());
	}

	@Test
	public void offlineTabListsChannelsSavedAtTheSameTimeNewestFirst() throws Exception {
		final MyMainActivity2 main = startApp();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 64; i++) {
			Source source = new Source("c" + i, "频道c" + i, null, false);
			source.setType(Source.TYPE_TOPIC);
			// i % 3 spreads the times over now, now-1 and now-2. c0 (time now) comes first. c62 is
			// the last of the now-2 group {c2, c5, …, c62}, so channels with equal times keep the
			// order they were saved in.
			source.setTime(now - i % 3);
			DAOFactory.getOfflineReadDAO().save(source);
		}
		main.selectItem(R.id.offline, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return channels(main).size() == 64;
			}
		});
		assertEquals("c0", savedIds().get(0));
		assertEquals("c62", savedIds().get(63));
	}

	@Test
	public void startClearsChannelsReadAndOlderThanThirtyDaysBeyondTheFirstNine() throws Exception {
		// The DAOs are set up before the app starts, so channels can be saved ahead of the start's
		// clearing.
		DAOFactory.initDAOInfo(RuntimeEnvironment.getApplication());
		List<String> kept = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			// These are read but only 20 to 29 days old, so all ten stay.
			channel("r" + i, 20 + i, true);
			kept.add("r" + i);
		}
		// Read and older than thirty days: "old" and "older" are cleared, while "unread" stays
		// although it is 60 days old. Eleven remain, newest first.
		channel("old", 40, true);
		channel("older", 50, true);
		channel("unread", 60, false);
		kept.add("unread");
		startApp();
		waitLong(new Callable<Boolean>() {
			public Boolean call() {
				return savedIds().size() == 11;
			}
		});
		assertEquals(kept, savedIds());
	}

	@Test
	public void smartDownloadOnWifiFetchesTheListedBodiesForOfflineReading() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		// Smart loading is on by default, so starting on Wi-Fi is enough to fetch bodies.
		assertTrue(SharedPreferenceManager.isSmartLoad(RuntimeEnvironment.getApplication()));
		final MyMainActivity2 main = startApp();
		final List<String> fetched = new ArrayList<String>();
		// The test waits until exactly eight bodies are stored, the first eight of the list.
		waitLong(new Callable<Boolean>() {
			public Boolean call() {
				fetched.clear();
				for (String id : server.getStore().articles.keySet()) {
					if (DAOFactory.getArticleDetailDAO().contains(id, main)) {
						fetched.add(id);
					}
				}
				// the first eight of the list
				return fetched.size() == 8;
			}
		});
		// Once offline, each fetched body must still read back successfully.
		server.stop();
		network(null);
		for (String id : fetched) {
			assertTrue(DAOFactory.getArticleDetailDAO().getArticleDetail(id, main).isSuccess());
		}
	}

	@Test
	public void setupOfAUserWithoutSitesListsTheFollowedTopics() throws Exception {
		// The user's sites are cleared under the store lock before login, so the setup must still
		// list the followed topics.
		synchronized (server.getStore()) {
			server.getStore().findUser("reader@reader.example").sites.clear();
		}
		MyMainActivity2 main = offlineTab();
		loginReader();
		assertNotNull(row(openSetup(main).getListView(), topicName()));
	}

	@Test
	public void setupOfAUserWithoutTopicsListsTheFollowedSites() throws Exception {
		// The same check the other way round: with no topics, the followed site s1 must still be
		// listed.
		synchronized (server.getStore()) {
			server.getStore().findUser("reader@reader.example").topics.clear();
		}
		MyMainActivity2 main = offlineTab();
		loginReader();
		assertNotNull(row(openSetup(main).getListView(), server.getStore().sites.get("s1").name));
	}

	@Test
	public void channelsOfTheSameTimeCompareEqual() {
		// Neither state has a time or spinner index set, so comparing them, or a state with
		// itself, gives 0. After both get INDEX_DEFAULT, the reverse order also gives 0.
		DownloadState a = new DownloadState(new Source("1001", "a", null, false));
		DownloadState b = new DownloadState(new Source("1003", "b", null, false));
		assertEquals(0, OfflineDownloadConfig.compareDownloadState(a, a));
		assertEquals(0, OfflineDownloadConfig.compareDownloadState(a, b));
		a.setSpinnerIndex(DownloadState.INDEX_DEFAULT);
		b.setSpinnerIndex(DownloadState.INDEX_DEFAULT);
		assertEquals(0, OfflineDownloadConfig.compareDownloadState(b, a));
	}

	@Test
	public void aRunStartedWhileTheCancelledOneIsStillFetchingEndsWithItsOwnResult() throws Exception {
		// a followed topic without articles: a run that fetches it ends right after the fetch
		Store store = server.getStore();
		synchronized (store) {
			for (Store.Article article : store.articles.values()) {
				// Topic 1004 loses all its articles, so fetching it returns an empty list.
				article.topics.remove("1004");
			}
		}
		String empty = store.topics.get("1004").name;
		MyMainActivity2 main = offlineTab();
		final OfflineDownLoadActivity setup = openSetup(main);
		row(setup.getListView(), "热门文章").getChecked().performClick();
		row(setup.getListView(), "待读文章").getChecked().performClick();
		// Only the empty topic is left chosen for the first run.
		row(setup.getListView(), empty).getChecked().performClick();
		final DownloadState topic = row(setup.getListView(), empty).getDownloadState();
		network(ConnectivityManager.TYPE_WIFI);
		// While the test holds the store lock, the server cannot answer, so the first run stays
		// stuck in the topic's fetch.
		synchronized (store) {
			// the server holds the topic's fetch while the run is cancelled and one with the hot
			// list starts
			shadowOf(setup).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return topic.getStatus() == DownloadState.STATUS_RUNNING;
				}
			});
			// The second click cancels the stuck run. The list is laid out again so the hot row
			// has a child view, then the hot list is chosen and the third click starts a new run.
			shadowOf(setup).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
			setup.getListView().layout(0, 0, 480, 4000);
			row(setup.getListView(), "热门文章").getChecked().performClick();
			shadowOf(setup).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		}
		waitLong(new Callable<Boolean>() {
			public Boolean call() {
				return !setup.getOfflineDownLoadManager().isRunning();
			}
		});
		// After the lock is released, the late reply from the cancelled run must not end the new
		// run: the hot list finishes, success is reported and the progress notice is gone.
		assertEquals(DownloadState.STATUS_DONE, row(setup.getListView(), "热门文章").getDownloadState().getStatus());
		NotificationManager nm = (NotificationManager) setup.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("下载完成！", shadowOf(nm).getNotification(1).tickerText);
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void followedChannelsUpdatedSinceTheyWereLastReadComeFirst() throws Exception {
		updateTopics();
		MyMainActivity2 main = offlineTab();
		Source read = new Source("1001", topicName(), null, false);
		read.setType(Source.TYPE_TOPIC);
		// A read recorded now is later than topic 1001's update an hour ago, so 1001 goes under
		// the no-updates header while 1003 goes under the recently-updated one.
		DAOFactory.getOfflineReadStatDAO().inc(read);
		ListView list = openSetup(main).getListView();
		assertEquals("没有更新的主题频道", section(list, topicName()));
		assertEquals("近期更新的主题频道", section(list, server.getStore().topics.get("1003").name));
	}
	@Test
	public void loggedInTheRecommendedAndReadLaterListsDownload() throws Exception {
		MyMainActivity2 main = offlineTab();
		loginReader();
		final OfflineDownLoadActivity setup = openSetup(main);
		// For a logged-in user the recommended list is chosen by default. The hot list is then
		// unchecked, so the saved ids are those of the recommended and read-later lists.
		assertTrue(row(setup.getListView(), "推荐文章").getDownloadState().isNeedDownload());
		row(setup.getListView(), "热门文章").getChecked().performClick();
		network(ConnectivityManager.TYPE_WIFI);
		shadowOf(setup).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		waitLong(new Callable<Boolean>() {
			public Boolean call() {
				return !setup.getOfflineDownLoadManager().isRunning();
			}
		});
		assertEquals(Arrays.asList("1", "3"), savedIds());
		// Every article on the reader's read-later list must have its body stored.
		for (String id : server.getStore().findUser("reader@reader.example").late.keySet()) {
			assertTrue(DAOFactory.getArticleDetailDAO().contains(id, setup));
		}
	}
}
