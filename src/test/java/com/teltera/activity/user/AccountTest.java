/*
 * Exercises the account flows end to end: email login, sign-up with its topic and site steps,
 * social login through stubbed sharing SDKs, the share-account list, and moving logged-out data
 * onto an account after login. Screens are chained by hand. next() takes the intent an activity
 * started, and start() builds the following activity from it. Results are checked on screen and in
 * the test server's Store. Where the work is asynchronous they are polled with waitFor, and they
 * are read under the Store's lock where the server writes. Social accounts are set through static
 * setAccount calls and reset in finally blocks, so they don't carry over into later tests.
 */
package com.teltera.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.teltera.activity.AppContext;
import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.home.NewHomeActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.OauthToken;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.core.source.Source;
import com.teltera.dao.DAOFactory;
import com.teltera.stub.Store;
import com.teltera.util.ActivityGlobalUtils;
import com.teltera.util.Constants;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Accounts: email login, email sign-up, social login and the data transfer after login.
 */
public class AccountTest extends AppTestBase {




	/** Opens the login screen from the drawer's login bar and the user home's header. */
	static SocialLoginActivity openLogin(MyMainActivity2 main) throws Exception {
		main.findViewById(R.id.left_login_bar).performClick();
		// Each hop builds the next activity from the intent the previous one started, so the home
		// and login screens exist only because the helper starts them.
		NewHomeActivity home = start(next(main));
		home.findViewById(R.id.my_head).performClick();
		return start(next(home));
	}

	/** Logs in by email and returns the main screen that the login opens. */
	static MyMainActivity2 login(SocialLoginActivity login, String email, String password) throws Exception {
		((EditText) login.findViewById(R.id.editTextuseremail)).setText(email);
		((EditText) login.findViewById(R.id.editTextpass)).setText(password);
		login.findViewById(R.id.buttonlogin).performClick();
		// Callers pass credentials that succeed. The wrong-password case below clicks the button
		// itself and checks the toast instead.
		return start(next(login));
	}

	@Test
	public void emailLoginShowsTheUserInTheDrawerAndTheHome() throws Exception {
		MyMainActivity2 main = startApp();
		SocialLoginActivity login = openLogin(main);
		((EditText) login.findViewById(R.id.editTextuseremail)).setText("Reader@reader.example");
		((EditText) login.findViewById(R.id.editTextpass)).setText("wrong1");
		login.findViewById(R.id.buttonlogin).performClick();
		toast("邮箱或密码错误");
		assertFalse(DAOFactory.isLogin());

		// The address is typed with a capital letter, yet the Store is searched in lower case, so
		// login must accept it case-insensitively and show that user's name.
		main = login(login, "Reader@reader.example", "reader123");
		assertTrue(DAOFactory.isLogin());
		String name = server.getStore().findUser("reader@reader.example").name;
		assertEquals(name, ((TextView) main.findViewById(R.id.left_drawer).findViewById(R.id.user_name)).getText().toString());
		main.findViewById(R.id.left_login_bar).performClick();
		NewHomeActivity home = start(next(main));
		assertEquals(name, ((TextView) home.findViewById(R.id.user_name)).getText().toString());
	}

	/** Fills the sign-up form and taps next. */
	static void fill(SignupInfoActivity signup, String name, String email, String password, String again) {
		((EditText) signup.findViewById(R.id.editName)).setText(name);
		((EditText) signup.findViewById(R.id.editUsername)).setText(email);
		((EditText) signup.findViewById(R.id.editPassword)).setText(password);
		((EditText) signup.findViewById(R.id.editPasswordAgain)).setText(again);
		// Next checks all four fields. A refusal shows a toast, and the tests assume it starts no
		// screen.
		signup.findViewById(R.id.btnNext).performClick();
	}

	@Test
	public void signupFormRefusesEachBadInput() throws Exception {
		SocialLoginActivity login = openLogin(startApp());
		shadowOf(login).clickMenuItem(RightMenuBase.ID_REGISTER);
		SignupInfoActivity signup = start(next(login));
		// Each row is name, email, password, repeated password, expected toast. Only one field is
		// bad per row, so the toast identifies the failing check. The password rows use 5 and 15
		// characters and the name rows 1 and 17, one past each allowed edge.
		String[][] cases = {
				{ "新读者", "abqq.com", "secret1", "secret1", "来个正经的邮箱地址吧" },
				{ "新读者", "abc@q", "secret1", "secret1", "来个正经的邮箱地址吧" },
				{ "新读者", "a@qq.com", "secret1", "secret1", "来个正经的邮箱地址吧" },
				{ "新读者", "abc@example.com", "secret1", "secret1", "请使用提示中支持的邮箱提供商" },
				{ "新读者", "abc@qq.com", "12345", "12345", "密码长度不符合要求" },
				{ "新读者", "abc@qq.com", "123456789012345", "123456789012345", "密码长度不符合要求" },
				{ "新读者", "abc@qq.com", "secret1", "secret2", "两次密码不一致" },
				{ "新", "abc@qq.com", "secret1", "secret1", "用户名太短" },
				{ "12345678901234567", "abc@qq.com", "secret1", "secret1", "用户名太长" } };
		for (String[] each : cases) {
			fill(signup, each[0], each[1], each[2], each[3]);
			assertEquals(each[4], ShadowToast.getTextOfLatestToast());
		}
		// No row got past validation: nothing was started and no account for the address exists on
		// the server.
		assertNull(shadowOf(signup).getNextStartedActivity());
		assertNull(server.getStore().findUser("abc@qq.com"));
		// the edges pass: 6 and 14 letter passwords, 2 and 16 letter names, a taken address is the server's
		fill(signup, "12", "abc@qq.com", "123456", "123456");
		assertNotNull(next(signup));
		fill(signup, "1234567890123456", "abd@QQ.com", "12345678901234", "12345678901234");
		// The upper-case domain reaches the next step lower-cased in the email extra.
		assertEquals("abd@qq.com", next(signup).getStringExtra("email"));
		fill(signup, "新读者", "abc@qq.com", "secret1", "secret1");
		toast("该邮箱已注册");
	}

	@Test
	public void loggedInTheSignupFormsNextGoesStraightToTheTopics() throws Exception {
		loginReader();
		// Logged in, next skips validation entirely: empty fields raise no toast and go straight
		// to the topic step.
		SignupInfoActivity signup = Robolectric.buildActivity(SignupInfoActivity.class).setup().get();
		fill(signup, "", "", "", "");
		assertEquals(SignupTopicActivity.class.getName(), next(signup).getComponent().getClassName());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Taps the cards from..to-1 of the sign-up grid, then taps next. */
	static void pick(SignupBaseSourceActivity2 step, int from, int to) throws Exception {
		final GridView grid = (GridView) step.findViewById(R.id.gridview);
		// The grid's adapter is set asynchronously, so clicks wait for it. Each card's fresh view
		// is clicked. When from equals to, nothing is clicked, which is how the zero-site attempt
		// is made.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		BaseAdapter adapter = (BaseAdapter) grid.getAdapter();
		for (int i = from; i < to; i++) {
			adapter.getView(i, null, grid).performClick();
		}
		// This menu item acts as the step's next button.
		shadowOf(step).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
	}

	/** Goes through the topic and site steps, each first refused below its minimum. */
	static SignupSiteActivity followSources(SignupTopicActivity topics) throws Exception {
		// The chosen topics and sites are held in ActivityGlobalUtils, so they are emptied to keep
		// picks from an earlier test out of the counts.
		ActivityGlobalUtils.getSignupTopics().clear();
		ActivityGlobalUtils.getSignupSites().clear();
		pick(topics, 0, 4);
		toast("请至少订阅5个主题！");
		// The fifth card is added to the four chosen before. That meets the minimum, which is why
		// the Store later holds exactly five topics.
		pick(topics, 4, 5);
		SignupSiteActivity sites = start(next(topics));
		pick(sites, 0, 0);
		toast("请至少订阅1个站点！");
		pick(sites, 0, 1);
		return sites;
	}

	@Test
	public void emailSignupConfirmsFollowsAndOpensTheMainScreen() throws Exception {
		SocialLoginActivity login = openLogin(startApp());
		shadowOf(login).clickMenuItem(RightMenuBase.ID_REGISTER);
		SignupInfoActivity signup = start(next(login));
		fill(signup, "新读者", "New@qq.com", "secret1", "secret1");
		SignupInfoResultActivity result = start(next(signup));
		Store store = server.getStore();
		// Sign-up sends one confirmation mail. Next is refused until the address is confirmed, and
		// resend produces a second mail.
		assertEquals(1, store.mails.size());
		result.findViewById(R.id.next).performClick();
		toast("邮箱尚未验证，请先点击验证邮件中的链接");
		result.findViewById(R.id.resend).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.getStore().mails.size() == 2;
			}
		});
		// The second mail's code confirms the account, after which next logs in and opens the
		// topic step.
		assertTrue(store.confirm(store.mails.get(1).code));
		result.findViewById(R.id.next).performClick();
		SignupTopicActivity topics = start(next(result));
		assertTrue(DAOFactory.isLogin());
		Intent main = next(followSources(topics));
		assertEquals(MyMainActivity2.class.getName(), main.getComponent().getClassName());
		assertEquals("1", main.getStringExtra("new_user"));
		Store.User user = store.findUser("new@qq.com");
		assertEquals("新读者", user.name);
		assertEquals(5, user.topics.size());
		assertEquals(1, user.sites.size());
		start(main);
	}

	@Test
	public void weiboSignupConnectsTheAccountAndRunsTheShareDialog() throws Exception {
		// A stubbed Weibo account lets the login button succeed without a real authorization.
		ShareSDK.setAccount(SinaWeibo.NAME, new PlatformDb("wb42", "微博读者", "wbtoken", "", 0));
		try {
			SocialLoginActivity login = openLogin(startApp());
			login.findViewById(R.id.weibo_login).performClick();
			Intent topics = next(login);
			assertEquals(OauthToken.TYPE_SINA, ((OauthToken) topics.getSerializableExtra("token")).getType());
			assertTrue(DAOFactory.isLogin());
			assertEquals("微博读者", DAOFactory.getUserName());
			SignupSiteActivity sites = followSources((SignupTopicActivity) start(topics));
			// After the site step, the share dialog appears instead of navigation. The main screen
			// is started only once yes is tapped.
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					Dialog dialog = ShadowDialog.getLatestDialog();
					return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.sayyes) != null;
				}
			});
			Dialog share = ShadowDialog.getLatestDialog();
			assertEquals(View.VISIBLE, share.findViewById(R.id.check_follow).getVisibility());
			assertNull(shadowOf(sites).getNextStartedActivity());
			share.findViewById(R.id.sayyes).performClick();
			assertEquals("1", next(sites).getStringExtra("new_user"));
			Store.User user = server.getStore().findUserByUid(DAOFactory.getUserInfoDao().getUserInfo().getUid());
			// Connection is recorded on the server as a social key made of the token type, a colon
			// and the account's uid.
			assertTrue(user.socialKeys.contains(OauthToken.TYPE_SINA + ":wb42"));
			assertEquals(5, user.topics.size());
		} finally {
			ShareSDK.setAccount(SinaWeibo.NAME, null);
			ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), SinaWeibo.NAME).removeAccount();
		}
	}

	@Test
	public void qqAndWeixinLoginConnectOnlyTheAccountThatIsSet() throws Exception {
		SocialLoginActivity login = openLogin(startApp());
		login.findViewById(R.id.qq_login).performClick();
		login.findViewById(R.id.weixin_login).performClick();
		// Runs posted work, so a navigation that came late would still be caught by the null
		// check.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(View.VISIBLE, login.findViewById(R.id.tip).getVisibility());
		assertFalse(DAOFactory.isLogin());

		ShareSDK.setAccount(QZone.NAME, new PlatformDb("qq7", "QQ读者", "qqtoken", "", 0));
		Map<String, Object> weixin = new HashMap<String, Object>();
		weixin.put("nickname", "微信读者");
		weixin.put("openid", "wx9");
		weixin.put("unionid", "wxunion");
		UMSocialService.setAccount(SHARE_MEDIA.WEIXIN, weixin);
		try {
			login.findViewById(R.id.qq_login).performClick();
			assertEquals(OauthToken.TYPE_QQ, ((OauthToken) next(login).getSerializableExtra("token")).getType());
			assertEquals("QQ读者", DAOFactory.getUserName());
			// The first login screen has already moved on, so a new one is built for the Weixin
			// attempt.
			login = Robolectric.buildActivity(SocialLoginActivity.class).setup().get();
			login.findViewById(R.id.weixin_login).performClick();
			assertEquals(OauthToken.TYPE_WEIXIN, ((OauthToken) next(login).getSerializableExtra("token")).getType());
			assertEquals("微信读者", DAOFactory.getUserName());
			int connected = 0;
			// Counts users that hold either key. Two means the logins landed on two separate
			// accounts, not both on one.
			for (Store.User user : server.getStore().users) {
				connected += user.socialKeys.contains(OauthToken.TYPE_QQ + ":qq7") || user.socialKeys.contains(OauthToken.TYPE_WEIXIN + ":wx9") ? 1 : 0;
			}
			assertEquals(2, connected);
		} finally {
			ShareSDK.setAccount(QZone.NAME, null);
			ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), QZone.NAME).removeAccount();
			UMSocialService.setAccount(SHARE_MEDIA.WEIXIN, null);
		}
	}

	@Test
	public void dataTransferMovesTheChosenLoggedOutItemsOntoTheAccount() throws Exception {
		MyMainActivity2 main = startApp();
		AppContext context = (AppContext) main.getApplicationContext();
		Article fav = new Article();
		fav.setId("a1005");
		fav.setTitle("收藏");
		Article late = new Article();
		late.setId("a1006");
		late.setTitle("稍后读");
		// Four kinds of logged-out data are made: a like, a read-later, a topic and a site. After
		// login, the transfer dialog offers each one.
		DAOFactory.getArticleDAO().doLikeArticle(fav, context);
		DAOFactory.getArticleDAO().markLate(late, context);
		DAOFactory.getTopicDAO().follow(context, new Source("1002", "主题", "", false));
		DAOFactory.getSiteDAO().follow(context, new Source("s2", "站点", "", false));
		main = login(openLogin(main), "reader@reader.example", "reader123");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.check_late)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.check_site)).setChecked(false);
		dialog.findViewById(R.id.submit).performClick();
		assertFalse(dialog.isShowing());
		final Store.User user = server.getStore().findUser("reader@reader.example");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server writes the Store from its own threads, so every read holds the
				// Store's lock.
				synchronized (server.getStore()) {
					return user.topics.containsKey("1002");
				}
			}
		});
		synchronized (server.getStore()) {
			assertTrue(user.favs.containsKey("a1005"));
			assertFalse(user.late.containsKey("a1006"));
			assertFalse(user.sites.containsKey("s2"));
		}
	}

	/** The row's account name once the list shows it. */
	static String authRow(final ListView list, final int position, final String name) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Forcing a measure and layout on each poll makes the list create its rows, so
				// getChildAt can find one. Header views come first among the children, hence the
				// offset.
				list.measure(0, 0);
				list.layout(0, 0, 480, 2000);
				View row = list.getChildAt(position + list.getHeaderViewsCount());
				return row != null && name.equals(((TextView) row.findViewById(R.id.name)).getText().toString());
			}
		});
		return name;
	}

	@Test
	public void shareAccountRowsAuthorizeAndRemoveThroughThePlatforms() throws Exception {
		UserAuthActivity auth = Robolectric.buildActivity(UserAuthActivity.class).setup().get();
		ListView list = (ListView) auth.findViewById(R.id.list_view).findViewById(android.R.id.list);
		authRow(list, 0, Constants.SHARE_NO_AUTH);
		ShareSDK.setAccount(SinaWeibo.NAME, new PlatformDb("wb42", "微博读者", "wbtoken", "", 0));
		try {
			// a platform without an account stays unauthorized
			((CheckBox) list.getChildAt(2 + list.getHeaderViewsCount()).findViewById(R.id.checked)).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(ShareSDK.getPlatform(auth, QZone.NAME).isValid());
			((CheckBox) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.checked)).performClick();
			authRow(list, 0, "微博读者");
			assertTrue(((CheckBox) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.checked)).isChecked());
			assertTrue(ShareSDK.getPlatform(auth, SinaWeibo.NAME).isValid());
			((CheckBox) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.checked)).performClick();
			authRow(list, 0, Constants.SHARE_NO_AUTH);
			assertFalse(ShareSDK.getPlatform(auth, SinaWeibo.NAME).isValid());
		} finally {
			ShareSDK.setAccount(SinaWeibo.NAME, null);
			ShareSDK.getPlatform(auth, SinaWeibo.NAME).removeAccount();
		}
	}

	@Test
	public void theLikeListFetchedAfterALoginIsOnePage() throws Exception {
		Store store = server.getStore();
		// Adds 35 liked articles copied from a1001's seed and site, each with a rising time, so
		// the reader has more likes than one page holds.
		synchronized (store) {
			Store.Article seed = store.articles.get("a1001");
			for (int i = 0; i < 35; i++) {
				Store.Article more = new Store.Article();
				more.seed = seed.seed;
				more.id = "x" + i;
				more.siteId = seed.siteId;
				store.articles.put(more.id, more);
				Store.Fav fav = new Store.Fav();
				fav.time = 1000L + i;
				store.findUser("reader@reader.example").favs.put(more.id, fav);
			}
		}
		MyMainActivity2 main = login(openLogin(startApp()), "reader@reader.example", "reader123");
		// The login warms up the like list in the background. waitForTasks lets that finish before
		// the cache is read.
		waitForTasks();
		// the warm-up's like list is the first page the list then shows
		ArticleListCondition condition = new ArticleListCondition();
		// Not refreshed means the cached list from the warm-up is returned: 30 items, with more
		// still available.
		condition.setRefreshed(false);
		ArticleList likes = DAOFactory.getArticleDAO().getMyLikeArticles(condition, (AppContext) main.getApplicationContext());
		assertEquals(30, likes.size());
		assertTrue(likes.hasNext());
	}
}
