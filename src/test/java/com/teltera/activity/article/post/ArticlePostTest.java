/*
 * Drives the article detail screen under Robolectric and checks each reader action against two
 * records: the device DAO when logged out, and the test server's Store user when logged in.
 * Helpers reset the static caches, open the app on the first article's detail pager, find views
 * inside the page that shows the current article, and open the read-later or favourite list
 * screens. Most actions finish asynchronously, so each test waits with waitFor on an observable
 * condition before it asserts. openDetail must run first in every test, because it starts the app,
 * logs in when asked and waits until the detail has loaded.
 */
package com.teltera.activity.article.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.widget.GridView;
import android.widget.TextView;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.teltera.activity.AppContext;
import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.article.ArticleListActivity2;
import com.teltera.activity.article.details.ArticleCangKanActivity;
import com.teltera.activity.article.details.ArticleMeizuDetailActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.ErrorCheckContainer;
import com.teltera.core.ListCondition;
import com.teltera.core.ShareContent;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.core.kan.Tuikan;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.wrapper.ArticleCacheManager;
import com.teltera.stub.Store;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * What a reader does with an article in the detail screen: read later, favourite (and save into a
 * kan), zan, share, and the replay of actions that failed for want of the network.
 */
public class ArticlePostTest extends AppTestBase {

	/**
	 * The app's article caches, its database helper and its preferences are statics that outlive a
	 * test: start each test without them, as a fresh install would.
	 */
	@Before
	public void resetCaches() throws Exception {
		// Runs before every test, so lists cached by one test never show up in the next one's
		// screens.
		clearStatics();
	}

	/**
	 * Public and static so that other test classes can also start from empty caches. It swaps each
	 * cache held in an ArticleCacheManager static field for a new instance, then resets
	 * ErrorCheckContainer.
	 */
	public static void clearStatics() throws Exception {
		// The no-argument constructor is not public; without setAccessible, newInstance would
		// throw IllegalAccessException.
		Constructor<ArticleCacheManager> make = ArticleCacheManager.class.getDeclaredConstructor();
		make.setAccessible(true);
		for (Field field : ArticleCacheManager.class.getDeclaredFields()) {
			// Only static fields whose declared type is exactly ArticleCacheManager are replaced.
			// Instance fields and fields of other types keep their values, and set(null, …) works
			// only on static fields.
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == ArticleCacheManager.class) {
				field.setAccessible(true);
				// Each matching field gets its own new instance, so two caches never end up
				// sharing one object.
				field.set(null, make.newInstance());
			}
		}
		ErrorCheckContainer.reset();
	}


	/** The ids of the articles that an activity's list shows, once it shows its list. */
	public static List<String> shownIds(final Activity activity) throws Exception {
		// Returns an empty list, not null, when the activity shows no list yet, so callers can
		// poll it inside waitFor.
		List<String> ids = new ArrayList<String>();
		// articleList gives null until the list view exists; the loop's null check then ends at
		// once.
		ListView list = articleList(activity.getWindow().getDecorView());
		for (int i = 0; list != null && i < list.getCount(); i++) {
			// Rows that are not Article, such as headers, are skipped. The result therefore lists
			// ids in display order, not by list position.
			if (list.getItemAtPosition(i) instanceof Article) {
				ids.add(((Article) list.getItemAtPosition(i)).getId());
			}
		}
		return ids;
	}

	/** Starts the app and taps the first article of the main list, which opens the detail pager. */
	public static ArticleMeizuDetailActivity openDetail(boolean login) throws Exception {
		final MyMainActivity2 main = startApp();
		if (login) {
			// Login happens after startApp and before the list wait, so the main list loads as the
			// logged-in reader.
			loginReader();
		}
		// The main list appears asynchronously, and reading it earlier would give null.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return articleList(main.getWindow().getDecorView()) != null;
			}
		});
		ListView list = articleList(main.getWindow().getDecorView());
		int position = 0;
		// Skips leading non-article rows and assumes the list holds at least one Article.
		while (!(list.getItemAtPosition(position) instanceof Article)) {
			position++;
		}
		// The row view is made fresh from the adapter. Robolectric only records the activity that
		// the click would start, and the next line reads that intent.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleMeizuDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is launched by hand; setup() runs create, start and resume.
		final ArticleMeizuDetailActivity detail = Robolectric.buildActivity(ArticleMeizuDetailActivity.class, intent)
				.setup().get();
		// pageView and the menu actions need the loaded article, so the test waits for
		// isFinishLoad.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishLoad();
			}
		});
		return detail;
	}

	/** A view of the page that shows the article on screen (its web view carries the article id). */
	public static View pageView(ArticleMeizuDetailActivity detail, int id) {
		// The pager keeps neighbouring pages alive, each with its own web view. Only the web view
		// tagged with the current article id belongs to the page on screen.
		List<View> webViews = new ArrayList<View>();
		collect(detail.getWindow().getDecorView(), R.id.article_web_view, webViews);
		for (View web : webViews) {
			if (detail.getArticleId().equals(web.getTag())) {
				View page = web;
				// Walks up from that web view until an ancestor contains the wanted id. For a
				// button that sits beside the web view in the page layout, one step up is enough.
				while (page.findViewById(id) == null) {
					page = (View) page.getParent();
				}
				return page.findViewById(id);
			}
		}
		throw new AssertionError("no page for " + detail.getArticleId());
	}

	/**
	 * Depth-first search that also checks the starting view itself and collects every match, not
	 * only the first.
	 */
	private static void collect(View view, int id, List<View> into) {
		if (view.getId() == id) {
			into.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, into);
			}
		}
	}

	/**
	 * The Tuikan rows of the kan picker, with header rows skipped; the adapter check keeps an
	 * unset list from failing.
	 */
	private static List<Tuikan> kans(ListView list) {
		List<Tuikan> kans = new ArrayList<Tuikan>();
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Tuikan) {
				kans.add((Tuikan) list.getItemAtPosition(i));
			}
		}
		return kans;
	}

	/** The read-later or favourite list screen, as the main menu opens it. */
	static Activity myList(int type) throws Exception {
		// INTENT_TYPE decides which list the screen shows: TYPE_LATE for read-later, TYPE_LIKE for
		// favourites.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity2.class);
		intent.putExtra(Constants.INTENT_TYPE, type);
		final Activity activity = Robolectric.buildActivity(ArticleListActivity2.class, intent).setup().get();
		// Runs the work already posted to the main looper. Callers still wait, because the list
		// itself loads later.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * The reader user seeded in the server's Store. Its late, favs, zans and kans fields show what
	 * the server received.
	 */
	static Store.User reader(ArticlePostTest test) {
		return test.server.getStore().findUser("reader@reader.example");
	}

	@Test
	public void readLaterLoggedOutIsKeptOnTheDevice() throws Exception {
		final ArticleMeizuDetailActivity detail = openDetail(false);
		final String id = detail.getArticleId();
		// The read-later item toggles: on an article not yet saved, the first tap adds it.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.article_late));
		assertEquals("已添加", ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The save to the device DAO is asynchronous, so the test waits for a non-empty
				// late list.
				return DAOFactory.getArticleDAO().getLateArticles(new ArticleListCondition(),
						(AppContext) detail.getApplicationContext()).size() > 0;
			}
		});
		final Activity late = myList(ListCondition.TYPE_LATE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shownIds(late).contains(id);
			}
		});
		// Logged out, nothing reaches the server; the article lives only on the device.
		assertFalse(reader(this).late.containsKey(id));

		// Tapping again on the same article removes it, with a different toast, and the device
		// list then empties.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.article_late));
		assertEquals("已阅读", ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DAOFactory.getArticleDAO().getLateArticles(new ArticleListCondition(),
						(AppContext) detail.getApplicationContext()).isEmpty();
			}
		});
	}

	@Test
	public void readLaterLoggedInGoesToTheServer() throws Exception {
		final ArticleMeizuDetailActivity detail = openDetail(true);
		final String id = detail.getArticleId();
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.article_late));
		// Logged in, the action goes to the server, so the test waits for the Store to record it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reader(ArticlePostTest.this).late.containsKey(id);
			}
		});
		final Activity late = myList(ListCondition.TYPE_LATE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The list must show a1004 as well as the new id, so the screen shows more than
				// the one article just added.
				return shownIds(late).contains(id) && shownIds(late).contains("a1004");
			}
		});
		// The second tap removes the article from the server's late list.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.article_late));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !reader(ArticlePostTest.this).late.containsKey(id);
			}
		});
	}

	@Test
	public void favouriteLoggedOutIsKeptOnTheDeviceAndZanIsRefused() throws Exception {
		final ArticleMeizuDetailActivity detail = openDetail(false);
		final String id = detail.getArticleId();
		// The fav button of the page on screen; logged out, it favourites on the device at once.
		pageView(detail, R.id.btn_article_fav).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		final Activity likes = myList(ListCondition.TYPE_LIKE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return shownIds(likes).contains(id);
			}
		});
		// The server's favourites stay untouched while logged out.
		assertFalse(reader(this).favs.containsKey(id));
		// Zan needs a login; logged out, it only shows a toast.
		pageView(detail, R.id.btn_article_zan).performClick();
		assertEquals("请登录先", ShadowToast.getTextOfLatestToast());
		// A second fav tap unfavourites, and the device's favourite list is then empty.
		pageView(detail, R.id.btn_article_fav).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DAOFactory.getArticleDAO().getMyLikeArticles(new ArticleListCondition(),
						(AppContext) detail.getApplicationContext()).isEmpty();
			}
		});
	}

	@Test
	public void loggedOutUnlikeInTheDeviceStoreDropsTheFavourite() throws Exception {
		// The DAO factory needs initialising before the database DAO is built directly, without
		// any activity.
		DAOFactory.initDAOInfo(RuntimeEnvironment.getApplication());
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		com.teltera.dao.db.ArticleDAODbImpl db = new com.teltera.dao.db.ArticleDAODbImpl(app);
		Article article = new Article();
		article.setId("a1005");
		article.setTitle("收藏");
		// Likes then unlikes one article that has only an id and a title. The count goes from 1
		// back to 0 in the device store alone.
		db.doLikeArticle(article, app);
		assertEquals(1, db.getMyLikeArticles(new ArticleListCondition(), app).size());
		db.doUnlikeArticle(article, app);
		assertTrue(db.getMyLikeArticles(new ArticleListCondition(), app).isEmpty());
	}

	@Test
	public void favouriteLoggedInSavesIntoAKanMadeInTheHeaderRow() throws Exception {
		// With no kans left, the kan made below is the only one, at index 0 both on the server and
		// in the list.
		reader(this).kans.clear();
		final ArticleMeizuDetailActivity detail = openDetail(true);
		final String id = detail.getArticleId();
		pageView(detail, R.id.btn_article_fav).performClick();
		// Logged in, fav does not save at once: it starts the kan picker for a result.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ArticleCangKanActivity.class.getName(), intent.getComponent().getClassName());
		final ArticleCangKanActivity kans = Robolectric.buildActivity(ArticleCangKanActivity.class, intent).setup().get();
		final ListView list = (ListView) kans.findViewById(android.R.id.list);
		// The fav-tip preference is set once the picker has loaded its list.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the tip shows once the (short) list has loaded
				return SharedPreferenceManager.isArticleFavTip(kans);
			}
		});
		// Confirming with no kan chosen shows a toast and keeps the picker open.
		kans.onOptionsItemSelected(new RoboMenuItem(RightMenuBase.ID_ARTICLE_FILTER));
		assertEquals("请下拉刷新推刊列表或者创建新推刊！", ShadowToast.getTextOfLatestToast());
		assertFalse(kans.isFinishing());
		// the last header row makes a new kan
		list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list).performClick();
		Dialog made = null;
		// Keeps the last showing dialog that has a name field, which is the one the header row
		// opened.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(R.id.name) != null) {
				made = dialog;
			}
		}
		((EditText) made.findViewById(R.id.name)).setText("稍后细读");
		made.findViewById(R.id.submit).performClick();
		// Waits until the list holds exactly one Tuikan, the kan the server just created.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return kans(list).size() == 1;
			}
		});
		Store.Kan kan = reader(this).kans.get(0);
		assertEquals("稍后细读", kan.name);
		assertEquals("稍后细读", kans(list).get(0).getName());
		// The list has no child views until it is measured and laid out; without this, getChildAt
		// returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// The first child after the headers is the new kan's row, and clicking it selects that
		// kan.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		// Confirming with a kan selected sends the favourite, filed under that kan's id, then
		// finishes the picker with result code 2.
		kans.onOptionsItemSelected(new RoboMenuItem(RightMenuBase.ID_ARTICLE_FILTER));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reader(ArticlePostTest.this).favs.containsKey(id);
			}
		});
		assertEquals(kan.id, reader(this).favs.get(id).cat);
		assertTrue(kans.isFinishing());
		assertEquals(2, shadowOf(kans).getResultCode());
		// Hands the picker's result back to the detail, which then marks its article as liked.
		shadowOf(detail).receiveResult(intent, shadowOf(kans).getResultCode(), shadowOf(kans).getResultIntent());
		assertTrue(detail.getArticle().isLike());

		// a liked article is unliked at once, on the server
		pageView(detail, R.id.btn_article_fav).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !reader(ArticlePostTest.this).favs.containsKey(id);
			}
		});
	}

	@Test
	public void zanReachesTheServerAndTheDetailShowsIt() throws Exception {
		// Marks every article as already zanned, so the detail opens with the zan button on.
		reader(this).zans.addAll(server.getStore().articles.keySet());
		ArticleMeizuDetailActivity detail = openDetail(true);
		final String id = detail.getArticleId();
		View zan = pageView(detail, R.id.btn_article_zan);
		// mResource is the private field that holds the drawable resource the button was given.
		assertEquals(R.drawable.article_detail_like_on, (int) ReflectionHelpers.getField(zan, "mResource"));
		// The first tap removes the zan and the second adds it back, each with its own toast and a
		// matching change on the server.
		zan.performClick();
		assertEquals("已取消赞", ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !reader(ArticlePostTest.this).zans.contains(id);
			}
		});
		zan.performClick();
		assertEquals("已赞过", ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reader(ArticlePostTest.this).zans.contains(id);
			}
		});
	}
	/** Opens the share list and taps the item with that name. */
	private static void share(ArticleMeizuDetailActivity detail, String name) {
		// The share menu item shows a dialog whose grid lists the share targets by label.
		detail.onOptionsItemSelected(new RoboMenuItem(R.id.btn_article_share));
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) item.findViewById(R.id.name)).getText().toString())) {
				// Clicks the grid item whose label matches; the looper is then idled so the
				// click's posted work runs before the test reads the started activity.
				grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Fails when no grid item carries that label.
		throw new AssertionError("no share item " + name);
	}

	/** Installs an app that takes shared text. */
	private static void installSendApp(Activity activity, String packageName) throws Exception {
		// Registers an activity named after the package, with an ACTION_SEND text/plain filter, so
		// app queries for send targets find it.
		ComponentName component = new ComponentName(packageName, packageName + ".Share");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	@Test
	public void shareListReachesEachPlatformAndMoreHandsTheFullTextToTheChooser() throws Exception {
		ArticleMeizuDetailActivity detail = openDetail(false);
		Article article = detail.getArticle();
		ShareContent content = article.toShareContent();
		// With no send app installed, the last item only shows a toast.
		share(detail, "更多");
		assertEquals("没有可用的分享应用！", ShadowToast.getTextOfLatestToast());

		// Installs two send apps; only these two should appear as direct targets later.
		installSendApp(detail, "com.sina.weibo");
		installSendApp(detail, "com.example.mail");
		// For an installed app, the item sends straight to that package with text from its own
		// ShareContent method.
		share(detail, "新浪微博");
		Intent sent = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.sina.weibo", sent.getPackage());
		assertEquals(content.getSinaWeiboShareText(), sent.getStringExtra(Intent.EXTRA_TEXT));
		// When that item's app is missing, the share falls back to a chooser that wraps the send
		// intent.
		share(detail, "腾讯微博");
		sent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		assertEquals(content.getQQWeiboShareText(),
				((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		share(detail, "Qzone");
		sent = shadowOf(detail).getNextStartedActivity();
		assertEquals(content.getText(), ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// the note holds the whole body: each paragraph and image, then the link
		share(detail, "印象笔记");
		String note = ((Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_HTML_TEXT);
		org.jsoup.nodes.Document body = org.jsoup.Jsoup.parse(content.getFullText());
		// Splitting on the opening tag gives one piece more than there are tags. With 3 paragraphs
		// in the body, the note must hold 4 tags: the extra one carries the link.
		assertEquals(body.select("p").size() + 1, note.split("<p>").length - 1);
		// attr returns the src of the first img in the body, which the note must carry.
		assertTrue(note.contains("<img src=\"" + body.select("img").attr("src")));
		assertTrue(note.endsWith("<a href=\"" + content.getUrl() + "\">" + content.getUrl() + "</a></p></div>"));

		// WeChat and Moments go through the social stand-in: no account, no share
		share(detail, "朋友圈");
		// With no account set, this share fails with a toast.
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		Map<String, Object> account = new HashMap<String, Object>();
		account.put("openid", "wx-reader");
		// The account is cleared in finally, so later shares and tests run without it.
		UMSocialService.setAccount(SHARE_MEDIA.WEIXIN, account);
		try {
			share(detail, "微信");
		} finally {
			UMSocialService.setAccount(SHARE_MEDIA.WEIXIN, null);
		}
		NotificationManager notifications = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
		// A successful share is reported by a notification, not a toast; its ticker text is
		// checked.
		assertEquals("分享成功", shadowOf(notifications).getAllNotifications().get(0).tickerText.toString());

		share(detail, "更多");
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		List<Intent> targets = new ArrayList<Intent>();
		targets.add((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
		// The chooser's main intent plus its initial intents must be exactly the two installed
		// apps.
		for (Parcelable more : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
			targets.add((Intent) more);
		}
		assertEquals(2, targets.size());
		for (Intent target : targets) {
			if (target.getPackage().equals("com.example.mail")) {
				assertEquals(KiteUtils.getFullShareText(article.getTitle(), article.getContent(), article.getId()),
						target.getStringExtra(Intent.EXTRA_TEXT));
				// The mail target gets the full text, longer than the title by more than 60
				// characters, so the body is included.
				assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).length() > article.getTitle().length() + 60);
			} else {
				assertEquals("com.sina.weibo", target.getPackage());
			}
		}
	}

	@Test
	public void theQqItemSharesStraightToQq() throws Exception {
		ArticleMeizuDetailActivity detail = openDetail(false);
		Article article = detail.getArticle();
		installSendApp(detail, "com.tencent.mobileqq");
		installSendApp(detail, "com.sina.weibo");
		// Even with another send app installed, this item targets its own package component
		// directly with ACTION_SEND.
		share(detail, "QQ");
		Intent sent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mobileqq", sent.getComponent().getPackageName());
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(article.getTitle()));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(article.getId()));
	}

	@Test
	public void actionsThatFailedOfflineAreReplayedOnceTheServerAnswers() throws Exception {
		final ArticleMeizuDetailActivity detail = openDetail(true);
		final String id = detail.getArticleId();
		// With this preference on, the fav tap goes straight to the server, with no kan picker to
		// answer.
		SharedPreferenceManager.setArticleFavOn(true, detail);
		// Binding port 0 gets a free port; closing it right away leaves a port that refuses
		// connections, so requests through the proxy fail.
		ServerSocket closed = new ServerSocket(0);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			detail.onOptionsItemSelected(new RoboMenuItem(R.id.article_late));
			// Lets the failing requests finish, so each failure is recorded before the next
			// action.
			waitForTasks();
			pageView(detail, R.id.btn_article_fav).performClick();
			waitForTasks();
		} finally {
			// The proxy port is restored in finally, so the replay and later tests reach the
			// server again.
			System.setProperty("http.proxyPort", port);
		}
		assertFalse(reader(this).late.containsKey(id));
		assertFalse(reader(this).favs.containsKey(id));

		// Replays the recorded failed actions; the checks right after rely on the replay finishing
		// before this call returns.
		DAOFactory.redoUserOp((AppContext) detail.getApplicationContext());
		assertTrue(reader(this).late.containsKey(id));
		assertTrue(reader(this).favs.containsKey(id));
	}

	@Test
	public void theEvernoteNoteKeepsEscapedTextAsText() throws Exception {
		// Puts a paragraph with entity-escaped markup first in every article, so whichever article
		// opens first carries it.
		for (Store.Article a : server.getStore().articles.values()) {
			a.seed.put("content", "<p>用 &lt;b&gt; 加粗，A&amp;B</p>" + a.seed.getString("content"));
		}
		ArticleMeizuDetailActivity detail = openDetail(false);
		share(detail, "印象笔记");
		String note = ((Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_HTML_TEXT);
		// The entities must stay escaped in the note; the message argument shows the whole note
		// when the check fails.
		assertTrue(note, note.startsWith("<div><p>用 &lt;b&gt; 加粗，A&amp;B</p><p>"));
	}
}
