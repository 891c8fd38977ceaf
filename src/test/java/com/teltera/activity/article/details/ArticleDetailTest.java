/*
 * Exercises the article detail screen opened from the main list. It covers page contents and read
 * marks, the offline body, error and retry, and body images with the zoom dialog. It also covers
 * toolbar menu settings, volume-key paging, related channels, links, corrections, the trim of
 * stored bodies at start-up and the comment count on the bar. showList sets the fields main and
 * list, and click sets controller, so article, rowTitleColour and click need showList first. Pages
 * are read through the ShadowWebView: the HTML given to loadDataWithBaseURL, the last loaded
 * script, the WebViewClient and the JavaScript bridge.
 */
package com.teltera.activity.article.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.AppContext;
import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.site.SiteArticleListActivity;
import com.teltera.activity.topic.TopicArticleListActivity;
import com.teltera.activity.util.ArticleUrlActivity;
import com.teltera.activity.util.ImageZoomDialog;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.article.Article;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.db.DatabaseHelper;
import com.teltera.stub.Store;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.ThemeUtils;

/**
 * Reading an article: the detail pager opened from a list, its page, images, reading settings,
 * related channels, links, correction and the offline body.
 */
@Config(shadows = ArticleDetailTest.TextCanvas.class)
public class ArticleDetailTest extends AppTestBase {

	private MyMainActivity2 main;
	private ListView list;
	/**
	 * Kept so that a test can pause and resume the detail activity after click has built it.
	 */
	private ActivityController<ArticleMeizuDetailActivity> controller;

	/**
	 * The paging setting and the image caches are held in statics that outlive a test's
	 * application: each test starts with fresh ones.
	 */
	@Before
	public void freshState() throws Exception {
		// A Class argument clears a static field; an object argument clears a field of that
		// instance.
		clear(SharedPreferenceManager.class, "isFlipOn");
		clear(KiteImageLoader.getInstance(), "sysCacheDir", "tmpCacheDir", "sysImageLoader", "tmpImageLoader");
	}

	private static void clear(Object owner, String... names) throws Exception {
		for (String name : names) {
			// getDeclaredField looks only at the class itself, so each named field must be
			// declared there, not inherited.
			Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner instanceof Class ? null : owner, null);
		}
	}

	@After
	public void dayMode() throws Exception {
		// nightMode is a static of ThemeUtils; setting it back to false stops one test's night
		// mode from reaching the next.
		Field night = ThemeUtils.class.getDeclaredField("nightMode");
		night.setAccessible(true);
		night.set(null, false);
	}


	/** Starts the app and waits for the main screen's article list. */
	private void showList() throws Exception {
		main = startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return articleList(main.getWindow().getDecorView()) != null;
			}
		});
		list = articleList(main.getWindow().getDecorView());
	}

	/** The list's article at index (headers not counted). */
	private Article article(int index) {
		// Header rows come first in the adapter, so the index is shifted past them.
		return (Article) list.getItemAtPosition(list.getHeaderViewsCount() + index);
	}

	/** Taps the list's article at index and starts the screen that the tap asks for. */
	private ArticleMeizuDetailActivity click(int index) {
		int position = list.getHeaderViewsCount() + index;
		// The adapter makes a fresh row view for the click. Robolectric records the started intent
		// instead of starting it, so the detail is built from that intent, and setup runs it
		// through create, start and resume.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleMeizuDetailActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(ArticleMeizuDetailActivity.class, intent).setup();
		return controller.get();
	}

	private ArticleMeizuDetailActivity open(int index) throws Exception {
		showList();
		ArticleMeizuDetailActivity detail = click(index);
		waitForPage(detail);
		return detail;
	}

	/** Waits until the page on screen shows its body. */
	private static String waitForPage(final ArticleMeizuDetailActivity detail) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page is ready only when the pager has a current holder, that holder has its
				// detail, and its WebView has been given HTML.
				ArticleFlipviewHolder holder = detail.adapter.getCurrentArticleFlipviewHolder();
				return holder != null && holder.getArticleDetail() != null && html(holder) != null;
			}
		});
		return html(detail.adapter.getCurrentArticleFlipviewHolder());
	}

	private static String html(ArticleFlipviewHolder holder) {
		// Null until the WebView receives loadDataWithBaseURL, then the HTML passed in.
		return shadowOf(holder.getWebView()).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf(holder.getWebView()).getLastLoadDataWithBaseURL().data;
	}

	/** The colour of the title in the list's row for the article at index. */
	private int rowTitleColour(int index) {
		int position = list.getHeaderViewsCount() + index;
		// The row view is built anew from the adapter, so its title colour shows the article's
		// current read state.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.texttitle)).getCurrentTextColor();
	}

	@Test
	public void openingFromAListShowsThatArticleAndSwipesToItsNeighbours() throws Exception {
		showList();
		final Article second = article(1);
		final Article third = article(2);
		// The unread colour is read before opening, so the later checks have a reference.
		int unread = rowTitleColour(1);
		final ArticleMeizuDetailActivity detail = click(1);
		waitForPage(detail);
		assertEquals(second.getId(), detail.getArticleId());
		ArticleFlipviewHolder holder = detail.adapter.getCurrentArticleFlipviewHolder();
		assertEquals(second.getTitle(), holder.getTitle().getText().toString());
		assertEquals(second.getSiteTitle(), holder.getFeedTitle().getText().toString());
		assertEquals(second.getPubTime(), holder.getPubTime().getText().toString());
		// the body from the detail endpoint, in the page with its stylesheets
		String html = html(holder);
		Store.Article seed = server.getStore().articles.get(second.getId());
		// The page must contain the text of the first paragraph of the stored content, both
		// stylesheets from the assets, and the first image's url as ori_link.
		assertTrue(html.contains(Jsoup.parse(seed.seed.getString("content")).select("p").first().text()));
		assertTrue(html.contains("file:///android_asset/tuicool.css"));
		assertTrue(html.contains("file:///android_asset/github.css"));
		assertTrue(html.contains("ori_link=\"" + seed.seed.getJSONArray("images").getJSONObject(0).getString("url")));

		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(2);
		// Pager items match list indices: item 2 is the third article.
		assertEquals(third.getId(), detail.getArticleId());
		assertEquals(third.getTitle(), detail.adapter.getCurrentArticleFlipviewHolder().getTitle().getText().toString());
		// Both viewed articles are marked read asynchronously. The first article, never opened,
		// stays unread, so its row keeps the earlier colour while rows 1 and 2 turn gray.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DAOFactory.getArticleReadInfoDAO().contains(second.getId())
						&& DAOFactory.getArticleReadInfoDAO().contains(third.getId());
			}
		});
		assertFalse(DAOFactory.getArticleReadInfoDAO().contains(article(0).getId()));
		assertEquals(unread, rowTitleColour(0));
		assertEquals(main.getResources().getColor(ThemeUtils.getGrayTextColor()), rowTitleColour(1));
		assertEquals(main.getResources().getColor(ThemeUtils.getGrayTextColor()), rowTitleColour(2));
	}

	@Test
	public void downloadedBodyOpensWithoutTheNetwork() throws Exception {
		showList();
		String id = article(0).getId();
		// No body is stored before the download call.
		assertFalse(DAOFactory.getArticleDetailDAO().contains(id, main));
		// what the offline download stores for each article
		assertTrue(DAOFactory.getArticleDetailDAO().getOfflineArticleDetail(id, main).isSuccess());
		// With the server stopped and no active network, the page can only come from the stored
		// body.
		server.stop();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ArticleMeizuDetailActivity detail = click(0);
		waitForPage(detail);
		assertEquals(id, detail.getArticleId());
		assertTrue(html(detail.adapter.getCurrentArticleFlipviewHolder())
				.contains(Jsoup.parse(server.getStore().articles.get(id).seed.getString("content")).select("p").first().text()));
	}

	@Test
	public void aFailedLoadShowsTheServersTipAndATapLoadsAgain() throws Exception {
		showList();
		String id = article(0).getId();
		Store.Article gone;
		// Removing the article from the store makes the detail request fail, and the error text
		// carries the message the server sent.
		synchronized (server.getStore()) {
			gone = server.getStore().articles.remove(id);
		}
		final ArticleMeizuDetailActivity detail = click(0);
		final TextView error = (TextView) page(detail).findViewById(R.id.empty_result_text);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return error.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("文章不存在", error.getText().toString());
		// The page's content view is hidden while the error shows.
		assertEquals(View.GONE, detail.adapter.getCurrentArticleFlipviewHolder().getView().getVisibility());

		synchronized (server.getStore()) {
			server.getStore().articles.put(id, gone);
		}
		error.performClick();
		waitForPage(detail);
		// Idling the main looper by one second lets delayed view changes run before visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, detail.adapter.getCurrentArticleFlipviewHolder().getView().getVisibility());
	}

	/** The pager's page that shows the current article. */
	private static View page(ArticleMeizuDetailActivity detail) {
		View view = detail.adapter.getCurrentArticleFlipviewHolder().getView();
		// Climbs from the holder's view to the pager's direct child.
		while (!(view.getParent() instanceof ViewPager)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Lets the page's WebView report that it finished loading, as the browser engine does. */
	private static void pageFinished(ArticleFlipviewHolder holder) {
		// Robolectric does not load pages, so the client's onPageFinished is called by hand, with
		// a null URL.
		shadowOf(holder.getWebView()).getWebViewClient().onPageFinished(holder.getWebView(), null);
	}

	/** The local file that the page's image loader swapped in for the body image, or null. */
	private static String loadedImage(ArticleFlipviewHolder holder) {
		// The last loaded URL is the script the image loader ran, which may write characters as
		// backslash-u escapes.
		String js = shadowOf(holder.getWebView()).getLastLoadedUrl();
		StringBuffer decoded = new StringBuffer();
		// Each escape with four lowercase hex digits becomes its character; quoteReplacement keeps
		// a dollar sign or backslash in that character literal.
		Matcher u = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(js == null ? "" : js);
		while (u.find()) {
			u.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(u.group(1), 16))));
		}
		Matcher m = Pattern.compile("\"src\",\"file://([^\"]+)\"").matcher(u.appendTail(decoded));
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void bodyImagesLoadAndTheZoomDialogSavesThem() throws Exception {
		final ArticleMeizuDetailActivity detail = open(0);
		final ArticleFlipviewHolder holder = detail.adapter.getCurrentArticleFlipviewHolder();
		pageFinished(holder);
		// The body image counts as loaded once the script names a local file, and that file must
		// not be empty.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return loadedImage(holder) != null;
			}
		});
		assertTrue(new File(loadedImage(holder)).length() > 0);

		// a tap on the image calls the page's bridge, which opens the zoom dialog
		Matcher tap = Pattern.compile("onImageClick\\('([^']+)'\\)").matcher(html(holder));
		assertTrue(tap.find());
		// The bridge registered as mWebViewImageListener is called through reflection with the
		// argument of the page's onImageClick call, and it asks for ImageZoomDialog.
		Object bridge = shadowOf(holder.getWebView()).getJavascriptInterface("mWebViewImageListener");
		Method click = bridge.getClass().getMethod("onImageClick", String.class);
		click.setAccessible(true);
		click.invoke(bridge, tap.group(1));
		Intent intent = shadowOf(detail).getNextStartedActivity();
		final ImageZoomDialog zoom = Robolectric.buildActivity(ImageZoomDialog.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return zoom.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE;
			}
		});
		// Saving must add exactly one file to the app's save directory.
		File dir = new File(((AppContext) zoom.getApplication()).getSaveImagePath());
		int before = dir.list().length;
		zoom.findViewById(R.id.btn_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, dir.list().length);
	}

	/** Taps an item of the detail's toolbar menu, or of its "more" submenu. */
	static void menu(ArticleMeizuDetailActivity detail, int id) {
		Menu menu = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
		// Items that are not on the toolbar live in the submenu of the ID_ARTICLE_FILTER item.
		// performIdentifierAction must report the item as handled, and idling the main looper then
		// runs whatever the handler posted.
		MenuItem more = menu.findItem(RightMenuBase.ID_ARTICLE_FILTER);
		assertNotNull(more);
		assertTrue(menu.findItem(id) != null ? menu.performIdentifierAction(id, 0)
				: more.getSubMenu().performIdentifierAction(id, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fontSizeDialogResizesTheOpenArticle() throws Exception {
		ArticleMeizuDetailActivity detail = open(0);
		menu(detail, R.id.article_font);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("字体大小(当前是中等):", dialog.getTitleView().getText().toString());
		ListView sizes = dialog.getListView();
		// Item 4 of the size list stores font size 5, and the open page's WebView default font
		// size becomes 21.
		sizes.performItemClick(sizes.getAdapter().getView(4, null, sizes), 4, 4);
		assertEquals(5, SharedPreferenceManager.getFontSize(detail));
		ArticleFlipviewHolder holder = detail.adapter.getCurrentArticleFlipviewHolder();
		assertEquals(21, holder.getWebView().getSettings().getDefaultFontSize());
	}

	private static int background(View view) {
		// The view's background must be a ColorDrawable, or the cast fails.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void backgroundSwitchRethemesTheOpenArticleAndNightModeHasItsOwn() throws Exception {
		ArticleMeizuDetailActivity detail = open(0);
		ArticleFlipviewHolder holder = detail.adapter.getCurrentArticleFlipviewHolder();
		assertTrue(html(holder).contains("github.css"));
		menu(detail, R.id.bg_setting);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View headSwitch = dialog.findViewById(R.id.head_bg_switch_layout);
		assertEquals(View.VISIBLE, headSwitch.getVisibility());
		// Choosing pink4 hides the head switch and recolours the page. It also rewrites the HTML
		// with its own pre style in place of github.css.
		dialog.findViewById(R.id.btn_article_bg_pink4).performClick();
		assertEquals(View.GONE, headSwitch.getVisibility());
		assertEquals(detail.getResources().getColor(R.color.article_detail_pink4), background(holder.getView()));
		assertTrue(html(holder).contains("pre{background:#1b6b7a;"));
		assertFalse(html(holder).contains("github.css"));

		// night mode: its own page colours, and the background dialog gives way to a tip
		SharedPreferenceManager.setNightMode(true, detail);
		// The night setting and theme are applied before a new detail is built from the same
		// intent, so the new page is drawn in night mode; dayMode resets the static afterwards.
		ThemeUtils.setThemeMode(detail);
		ArticleMeizuDetailActivity night = Robolectric.buildActivity(ArticleMeizuDetailActivity.class, detail.getIntent()).setup().get();
		String html = waitForPage(night);
		assertTrue(html.contains("body{color:#BEBEBE;}"));
		holder = night.adapter.getCurrentArticleFlipviewHolder();
		assertEquals(detail.getResources().getColor(R.color.article_detail_night), background(holder.getView()));
		menu(night, R.id.bg_setting);
		MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("请在白天模式更换正文背景", tip.getContentView().getText().toString());
	}

	@Test
	public void volumeKeysPageOnlyWhenPagingIsOn() throws Exception {
		ArticleMeizuDetailActivity detail = open(0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// off: the first press explains the setting and the page stays
		assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(0, pager.getCurrentItem());
		MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertTrue(tip.getContentView().getText().toString().contains("翻页选项"));

		menu(detail, R.id.flip_on);
		assertTrue(SharedPreferenceManager.isArticleFlipOn(detail));
		// With paging on, volume down moves from item 0 to item 1. Of the two volume-up presses,
		// the first goes back to 0 and the second finds no earlier page and shows the
		// first-article toast.
		assertTrue(detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(article(1).getId(), detail.getArticleId());
		detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, pager.getCurrentItem());
		assertEquals("已经是第一篇文章", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void relatedChannelsRowOpensTheSiteAndTheTopicLists() throws Exception {
		ArticleMeizuDetailActivity detail = open(0);
		Store.Article article = server.getStore().articles.get(detail.getArticleId());
		View page = detail.adapter.getCurrentArticleFlipviewHolder().getView();
		// The related row appears after a delay, so the main looper is idled by five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.VISIBLE, page.findViewById(R.id.article_body_site).getVisibility());
		// the site first, then the article's topics
		assertEquals(server.getStore().sites.get(article.siteId).name,
				((TextView) page.findViewById(R.id.related_source1_title)).getText().toString());
		assertEquals(server.getStore().topics.get(article.topics.get(0)).name,
				((TextView) page.findViewById(R.id.related_source2_title)).getText().toString());
		// the follow icon shows only on a channel that is not followed yet
		assertTrue(DAOFactory.getSiteDAO().isFollowed(article.siteId));
		assertEquals(View.GONE, page.findViewById(R.id.related_source1_op).getVisibility());
		assertFalse(DAOFactory.getTopicDAO().isFollowed(article.topics.get(0)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.related_source2_op).getVisibility());
		page.findViewById(R.id.article_realted_item1).performClick();
		assertEquals(SiteArticleListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.article_realted_item2).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(TopicArticleListActivity.class.getName(), intent.getComponent().getClassName());
		final TopicArticleListActivity topic = Robolectric.buildActivity(TopicArticleListActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return articleList(topic.getWindow().getDecorView()) != null;
			}
		});
		ListView articles = articleList(topic.getWindow().getDecorView());
		// Every article in the topic list must carry that topic in the store.
		for (int i = 0; i < articles.getCount(); i++) {
			if (articles.getItemAtPosition(i) instanceof Article) {
				String id = ((Article) articles.getItemAtPosition(i)).getId();
				assertTrue(id, server.getStore().articles.get(id).topics.contains(article.topics.get(0)));
			}
		}
	}

	@Test
	public void linksOpenInTheAppOrInTheBrowserAsSet() throws Exception {
		ArticleMeizuDetailActivity detail = open(0);
		ArticleFlipviewHolder holder = detail.adapter.getCurrentArticleFlipviewHolder();
		Matcher link = Pattern.compile("href=\"(http[^\"]+)\" class=\"yangshi\"").matcher(html(holder));
		assertTrue(link.find());
		WebViewClient client = shadowOf(holder.getWebView()).getWebViewClient();
		// The override returns true and opens ArticleUrlActivity with the URL minus the appended
		// utm_source query, and that page loads the same URL.
		assertTrue(client.shouldOverrideUrlLoading(holder.getWebView(), link.group(1) + "?utm_source=tuicool"));
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ArticleUrlActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(link.group(1), intent.getStringExtra("url"));
		ArticleUrlActivity page = Robolectric.buildActivity(ArticleUrlActivity.class, intent).setup().get();
		assertEquals(link.group(1), shadowOf((WebView) page.findViewById(R.id.article_url_web_view)).getLastLoadedUrl());

		// With the external-browser setting on, the same link yields an ACTION_VIEW intent for the
		// URL.
		SharedPreferenceManager.setArticleUrlExtBrowser(true, detail);
		client.shouldOverrideUrlLoading(holder.getWebView(), link.group(1));
		intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(link.group(1), intent.getDataString());
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected network of the given type, so checks on the active network see that
		// type.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** Lets the page finish and waits until its image loader (a serial task) is through. */
	private static void loadImages(ArticleFlipviewHolder holder) throws Exception {
		pageFinished(holder);
		final boolean[] done = new boolean[1];
		// SERIAL_EXECUTOR runs one task at a time in order, so this marker runs only after the
		// tasks queued before it, among them the image loader's. Idling the main looper then runs
		// the work those tasks posted back.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wifiOnlyImagesWaitForWifiAndSmallScreensGetTheSmallImages() throws Exception {
		SharedPreferenceManager.setOnlyWifiLoadImage(true, RuntimeEnvironment.getApplication());
		network(ConnectivityManager.TYPE_MOBILE);
		ArticleMeizuDetailActivity detail = open(0);
		ArticleFlipviewHolder holder = detail.adapter.getCurrentArticleFlipviewHolder();
		loadImages(holder);
		// On mobile with the Wi-Fi-only setting on, no image is swapped in.
		assertNull(loadedImage(holder));

		network(ConnectivityManager.TYPE_WIFI);
		loadImages(holder);
		String url = server.getStore().articles.get(detail.getArticleId()).seed.getJSONArray("images").getJSONObject(0).getString("url");
		// On Wi-Fi at the default density, the page links the image url with !web appended. The
		// loaded file has the width that the detail's first image info gives.
		assertTrue(html(holder).contains("ori_link=\"" + url + "!web\""));
		assertEquals(holder.getArticleDetail().getImageInfos().iterator().next().getWidth(),
				BitmapFactory.decodeFile(loadedImage(holder)).getWidth());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void bigImagesOnWifiForHighDensityScreens() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		ArticleMeizuDetailActivity detail = open(0);
		ArticleFlipviewHolder holder = detail.adapter.getCurrentArticleFlipviewHolder();
		JSONObject image = server.getStore().articles.get(detail.getArticleId()).seed.getJSONArray("images").getJSONObject(0);
		// At xhdpi the page links the image url with no suffix, and the loaded file has the full
		// width from the seed.
		assertTrue(html(holder).contains("ori_link=\"" + image.getString("url") + "\""));
		loadImages(holder);
		assertEquals(image.getInt("width"), BitmapFactory.decodeFile(loadedImage(holder)).getWidth());
	}

	@Test
	public void correctionReachesTheServerAndNeedsAReasonAndALogin() throws Exception {
		ArticleMeizuDetailActivity detail = open(0);
		menu(detail, R.id.article_correct);
		// Logged out, the correction item only shows a toast and starts nothing.
		assertEquals("请登录先", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());

		loginReader();
		menu(detail, R.id.article_correct);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(detail.getArticleId(), intent.getStringExtra("article_id"));
		final ArticleCorrectActivity correct = Robolectric.buildActivity(ArticleCorrectActivity.class, intent).setup().get();
		// Submitting with no reason chosen shows a toast and leaves the screen open.
		shadowOf(correct).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		assertEquals("请选择一个纠错原因", ShadowToast.getTextOfLatestToast());
		assertFalse(correct.isFinishing());
		((RadioButton) correct.findViewById(R.id.type3)).setChecked(true);
		// a report the server refuses leaves the screen open with the server's tip
		Store.Article article;
		synchronized (server.getStore()) {
			// With the article gone from the store, the server refuses the report and the screen
			// stays open.
			article = server.getStore().articles.remove(detail.getArticleId());
		}
		shadowOf(correct).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "文章不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(correct.isFinishing());
		synchronized (server.getStore()) {
			server.getStore().articles.put(article.id, article);
		}
		shadowOf(correct).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return correct.isFinishing();
			}
		});
		// The stored report holds the three strings shown, and the type3 radio button gives reason
		// "3".
		String[] report = server.getStore().corrections.get(0);
		assertEquals(Arrays.asList("1001", detail.getArticleId(), "3"), Arrays.asList(report));
		// The success toast is checked after the detail has been paused and resumed.
		controller.pause().resume();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imageSizesGoWithoutTheMarkupThatFollows() throws Exception {
		showList();
		Store.Article seed = server.getStore().articles.get(article(0).getId());
		String url = seed.seed.getJSONArray("images").getJSONObject(0).getString("url");
		synchronized (server.getStore()) {
			// The content ends in an image with a height attribute, followed by a paragraph that
			// contains quotes; that paragraph must reach the page unchanged.
			seed.seed.put("content", "<p><img src=\"" + url + "\" height=\"200\"/></p><p>他说\"你好\"</p>");
		}
		String html = waitForPage(click(0));
		assertTrue(html, html.contains("<p>他说\"你好\"</p>"));
		assertTrue(html, html.contains("onImageClick('" + url));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pagingOnForgetsThePagesThePagerDestroyed() throws Exception {
		ArticleMeizuDetailActivity detail = open(0);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// Jumps without animation to items 1 to 4 in turn.
		for (int i = 1; i <= 4; i++) {
			pager.setCurrentItem(i, false);
		}
		Field field = ArticleDetailPagerAdapter.class.getDeclaredField("viewHolderMap");
		field.setAccessible(true);
		java.util.Map<Integer, ?> holders = (java.util.Map<Integer, ?>) field.get(detail.adapter);
		// Only the holders for pages 3, 4 and 5 stay in the map, as many as the pager has child
		// pages.
		assertEquals(new java.util.HashSet<Integer>(Arrays.asList(3, 4, 5)), holders.keySet());
		assertEquals(pager.getChildCount(), holders.size());
	}

	/** Keeps the text that the app draws on a canvas (the comment count on the bar's icon). */
	@Implements(Canvas.class)
	public static class TextCanvas extends ShadowLegacyCanvas {
		/**
		 * Static and shared by all tests, so a test that reads it clears it first.
		 */
		static final List<String> drawn = new ArrayList<String>();

		@Implementation
		@Override
		protected void drawText(String text, float x, float y, Paint paint) {
			drawn.add(text);
			// The text is recorded, then drawn as usual.
			super.drawText(text, x, y, paint);
		}
	}

	/** How many stored bodies match the condition. */
	private static long bodies(String where) {
		DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		try {
			// Counts the rows of article_details that match the where clause. The database is
			// closed in finally, even if the count fails.
			return DatabaseUtils.queryNumEntries(helper.openDatabase(), "article_details", where);
		} finally {
			helper.closeDatabase();
		}
	}

	@Test
	public void startKeepsTheNewestBodiesWhenManyShareAnInsertTime() throws Exception {
		DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.openDatabase();
		db.beginTransaction();
		// 1300 rows with pub_time 1000 + i % 3 are written in one transaction: 434 at 1000 and 433
		// each at 1001 and 1002.
		for (int i = 0; i < 1300; i++) {
			db.execSQL("insert into article_details(id,content,pub_time) values(?,?,?)",
					new Object[] { "d" + i, "<p>" + i + "</p>", 1000 + i % 3 });
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		helper.closeDatabase();
		// Start-up trims the table, and the wait ends when 1000 of these rows remain.
		startApp();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bodies("pub_time < 1003") == 1000;
			}
		});
		// All 866 rows at 1001 and 1002 survive. So the 300 removed rows all came from the 434 at
		// pub_time 1000, leaving 134 of them.
		assertEquals(866, bodies("pub_time > 1000 and pub_time < 1003"));
	}

	@Test
	public void meizuDetailShowsTheCommentCountOnItsBar() throws Exception {
		TextCanvas.drawn.clear();
		ArticleMeizuDetailActivity detail = open(0);
		int comments = 0;
		for (Store.Comment comment : server.getStore().comments) {
			// The count of the store's comments for the open article must equal the last text
			// drawn on a canvas.
			comments += comment.articleId.equals(detail.getArticleId()) ? 1 : 0;
		}
		assertTrue(comments > 0);
		assertEquals(String.valueOf(comments), TextCanvas.drawn.get(TextCanvas.drawn.size() - 1));
		// more than 99 comments show as 99+
		String third = article(2).getId();
		synchronized (server.getStore()) {
			// 100 new comments push the third article's count above 99.
			for (int i = 0; i < 100; i++) {
				Store.Comment comment = new Store.Comment();
				comment.id = "c" + i;
				comment.articleId = third;
				comment.userId = 1002;
				comment.content = "评论" + i;
				server.getStore().comments.add(comment);
			}
		}
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// The pager moves through the second page to the third before the page is awaited.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		waitForPage(detail);
		assertEquals(third, detail.getArticleId());
		// A count over 99 is drawn as 99+.
		assertEquals("99+", TextCanvas.drawn.get(TextCanvas.drawn.size() - 1));
	}
}
