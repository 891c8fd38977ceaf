/*
 * Shows a dialog for entering a login email and sends it to the server in the background. show()
 * inflates the layout, picks the tip text by whether the cached user info already has a valid
 * email, and wires cancel to hide() and submit to submit(). submit() checks the trimmed input,
 * then starts an UpdateTask on the shared executor. The task shows a progress dialog, calls
 * updateEmail off the UI thread and, on success, closes the dialog and reports that a verification
 * mail was sent. The progressDialog field is shared between the handler and its task.
 */
package com.teltera.activity.home;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.core.BaseObject;
import com.teltera.core.source.Source;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.widget.CustomDialog;

public class EditUserEmailHandler {

	private UserInfoActivity activity;
	private EditText emailEditText;
	private TextView tipView;
	private CustomDialog dialog;
	private View view;
	private Source source;
	private ProgressDialog progressDialog;

	public EditUserEmailHandler(UserInfoActivity activity, Source source) {
		super();
		this.activity = activity;
		this.source = source;
	}

	public void show() {
		LayoutInflater factory = LayoutInflater.from(activity);
		view = factory.inflate(R.layout.user_info_email, null);
		tipView = (TextView) view.findViewById(R.id.tip);
		// The tip text depends on whether the cached user info already reports a valid email.
		if(DAOFactory.getUserInfoDao().getUserInfo().isValidEmail()) {
			tipView.setText("更改登录邮箱");
		}else {
			tipView.setText("设置登录邮箱");
		}
		emailEditText = (EditText) view.findViewById(R.id.name);
		// The field starts empty each time the dialog opens, so the current value is never
		// prefilled.
		emailEditText.setText("");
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
		// The null check makes a hide before show() do nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private void submit() {
		// view is only set by show(), so submitting before the dialog is built does nothing.
		if (view != null) {
			String email = emailEditText.getText().toString().trim();
			// Input equal to the Source's current value closes the dialog without a request.
			if (email.equals(source.getImage())) {
				hide();
			} else {
				if(email.length() < 5 || !email.contains("@")) {
					KiteUtils.showToast(activity.getApplicationContext(),
							"邮箱地址无效");
				}else {
					// The email travels in the constructor, so the execute params are empty.
					new UpdateTask(email).executeOnExecutor(
							KiteUtils.getTaskExecutor(), new String[] {});
				}
			}
		}
	}

	public class UpdateTask extends AsyncTask<String, Void, BaseObject> {

		private String email;

		public UpdateTask(String email) {
			super();
			this.email = email;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept on the outer handler so onPostExecute can dismiss it.
			progressDialog = KiteUtils.buildProgressDialog(activity,
					"提交中...");
		}

		@Override
		protected BaseObject doInBackground(String... params) {
			return DAOFactory.getUserInfoDao().updateEmail(email);
		}

		@Override
		protected void onPostExecute(BaseObject result) {
			super.onPostExecute(result);
			// Errors while dismissing are swallowed so the result is still reported.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// A null result throws inside this try and is logged by KiteUtils.error instead of
			// being shown.
			try {
				if (result.isSuccess()) {
					// On success the edit dialog closes and a toast names the address. On failure
					// the dialog stays open and the server's error tip is shown.
					hide();
					KiteUtils.showToast(activity.getApplicationContext(),
							"已向邮箱"+email+"发送了验证邮件，请查收验证。");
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
