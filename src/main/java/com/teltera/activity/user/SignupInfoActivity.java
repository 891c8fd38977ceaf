/*
 * Runs the email sign-up form: it checks the email, password, confirmation and display name, then
 * sends them to the signup DAO's registerByEmail through an AsyncRequestHandler. On success it
 * opens SignupInfoResultActivity with the lowercased email and the password as extras. If a user
 * is already logged in, onResume disables every input and the Next button skips validation and
 * goes straight to SignupTopicActivity. A one-time tip about email verification appears the first
 * time the screen is created, tracked by a SharedPreferenceManager flag.
 */
package com.teltera.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.BaseObject;
import com.teltera.core.UserInfo;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

public class SignupInfoActivity extends BaseActionbarActivity {

	private EditText editName;
	
	private AutoCompleteTextView editEmail;

	private EditText editPassword;

	private EditText editPasswordAgain;
	
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("邮箱注册");

		editName = (EditText) findViewById(R.id.editName);
		editEmail = (AutoCompleteTextView) findViewById(R.id.editUsername);
		editPassword = (EditText) findViewById(R.id.editPassword);
		editPasswordAgain = (EditText) findViewById(R.id.editPasswordAgain);

		View btnNext = findViewById(R.id.btnNext);

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doNext();
			}
		});
		
		// Must run after editEmail is bound by findViewById above, because the listener is
		// attached to that field.
		initEditEmail();
		
		// The flag is saved before the tip is shown, so the tip never appears again, even if the
		// screen is closed while it is still open.
		if (!SharedPreferenceManager.hasEmailRegisterTip(this)) {
			SharedPreferenceManager.setEmailRegisterTip(true, this);
			UserTipHelper.showTip2(this, "注册提示", "邮箱注册需要验证邮箱的有效性，如果当前不方便邮箱验证，建议返回使用社交账号直接登录。");
		}
		
		
	}

	/**
	 * The same list drives both the dropdown suggestions and the accepted domains in doNext.
	 * Adding a domain here makes it both suggested and allowed. Matching in doNext is exact
	 * against lowercased input, so entries must stay lowercase.
	 */
	private final String[] emailPostfixes = new String[]{
		"gmail.com", "qq.com", "163.com", "126.com", "sina.com", "vip.sina.com", "vip.qq.com", "sina.cn", "sohu.com", "hotmail.com", "139.com","yeah.net"
	};
	private void initEditEmail() {
		editEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field's trimmed text rather than the s argument, so leading and
				// trailing spaces are ignored.
				String email = editEmail.getText().toString().trim();
				int index = email.indexOf('@');
				if(index >= 1) {
					String name = email.substring(0, index);
					ArrayAdapter adapter = createEmailSuggestAdapter(name);
					editEmail.setAdapter(adapter);
					editEmail.showDropDown();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	/**
	 * Builds one suggestion per entry, in the same order as emailPostfixes.
	 */
	private ArrayAdapter createEmailSuggestAdapter(String name) {
		String[] suggests = new String[emailPostfixes.length];
		for(int i = 0; i < emailPostfixes.length; i++) {
			suggests[i] = name + "@" + emailPostfixes[i];
		}
		return new ArrayAdapter<String>(this, R.layout.simple_dropdown_item,suggests);
	}
	
	private void doNext() {
		
		// Logged-in users skip all validation and registration and move on to topic selection.
		if(DAOFactory.isLogin()) {
			Intent intent = new Intent(this, SignupTopicActivity.class);
			KiteUtils.startActivity(intent, this);
			return;
		}
		
		final String email = editEmail.getText().toString().trim();
		final String password = editPassword.getText().toString().trim();

		// The lowercased address is used both for validation and as the value that is submitted.
		String lowerEmail = email.toLowerCase();
		int index = lowerEmail.indexOf('@');
		if (index >= 2 && index <= lowerEmail.length() - 3) {
			
			String postFix = lowerEmail.substring(index + 1);
			boolean flag = false;
			for(String string : emailPostfixes) {
				if(string.equals(postFix)) {
					flag = true;
					break;
				}
			}
			if(!flag) {
				KiteUtils.showToast(getApplicationContext(), "请使用提示中支持的邮箱提供商");
				return;
			}
		} else {
			KiteUtils.showToast(getApplicationContext(), "来个正经的邮箱地址吧");
			return;
		}

		// The trimmed length must be between 6 and 14 inclusive. The trimmed value is also what
		// gets submitted.
		if (password.length() < 6 || password.length() > 14) {
			KiteUtils.showToast(getApplicationContext(), "密码长度不符合要求");
			return;
		}
	
		String passwordAgain = editPasswordAgain.getText().toString().trim();
		// Both entries are trimmed before comparison, so they match even if only their surrounding
		// spaces differ.
		if (!password.equals(passwordAgain)) {
			KiteUtils.showToast(getApplicationContext(), "两次密码不一致"); 
			return;
		}
		
		String name = editName.getText().toString().trim();
		// The trimmed name must be between 2 and 16 characters inclusive.
		if(name.length() < 2) {
			KiteUtils.showToast(getApplicationContext(), "用户名太短");
			return ;
		} else if(name.length() > 16) {
			KiteUtils.showToast(getApplicationContext(), "用户名太长");
			return;
		}

		// 提交请求
		final UserInfo userInfo = new UserInfo();
		userInfo.setEmail(lowerEmail);
		userInfo.setPassword(password);
		userInfo.setName(name);
		KiteUtils.info("userInfo:" + userInfo);
		// Kept in a field so the callback can dismiss it. Any dismissal error there is swallowed.
		dialog = KiteUtils.buildProgressDialog(this, "正在提交...");
		AsyncCallBack asyncCallBack = new AsyncCallBack() {

			@Override
			public Object request() {
				return DAOFactory.getSignupDAO().registerByEmail(userInfo);
			}

			@Override
			public void callback(Object result) {
				try {
					dialog.dismiss();
				} catch (Throwable t) {
				}
				// Assumes registerByEmail returns a BaseObject. Its isSuccess flag decides between
				// showing the error tip and moving to the verification screen.
				BaseObject resultObject = (BaseObject) result;
				if (!resultObject.isSuccess()) {
					KiteUtils.showToast(SignupInfoActivity.this,
							resultObject.getErrorTip());
					KiteUtils.info("resigter error:" + resultObject.getErrorTip());
				} else {
					Intent intent = new Intent(SignupInfoActivity.this,
							SignupInfoResultActivity.class);
					// The result screen needs both values: the email for resendConfirm, and both
					// for checkConfirm.
					intent.putExtra("email", userInfo.getEmail());
					intent.putExtra("password", userInfo.getPassword());
					KiteUtils.startActivity(intent, SignupInfoActivity.this);
				}
			}
		};
		AsyncRequestHandler handler = new AsyncRequestHandler(this,
				asyncCallBack);
		handler.handle();

	}

	@Override
	protected int getLayoutResource() {
		return R.layout.user_signup_info;
	}

	@Override
	protected boolean needSlideBack() {
		return true;
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        // Only the inputs are disabled. The Next button stays active and routes to
        // SignupTopicActivity through doNext.
        if(DAOFactory.isLogin()) {
        	editEmail.setEnabled(false);
        	editName.setEnabled(false);
        	editPassword.setEnabled(false);
        	editPasswordAgain.setEnabled(false);
        }
    }

}
