/*
 * Email and password login screen that also has buttons for third-party sign-in. onCreate wires
 * one shared click listener to the login button and the three social buttons. The login button
 * copies the typed values into fields and runs LoginTask on the shared executor, which calls the
 * auth DAO off the UI thread and, on success, passes the result to KiteUtils.handleAfterLogin. The
 * action bar also carries a register item that opens SignupInfoActivity.
 */
package com.teltera.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.util.DataTransfer;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.core.UserInfo;
import com.teltera.dao.DAOFactory;
import com.teltera.util.ConfigUtils;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

public class LoginActivity extends BaseActionbarActivity {
	/**
	 * Inputs are copied on the UI thread when login is tapped; LoginTask reads these fields rather
	 * than its params, so they must be set before the task starts.
	 */
	private String emailValue;
	private String passwordValue;

	private EditText editEmail;
	private EditText editPassword;
	private Button btnLogin;
	private TextView forgetPasswd;

	/**
	 * Created in LoginTask.onPreExecute and dismissed in its onPostExecute.
	 */
	protected ProgressDialog dialog;

	public class OnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.buttonlogin) {
				emailValue = editEmail.getText().toString().toLowerCase();
				passwordValue = editPassword.getText().toString();

				new LoginTask().executeOnExecutor(
						KiteUtils.getTaskExecutor());
			} else if (v.getId() == R.id.weibo_login) {
				// On the Google channel, Weibo and WeChat login are replaced by a tip; QQ login
				// goes to connect on every channel.
				if (ConfigUtils.isGoogleChannel()) {
					UserTipHelper.showGoogleLoginTip(LoginActivity.this);
				} else {
					connect(SinaWeibo.NAME);
				}
			} else if (v.getId() == R.id.qq_login) {
				connect(QZone.NAME);
			} else if (v.getId() == R.id.weixin_login) {
				if (ConfigUtils.isGoogleChannel()) {
					UserTipHelper.showGoogleLoginTip(LoginActivity.this);
				} else {
					connect(Wechat.NAME);
				}
			}

		}
	};

	public class LoginTask extends AsyncTask<String, Void, UserInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = KiteUtils.buildProgressDialog(LoginActivity.this,
					"正在登录...");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			return DAOFactory.getAuthDAO().login(emailValue,
					passwordValue);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			try {
				if (result.isSuccess()) {
					// The typed password is stored on the returned user info before the post-login
					// handling receives it.
					result.setPassword(passwordValue);
					DataTransfer.getInstance(LoginActivity.this).setData();
					KiteUtils.handleAfterLogin(result, LoginActivity.this, null);
				} else {
					KiteUtils.showToast(LoginActivity.this
							.getApplicationContext(), result.getErrorTip());
				}

			} catch (Exception e) {

			} finally {
				// The dialog is closed whatever the outcome, and any error raised while closing it
				// is ignored.
				try {
					dialog.dismiss();
				} catch (Throwable e) {

				}
			}
		}

	}

	@Override
	protected boolean isHideActionBar() {
		return false;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.user_login;
	}

	@Override
	protected boolean needSlideBack() {
		return true;
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.FIRST, RightMenuBase.ID_REGISTER, 1, "").setIcon(
				R.drawable.actionbar_email_register).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Back handling comes first; the register item is checked only when isBackFinished returns
		// false, and true is returned for every item.
		if (!isBackFinished(item)) {
			if (item.getItemId() == RightMenuBase.ID_REGISTER) {
				Intent intent = new Intent(LoginActivity.this,
						SignupInfoActivity.class);
				startActivity(intent);
			}
		}

		return true;
	}

	protected void connect(String type) {
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTopTitle(Constants.TITLE_LOGIN);
		try {
			editEmail = (EditText) this.findViewById(R.id.editTextuseremail);
			editPassword = (EditText) this.findViewById(R.id.editTextpass);
			btnLogin = (Button) this.findViewById(R.id.buttonlogin);
			// 填充用户名
			if (DAOFactory.getUserInfoDao().getUserInfo().isValidEmail()
					&& !DAOFactory.getUserInfoDao().getUserInfo()
							.isFakeEmail()) {
				editEmail.setText(DAOFactory.getUserInfoDao().getUserInfo()
						.getEmail());
			}
			this.forgetPasswd = (TextView) findViewById(R.id.forgetPasswd);
			if(this.forgetPasswd!=null){
				String htmlLinkText="<a href=\"http://www.newsreader.example/settings/missing_pwd\">忘记密码？</a>";
				// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod is what
				// makes that span respond to taps.
				forgetPasswd.setText(Html.fromHtml(htmlLinkText));
				forgetPasswd.setMovementMethod(LinkMovementMethod.getInstance());
			}
			
			View.OnClickListener onClickListener = new OnClickListenerImpl();
			btnLogin.setOnClickListener(onClickListener);

			ImageView weiboConnect = (ImageView) this
					.findViewById(R.id.weibo_login);
			weiboConnect.setOnClickListener(onClickListener);
			ImageView qqConnect = (ImageView) this
					.findViewById(R.id.qq_login);
			qqConnect.setOnClickListener(onClickListener);
			
			ImageView weixinConnect = (ImageView) this
					.findViewById(R.id.weixin_login);
			weixinConnect.setOnClickListener(onClickListener);
		} catch (Exception e) {
			KiteUtils.error("Login " + e);
		}

	}
}
