/*
 * Checks the user home and the account screen against the fake server. Tests log in through the
 * same DAO calls the login screen uses, then build screens with Robolectric. They follow the
 * intents each click records and compare component names and extras without running the next
 * screen. Account edits go through dialogs opened by tapping labelled list rows: the test types
 * into fields, submits, and checks toasts, the server's stored user and the local user DAO. The
 * logout path builds a fresh main screen from the intent the home started.
 */
package com.teltera.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.teltera.activity.user.AccountTest.next;
import static com.teltera.activity.user.AccountTest.toast;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltera.activity.AppTestBase;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.article.ArticleListActivity2;
import com.teltera.activity.kan.MyKanListActivity;
import com.teltera.activity.kan.NotLoginKanListActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.user.SocialLoginActivity;
import com.teltera.core.ListCondition;
import com.teltera.core.OauthToken;
import com.teltera.core.UserInfo;
import com.teltera.dao.DAOFactory;
import com.teltera.stub.Store;
import com.teltera.util.Constants;

/**
 * The user home, logout and the account editing screen.
 */
public class UserHomeTest extends AppTestBase {

	/** Logs in as the LoginActivity does: the server's user with the typed password. */
	static void login(String email, String password) {
		// The DAO layer is initialised first because every DAOFactory call below depends on it.
		// The user the server returns is saved locally with the typed password set on it, which
		// makes it the logged-in user.
		DAOFactory.initDAOInfo(RuntimeEnvironment.getApplication());
		UserInfo user = DAOFactory.getAuthDAO().login(email, password);
		assertTrue(user.isSuccess());
		user.setPassword(password);
		DAOFactory.getUserInfoDao().saveUserInfo(user);
	}

	/** Opens the user home from the main screen's drawer. */
	static NewHomeActivity openHome(MyMainActivity2 main) throws Exception {
		// The drawer's login bar opens the home, and the home is built from the intent that bar
		// started.
		main.findViewById(R.id.left_login_bar).performClick();
		return Robolectric.buildActivity(NewHomeActivity.class, next(main)).setup().get();
	}

	/**
	 * Clicks a home entry and describes what it opened as the class name, a colon and the
	 * INTENT_TYPE extra, which is -1 when the extra is absent. For example, the logged-out kans
	 * entry gives the not-logged-in kans class followed by :-1.
	 */
	static String clicked(NewHomeActivity home, int id) throws Exception {
		home.findViewById(id).performClick();
		Intent intent = next(home);
		return intent.getComponent().getClassName() + ":" + intent.getIntExtra(Constants.INTENT_TYPE, -1);
	}

	@Test
	public void userHomeOpensTheUsersListsAndLogsOut() throws Exception {
		MyMainActivity2 main = startApp();
		NewHomeActivity home = openHome(main);
		// While logged out, the kans entry opens the not-logged-in screen and the home has no
		// logout menu item.
		assertEquals(NotLoginKanListActivity.class.getName() + ":-1", clicked(home, R.id.my_kan));
		assertNull(shadowOf(home).getOptionsMenu().findItem(RightMenuBase.ID_ARTICLE_FILTER));

		login("reader@reader.example", "reader123");
		home = openHome(main);
		assertEquals("测试读者", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
		// Once logged in, the late and liked entries open the same article list activity, told
		// apart only by INTENT_TYPE. The kans entry opens the reader's own kans, and the avatar
		// opens the account screen.
		assertEquals(ArticleListActivity2.class.getName() + ":" + ListCondition.TYPE_LATE, clicked(home, R.id.my_late));
		assertEquals(ArticleListActivity2.class.getName() + ":" + ListCondition.TYPE_LIKE, clicked(home, R.id.my_cang));
		assertEquals(MyKanListActivity.class.getName() + ":-1", clicked(home, R.id.my_kan));
		home.findViewById(R.id.my_head).performClick();
		assertEquals(UserInfoActivity.class.getName(), next(home).getComponent().getClassName());

		// This menu item logs out and starts the main screen. Its drawer then shows the logged-out
		// label, and the avatar opens social login instead of the account screen.
		shadowOf(home).clickMenuItem(RightMenuBase.ID_ARTICLE_FILTER);
		main = Robolectric.buildActivity(MyMainActivity2.class, next(home)).setup().get();
		assertFalse(DAOFactory.isLogin());
		assertEquals(Constants.LEFT_TOP_UNLOGIN, ((TextView) main.findViewById(R.id.left_drawer).findViewById(R.id.user_name)).getText().toString());
		home = openHome(main);
		home.findViewById(R.id.my_head).performClick();
		assertEquals(SocialLoginActivity.class.getName(), next(home).getComponent().getClassName());
	}

	/**
	 * Searches depth-first and returns the first ListView in the tree, or null when there is none.
	 */
	static ListView list(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = list(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the row and returns the dialog it opens. */
	static Dialog clickRow(ListView list, String label) {
		// Finds the row whose R.id.tip text equals the label and clicks it at its adapter
		// position. The latest dialog is returned even when the click opens none, so it can be an
		// earlier dialog, which the social-account test relies on.
		View row = labelledRow(list, R.id.tip, label);
		list.performItemClick(row, list.getPositionForView(row), 0);
		return ShadowDialog.getLatestDialog();
	}

	/** Types the texts into the dialog's fields and taps its submit button. */
	static Dialog submit(Dialog dialog, int[] fields, String... texts) {
		// Fields and texts pair by index, so texts needs at least as many entries as fields. The
		// same dialog is returned because it stays open after a refusal and can be submitted
		// again.
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
		}
		dialog.findViewById(R.id.submit).performClick();
		return dialog;
	}

	@Test
	public void accountDialogsCheckTheirFieldsAndSaveOnTheServer() throws Exception {
		login("reader@reader.example", "reader123");
		// The home is built before the edits, so a later pause and resume shows whether it rereads
		// the changed name.
		ActivityController<NewHomeActivity> home = Robolectric.buildActivity(NewHomeActivity.class).setup();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		ListView list = list(info.getWindow().getDecorView());
		Store.User user = server.getStore().findUser("reader@reader.example");
		int[] name = { R.id.name };

		// Names of 1 and 21 characters are refused with the same toast, and a 3-character name is
		// accepted. The dialog closes only after the server saves the name, and then the row, the
		// DAO and the resumed home all show it.
		final Dialog dialog = clickRow(list, "用户名");
		submit(dialog, name, "读");
		assertEquals("标题长度不符", ShadowToast.getTextOfLatestToast());
		submit(dialog, name, "123456789012345678901");
		assertEquals("标题长度不符", ShadowToast.getTextOfLatestToast());
		submit(dialog, name, "新名字");
		waitFor(() -> !dialog.isShowing());
		assertEquals("新名字", user.name);
		assertEquals("新名字", ((TextView) labelledRow(list, R.id.tip, "用户名").findViewById(R.id.name)).getText().toString());
		assertEquals("新名字", DAOFactory.getUserName());
		home.pause().resume();
		assertEquals("新名字", ((TextView) home.get().findViewById(R.id.user_name)).getText().toString());

		// The email dialog reuses the R.id.name field. Two malformed addresses are refused
		// locally, and one already in use is refused by the server. A free address is only kept as
		// pendingEmail while its verification mail is awaited.
		final Dialog email = clickRow(list, "登录邮箱");
		submit(email, name, "a@bc");
		assertEquals("邮箱地址无效", ShadowToast.getTextOfLatestToast());
		submit(email, name, "reader.qq.com");
		assertEquals("邮箱地址无效", ShadowToast.getTextOfLatestToast());
		submit(email, name, "lin@reader.example");
		toast("该邮箱已被使用");
		submit(email, name, "reader@qq.com");
		toast("已向邮箱reader@qq.com发送了验证邮件，请查收验证。");
		assertEquals("reader@qq.com", user.pendingEmail);

		// New passwords of 5 and 21 characters are refused for length and differing repeat fields
		// are refused next. A wrong old password is refused by the server, and only the final
		// attempt stores the new password.
		int[] pwd = { R.id.old, R.id.pwd, R.id.pwd_again };
		final Dialog password = clickRow(list, "密码");
		submit(password, pwd, "reader123", "12345", "12345");
		assertEquals("密码长度无效", ShadowToast.getTextOfLatestToast());
		submit(password, pwd, "reader123", "123456789012345678901", "123456789012345678901");
		assertEquals("密码长度无效", ShadowToast.getTextOfLatestToast());
		submit(password, pwd, "reader123", "newpass1", "newpass2");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		submit(password, pwd, "wrong12", "newpass1", "newpass1");
		toast("原密码错误");
		submit(password, pwd, "reader123", "newpass1", "newpass1");
		toast("密码修改成功");
		assertEquals("newpass1", user.password);
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		login("reader@reader.example", "reader123");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// the camera writes its photo to the file it was given and hands back no intent
		info.getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(2, Activity.RESULT_OK, null);
		// The camera result starts a crop on the file the camera wrote to.
		assertEquals("superspace.jpg", shadowOf(info).getNextStartedActivityForResult().intent.getData().getLastPathSegment());
		// The avatar opens a chooser whose negative button picks from the gallery. Idling the main
		// looper runs the work the click posted before the pick intent is read.
		info.findViewById(R.id.my_head).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		choose.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The picked image's URI is handed back, and the crop request must carry that same URI and
		// a 120-pixel output width. The crop result is a 120 by 120 bitmap in the data extra.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo, crop.intent.getData());
		assertEquals(120, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// After the upload, the server's profile and the local user's profile picture match, and
		// the home reports that user info changed.
		toast("完成更改头像");
		Store.User user = server.getStore().findUser("reader@reader.example");
		assertNotNull(user.profile);
		assertEquals(user.profile, DAOFactory.getUserInfoDao().getUserInfo().getProfilePic());
		assertTrue(NewHomeActivity.isChangedUserInfo());
	}

	@Test
	public void socialAccountShowsItsLinkAndNeedsAnEmailBeforeAPassword() throws Exception {
		// A QQ token is connected through the signup DAO and the resulting user is saved locally,
		// which gives a social account with no login email set.
		DAOFactory.initDAOInfo(RuntimeEnvironment.getApplication());
		OauthToken token = new OauthToken();
		token.setType(OauthToken.TYPE_QQ);
		token.setUid("qq7");
		token.setName("QQ读者");
		token.setToken("qqtoken");
		DAOFactory.getUserInfoDao().saveUserInfo(DAOFactory.getSignupDAO().connectBySocial(token));
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		ListView list = list(info.getWindow().getDecorView());
		assertEquals("QQ读者", ((TextView) labelledRow(list, R.id.tip, "QQ").findViewById(R.id.name)).getText().toString());
		assertEquals("点击设置", ((TextView) labelledRow(list, R.id.tip, "登录邮箱").findViewById(R.id.name)).getText().toString());
		// The password row opens no dialog here: the latest dialog stays the one from before the
		// tap, and a toast asks for an email first.
		Dialog before = ShadowDialog.getLatestDialog();
		assertEquals(before, clickRow(list, "密码"));
		assertEquals("请设置登录邮箱后修改密码", ShadowToast.getTextOfLatestToast());
	}
}
