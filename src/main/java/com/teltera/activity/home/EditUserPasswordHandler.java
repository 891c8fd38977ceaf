/*
 * Shows a dialog with old, new and repeated password fields and submits a password change in the
 * background. submit() checks the new password locally, then UpdateTask calls updatePassword with
 * the old and new values off the UI thread. On success the dialog closes with a toast; otherwise
 * the server's error tip is shown and the dialog stays open.
 */
package com.teltera.activity.home;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltera.activity.R;
import com.teltera.core.BaseObject;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.widget.CustomDialog;

public class EditUserPasswordHandler {

	private UserInfoActivity activity;
	private EditText oldEditText;
	private EditText pwdEditText;
	private EditText againEditText;
	private CustomDialog dialog;
	private View view;
	private ProgressDialog progressDialog;

	public EditUserPasswordHandler(UserInfoActivity activity) {
		super();
		this.activity = activity;
	}

	public void show() {
		LayoutInflater factory = LayoutInflater.from(activity);
		view = factory.inflate(R.layout.user_info_password, null);
		oldEditText = (EditText) view.findViewById(R.id.old);
		pwdEditText = (EditText) view.findViewById(R.id.pwd);
		againEditText = (EditText) view.findViewById(R.id.pwd_again);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		Button submit = (Button) view.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
		dialog = new CustomDialog(activity, view);
		dialog.show();
	}

	private void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void submit() {
		if (view != null) {
			// All three values are trimmed, so leading or trailing spaces never reach the request.
			String old = oldEditText.getText().toString().trim();
			String pwd = pwdEditText.getText().toString().trim();
			String again = againEditText.getText().toString().trim();
			// The new password must be 6 to 20 chars after trimming; for example "12345" fails
			// here before the match check runs. The old password is not checked locally and may be
			// empty.
			if (pwd.length() < 6 || pwd.length() > 20) {
				KiteUtils.showToast(activity.getApplicationContext(), "密码长度无效");
			} else if (!pwd.equals(again)) {
				KiteUtils.showToast(activity.getApplicationContext(), "两次密码不一致");
			} else {
				// Both values travel in the constructor, so the execute params are empty.
				new UpdateTask(old, pwd).executeOnExecutor(
						KiteUtils.getTaskExecutor(), new String[] {});
			}
		}
	}

	public class UpdateTask extends AsyncTask<String, Void, BaseObject> {

		private String old;
		private String pwd;

		public UpdateTask(String old, String pwd) {
			super();
			this.old = old;
			this.pwd = pwd;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept on the outer handler so onPostExecute can dismiss it.
			progressDialog = KiteUtils.buildProgressDialog(activity, "提交中...");
		}

		@Override
		protected BaseObject doInBackground(String... params) {
			return DAOFactory.getUserInfoDao().updatePassword(old, pwd);
		}

		@Override
		protected void onPostExecute(BaseObject result) {
			super.onPostExecute(result);
			// A failing dismiss is ignored so the result is still reported.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// A null result throws here and is logged instead of being shown to the user.
			try {
				if (result.isSuccess()) {
					hide();
					KiteUtils.showToast(activity.getApplicationContext(), "密码修改成功");
				} else {
					KiteUtils.showToast(activity.getApplicationContext(),
							result.getErrorTip());
				}
			} catch (Exception e) {
				KiteUtils.error("", e);
			}
		}

	}
}
