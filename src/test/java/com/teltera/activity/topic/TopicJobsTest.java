/*
 * Drives the topic screens end to end under Robolectric against the test server's Store, whose
 * reader account each test shapes and later inspects. A test typically sets the reader's followed
 * topics or logs in, then starts an activity, acts on its rows or menu items, and polls with
 * waitFor until the list or the Store reaches the expected state. It polls because loading and
 * server calls complete asynchronously. Row, list and login helpers come from SiteJobsTest. The
 * helpers here build the my-topics and hot-topics screens and compare shown article ids.
 */
package com.teltera.activity.topic;

import static com.teltera.activity.site.SiteJobsTest.READER;
import static com.teltera.activity.site.SiteJobsTest.articleList;
import static com.teltera.activity.site.SiteJobsTest.listOf;
import static com.teltera.activity.site.SiteJobsTest.login;
import static com.teltera.activity.site.SiteJobsTest.menuTitles;
import static com.teltera.activity.site.SiteJobsTest.names;
import static com.teltera.activity.site.SiteJobsTest.openDrawerItem;
import static com.teltera.activity.site.SiteJobsTest.pick;
import static com.teltera.activity.site.SiteJobsTest.row;
import static com.teltera.activity.site.SiteJobsTest.settle;
import static com.teltera.activity.site.SiteJobsTest.waitForNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mobeta.android.dslv.DragSortListView;
import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.site.SiteJobsTest;
import com.teltera.core.article.Article;
import com.teltera.core.source.Source;
import com.teltera.dao.DAOFactory;
import com.teltera.stub.Store;

/**
 * Topics: my topics in the drawer, hot topics, a topic's articles with the language
 * filter, topic manage, sort and mark all read, against the API server. Helpers: SiteJobsTest.
 */
public class TopicJobsTest extends AppTestBase {

	/**
	 * Goes through SiteJobsTest.user on every call, so the polling callbacks below read whatever
	 * that lookup returns at the moment they run.
	 */
	Store.User reader() {
		return SiteJobsTest.user(server.getStore(), READER);
	}

	/** Opens my topics logged in, with these topics followed in this order. */
	MyMainActivity2 myTopics(String names, String... ids) throws Exception {
		MyMainActivity2 main = startApp();
		// Clearing first makes ids the complete followed set. Each id gets 1000 plus its index as
		// its value, so ids "1001","1003","1005" map to 1000, 1001 and 1002, rising in the order
		// given.
		reader().topics.clear();
		for (int i = 0; i < ids.length; i++) {
			reader().topics.put(ids[i], 1000L + i);
		}
		// The Store is seeded before the login, so the topics the app loads after logging in are
		// the ones written above.
		login(READER, "reader123");
		openDrawerItem(main, R.id.topic);
		// Returns only once the content frame's rows read as names, so callers start from a fully
		// loaded list.
		waitForNames(main.findViewById(R.id.content_frame), names);
		return main;
	}

	HotTopicActivity hotTopics() throws Exception {
		return hotTopicsController().get();
	}

	ActivityController<HotTopicActivity> hotTopicsController() throws Exception {
		// The controller is returned rather than only the activity, so a test can recreate it.
		// setup() has already run the create, start and resume steps before the wait.
		ActivityController<HotTopicActivity> hot = Robolectric.buildActivity(HotTopicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotTopicActivity.class)).setup();
		waitForNames(hot.get().findViewById(R.id.content_frame), "Android,Java,Machine Learning,");
		return hot;
	}

	@Test
	public void myTopicsShowTheFollowedTopicsWithUnreadCounts() throws Exception {
		final MyMainActivity2 main = myTopics("Android,用户体验,Machine Learning,", "1001", "1003", "1005");
		final View root = main.findViewById(R.id.content_frame);
		// Android has two articles, neither read yet
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView cnt = (TextView) row(listOf(root), "Android").findViewById(R.id.cnt);
				return cnt.getVisibility() == View.VISIBLE && cnt.getText().toString().equals("2");
			}
		});
		ListView list = listOf(root);
		// The row at the last adapter position, after the three followed topics, is expected to
		// start HotTopicActivity.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		assertEquals(HotTopicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hotTopicsFollowAndUnfollowAtOnceByCategory() throws Exception {
		login(READER, "reader123");
		HotTopicActivity hot = hotTopics();
		ListView topics = listOf(hot.findViewById(R.id.content_frame));
		// Follow and unfollow go to the server, so the Store, not the button, is polled. Per the
		// checks, Java's id there is 1002, and a second click on the same row removes it again.
		row(topics, "Java").findViewById(R.id.follow).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reader().topics.containsKey("1002");
			}
		});
		row(topics, "Java").findViewById(R.id.follow).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !reader().topics.containsKey("1002");
			}
		});
		ListView left = (ListView) hot.findViewById(R.id.left_menu);
		// The left menu holds three categories. Clicking position 1 switches the content to that
		// category, whose only row is the one awaited.
		assertEquals(3, left.getCount());
		left.performItemClick(null, 1, 1);
		waitForNames(hot.findViewById(R.id.content_frame), "用户体验,");
	}

	@Test
	public void hotTopicsComeBackWhenTheSystemRecreatesTheScreen() throws Exception {
		ActivityController<HotTopicActivity> hot = hotTopicsController();
		// recreate destroys and rebuilds the activity the way a configuration change does. The new
		// instance from hot.get() must load the same three names again.
		hot.recreate();
		waitForNames(hot.get().findViewById(R.id.content_frame), "Android,Java,Machine Learning,");
	}

	@Test
	public void followingStopsAtTheLimit() throws Exception {
		// not logged in: 200 sources at most
		DAOFactory.initDAOInfo(RuntimeEnvironment.getApplication());
		// Two hundred logged-out follows reach the limit. The 201st, Java, must be refused with
		// the toast and must not be stored.
		for (int i = 0; i < 200; i++) {
			Source source = new Source();
			source.setId("x" + i);
			source.setName("x" + i);
			DAOFactory.getTopicDAO().follow((com.teltera.activity.AppContext) RuntimeEnvironment.getApplication(), source);
		}
		HotTopicActivity hot = hotTopics();
		row(listOf(hot.findViewById(R.id.content_frame)), "Java").findViewById(R.id.follow).performClick();
		assertEquals("订阅数达到上限，请登录订阅更多频道", ShadowToast.getTextOfLatestToast());
		assertFalse(DAOFactory.getTopicDAO().isFollowed("1002"));
	}

	@Test
	public void topicArticlesFilterByLanguageFollowShareAndCount() throws Exception {
		login(READER, "reader123");
		HotTopicActivity hot = hotTopics();
		ListView topics = listOf(hot.findViewById(R.id.content_frame));
		// Position 1 is the Java row, id 1002. Robolectric only records the started intent, so the
		// test builds TopicArticleListActivity from it.
		topics.performItemClick(topics.getAdapter().getView(1, null, topics), 1, 1);
		final TopicArticleListActivity topic = Robolectric.buildActivity(TopicArticleListActivity.class,
				shadowOf(hot).getNextStartedActivity()).setup().get();
		// Unfiltered shows three articles. The EN filter leaves one and the ZH filter the other
		// two, so the two language lists together make up the full list.
		waitForArticles(topic, "[a1001, a1003, a1007]");
		assertTrue(DAOFactory.getOfflineReadStatDAO().get("1002") != null);
		shadowOf(topic).clickMenuItem(RightMenuBase.ID_TOPIC_ARTICLE_LANG_EN);
		waitForArticles(topic, "[a1003]");
		shadowOf(topic).clickMenuItem(RightMenuBase.ID_TOPIC_ARTICLE_LANG_ZH);
		waitForArticles(topic, "[a1001, a1007]");
		// follow and unfollow from the menu
		assertTrue(menuTitles(topic).contains("订阅主题"));
		shadowOf(topic).clickMenuItem(RightMenuBase.ID_SOURCE_FOLLOW);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reader().topics.containsKey("1002");
			}
		});
		assertTrue(menuTitles(topic).contains("取消订阅"));
		shadowOf(topic).clickMenuItem(RightMenuBase.ID_SOURCE_FOLLOW);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !reader().topics.containsKey("1002");
			}
		});
		shadowOf(topic).clickMenuItem(RightMenuBase.ID_SOURCE_SHARE);
		// Share opens a chooser dialog. Picking item 0 starts an intent whose EXTRA_INTENT carries
		// the text, which must name the topic.
		pick((MaterialDialog) ShadowDialog.getLatestDialog(), 0);
		Intent send = shadowOf(topic).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Java"));
	}

	static void waitForArticles(final TopicArticleListActivity topic, final String ids) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = articleList(topic.getWindow().getDecorView());
				// Builds a string shaped like List.toString from the rows that hold an Article,
				// skipping any other item. A missing list yields "[]". The call retries until that
				// string equals ids.
				StringBuilder shown = new StringBuilder("[");
				for (int i = 0; list != null && i < list.getCount(); i++) {
					if (list.getItemAtPosition(i) instanceof Article) {
						// A length above 1 means an id already follows the opening bracket, so a
						// separator is needed.
						shown.append(shown.length() > 1 ? ", " : "").append(((Article) list.getItemAtPosition(i)).getId());
					}
				}
				return shown.append("]").toString().equals(ids);
			}
		});
	}

	@Test
	public void topicManageKeepsFiveAndSavesTheOrder() throws Exception {
		MyMainActivity2 main = myTopics("Android,Java,用户体验,创业,Machine Learning,智能硬件,", "1001", "1002", "1003",
				"1004", "1005", "1006");
		shadowOf(main).clickMenuItem(RightMenuBase.ID_TOPIC_MY_MANAGE);
		final MyTopicManageActivity manage = Robolectric.buildActivity(MyTopicManageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		DragSortListView list = (DragSortListView) manage.findViewById(android.R.id.list);
		waitForNames(list, "Android,Java,用户体验,创业,Machine Learning,智能硬件,");
		// Removing index 1 drops Java, leaving Android,用户体验,创业,Machine Learning,智能硬件. Index 4 is
		// then 智能硬件, which moveItem(4, 0) brings to the front.
		list.removeItem(1);
		// settle lets the removal's handling finish before the next drag operation acts on the
		// list.
		settle();
		list.moveItem(4, 0);
		waitForNames(list, "智能硬件,Android,用户体验,创业,Machine Learning,");
		// Another removal would leave four topics. It is refused with the toast, and the list
		// keeps five.
		list.removeItem(0);
		settle();
		assertEquals("请至少保留5个主题!", ShadowToast.getTextOfLatestToast());
		assertEquals(5, SiteJobsTest.sources(list).size());
		// This menu item saves and finishes the manage screen. The Store's key order afterwards
		// matches the saved on-screen order: 1006 first, Java's 1002 gone.
		shadowOf(manage).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return manage.isFinishing();
			}
		});
		assertEquals("[1006, 1001, 1003, 1004, 1005]", reader().topics.keySet().toString());
		// onResume is invoked by hand on the drawer's fragment so it reloads and shows the saved
		// order.
		main.getSupportFragmentManager().findFragmentById(R.id.content_frame).onResume();
		waitForNames(main.findViewById(R.id.content_frame), "智能硬件,Android,用户体验,创业,Machine Learning,");
	}

	@Test
	public void topicSortAndMarkAllRead() throws Exception {
		MyMainActivity2 main = myTopics("Machine Learning,用户体验,Android,", "1005", "1003", "1001");
		final View root = main.findViewById(R.id.content_frame);
		shadowOf(main).clickMenuItem(RightMenuBase.ID_TOPIC_SORT);
		// Choice 1 reverses this follow order to Android,用户体验,Machine Learning. The badge is
		// awaited so the later GONE check shows a real change.
		pick((MaterialDialog) ShadowDialog.getLatestDialog(), 1);
		waitForNames(root, "Android,用户体验,Machine Learning,");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(listOf(root), "Android").findViewById(R.id.cnt).getVisibility() == View.VISIBLE;
			}
		});
		shadowOf(main).clickMenuItem(RightMenuBase.ID_TOPIC_MARK_READ);
		// Mark all read must set the server's topicsReadAt and hide Android's badge. The final
		// assert shows the sort order survives the reload.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reader().topicsReadAt > 0
						&& row(listOf(root), "Android").findViewById(R.id.cnt).getVisibility() == View.GONE;
			}
		});
		assertEquals("Android,用户体验,Machine Learning,", names(root));
	}

	@Test
	public void startOnWifiFetchesMyTopicsAgainWhenTheyCameFromTheCache() throws Exception {
		login(READER, "reader123");
		// getMySourceList(false) keeps the reader's list on the device. 1002 is then followed only
		// on the server, and clearCache drops the in-memory copies. A start on wifi must fetch
		// again to learn of 1002.
		DAOFactory.getTopicDAO().getMySourceList(false, (com.teltera.activity.AppContext) RuntimeEnvironment.getApplication());
		// followed elsewhere after the list was kept on the device
		reader().topics.put("1002", 2000L);
		DAOFactory.clearCache();
		SiteJobsTest.wifi();
		startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DAOFactory.getTopicDAO().isFollowed("1002");
			}
		});
	}
}
