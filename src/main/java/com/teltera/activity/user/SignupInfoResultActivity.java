/*
 * Shows the verification-pending screen for the address passed in the "email" extra and offers two
 * actions. Resend calls the signup DAO's resendConfirm with the email. Next calls checkConfirm
 * with the email and password and, on success, hands the returned UserInfo to
 * KiteUtils.handleAfterLogin. Both actions build a progress dialog stored in the shared dialog
 * field, run through an AsyncRequestHandler, and dismiss that dialog in their callback.
 */
package com.teltera.activity.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.annimon.paperstyle.PaperButton;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.BaseObject;
import com.teltera.core.UserInfo;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

public class SignupInfoResultActivity extends BaseActionbarActivity implements View.OnClickListener {

	private PaperButton resendBtn;
	private PaperButton nextBtn;

	private String email;
	private String password;
	
	private ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("验证邮箱");
		
		// Both values come from the extras set by SignupInfoActivity. They are read once here and
		// reused by every later resend or check.
		this.email = getIntent().getStringExtra("email");
		this.password = getIntent().getStringExtra("password");
		
		String text = "已向" + this.email + "发送验证邮件，请查收完成验证。如果没有收到邮件，可以重新发送邮件或者返回使用社交账号直接登录。";
		TextView intro = (TextView) findViewById(R.id.intro);
		intro.setText(text);
		intro.setTextColor(getResources().getColor(ThemeUtils.getTextColor()));
		
		resendBtn = (PaperButton) findViewById(R.id.resend);
		resendBtn.setOnClickListener(this);
		nextBtn = (PaperButton) findViewById(R.id.next);
		nextBtn.setOnClickListener(this);
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.user_signup_info_result;
	}


	@Override
	public void onClick(View v) {
		// Compares by identity with the two stored buttons. Clicks from any other view are
		// ignored.
		if (v == resendBtn) {
			resendEmail();
		} else if(v == nextBtn) {
			nextStep();
		}
	}
	
	private void resendEmail(){
		// Each press overwrites the field, so the callback dismisses the most recently built
		// dialog.
		dialog = KiteUtils.buildProgressDialog(this, "正在提交...");
		AsyncCallBack asyncCallBack = new AsyncCallBack() {

			@Override
			public Object request() {
				return DAOFactory.getSignupDAO().resendConfirm(SignupInfoResultActivity.this.email);
			}

			@Override
			public void callback(Object result) {
				try {
					dialog.dismiss();
				} catch (Throwable t) {
				}
				// Assumes resendConfirm returns a BaseObject. Failure shows its error tip as a
				// toast, while success shows a dialog tip instead.
				BaseObject resendResult = (BaseObject) result;
				if (!resendResult.isSuccess()) {
					KiteUtils.showToast(SignupInfoResultActivity.this, resendResult.getErrorTip());
					KiteUtils.info("resigter error:" + resendResult.getErrorTip());
				} else {
					UserTipHelper.showTip2(SignupInfoResultActivity.this, "", "已重新发送验证邮件，请检查邮箱（包括垃圾邮件）。如果仍然没有收到邮件，建议返回使用社交账号直接登录。");
				}
			}
		};
		AsyncRequestHandler handler = new AsyncRequestHandler(this,
				asyncCallBack);
		handler.handle();

	}

	private void nextStep(){
		dialog = KiteUtils.buildProgressDialog(this, "正在提交...");
		AsyncCallBack asyncCallBack = new AsyncCallBack() {

			@Override
			public Object request() {
				return DAOFactory.getSignupDAO().checkConfirm(SignupInfoResultActivity.this.email, SignupInfoResultActivity.this.password);
			}

			@Override
			public void callback(Object result) {
				try {
					dialog.dismiss();
				} catch (Throwable t) {
				}
				// Assumes checkConfirm returns a UserInfo that carries its own success flag and
				// error tip.
				UserInfo userInfo = (UserInfo) result;
				if (!userInfo.isSuccess()) {
					KiteUtils.showToast(SignupInfoResultActivity.this, userInfo.getErrorTip());
					KiteUtils.info("resigter error:" + userInfo.getErrorTip());
				} else {
					// Passes null as the third argument. Whatever comes after login is decided by
					// handleAfterLogin.
					KiteUtils.handleAfterLogin(userInfo, SignupInfoResultActivity.this, null);
				}
			}
		};
		AsyncRequestHandler handler = new AsyncRequestHandler(this,
				asyncCallBack);
		handler.handle();
	}

}
