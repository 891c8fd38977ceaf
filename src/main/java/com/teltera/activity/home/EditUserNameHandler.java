/*
 * Shows a dialog for editing the user's name, prefilled from the Source row, and saves the new
 * name in the background. submit() validates the trimmed text, then UpdateTask calls
 * updateUserName off the UI thread. On success the returned name goes into the cached user info
 * and into the Source shown in the list, and is then saved. Static flags on NewHomeActivity and
 * MyMainActivity2 mark those screens for refresh, and the owning UserInfoActivity reloads its
 * list.
 */
package com.teltera.activity.home;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.core.UserInfo;
import com.teltera.core.source.Source;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.widget.CustomDialog;

public class EditUserNameHandler {

	private UserInfoActivity activity;
	private EditText nameEditText;
	private CustomDialog dialog;
	private View view;
	private Source source;
	private ProgressDialog progressDialog;

	public EditUserNameHandler(UserInfoActivity activity, Source source) {
		super();
		this.activity = activity;
		this.source = source;
	}

	public void show() {
		LayoutInflater factory = LayoutInflater.from(activity);
		view = factory.inflate(R.layout.user_info_name, null);
		nameEditText = (EditText) view.findViewById(R.id.name);
		// Prefilled with the current value so that an unchanged submit can be detected.
		nameEditText.setText(source.getImage());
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
			String name = nameEditText.getText().toString().trim();
			// Unchanged input closes the dialog without sending a request.
			if (name.equals(source.getImage())) {
				hide();
			} else {
				// Length is counted on the trimmed text and must be 2 to 20 chars inclusive. So
				// "a" or a 21-char name gets a toast and no request.
				if(name.length() < 2 || name.length() > 20) {
					KiteUtils.showToast(activity.getApplicationContext(),
							"标题长度不符");
				}else {
					new UpdateTask(name).executeOnExecutor(
							KiteUtils.getTaskExecutor(), new String[] {});
				}
			}
		}
	}

	/**
	 * The task returns a UserInfo, and on success its name, not the typed text, is what gets
	 * stored.
	 */
	public class UpdateTask extends AsyncTask<String, Void, UserInfo> {

		private String name;

		public UpdateTask(String name) {
			super();
			this.name = name;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = KiteUtils.buildProgressDialog(activity,
					"提交中...");
		}

		@Override
		protected UserInfo doInBackground(String... params) {
			return DAOFactory.getUserInfoDao().updateUserName(name);
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			// A failing dismiss is ignored so the result is still handled.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// A null result, or any exception from the updates below, is logged and leaves the
			// dialog open.
			try {
				if (result.isSuccess()) {
					// The cached info and the list's Source both take the returned name before
					// saving, and reloadData() runs last.
					DAOFactory.getUserInfoDao().getUserInfo().setName(result.getName());
					source.setImage(result.getName());
					DAOFactory.getUserInfoDao().saveUserInfo(DAOFactory.getUserInfoDao().getUserInfo());
					// NewHomeActivity reloads its header on its next onResume and clears this flag
					// there.
					NewHomeActivity.setChangedUserInfo(true);
					MyMainActivity2.setChangedProfile(true);
					hide();
					activity.reloadData();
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
