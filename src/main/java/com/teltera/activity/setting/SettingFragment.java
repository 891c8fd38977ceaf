/*
 * Builds the settings screen: onCreateView inflates one layout, and each private helper wires a
 * click handler on one row that opens another screen, the app market, a share dialog or an update
 * check. The cache row also shows the disk cache size, which CheckCacheTask computes on the shared
 * task executor and writes into cacheSizeView on the UI thread. All handlers read the activity
 * field, set by newInstance or, when the fragment is recreated through the public constructor,
 * filled from the main activity before any helper runs. The share handler created while building
 * the view also receives forwarded activity results.
 */
package com.teltera.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.activity.share.ShareAppHandler;
import com.teltera.activity.user.AboutActivity;
import com.teltera.activity.user.UserAuthActivity;
import com.teltera.activity.util.UpgradeHandler;
import com.teltera.common.KiteImageLoader;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.UIHelper;
import com.umeng.fb1.ConversationActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingFragment extends BaseFragment {

	/**
	 * Label next to the cache row, looked up by cleancache and then updated both by clicks and by
	 * CheckCacheTask.
	 */
	private TextView cacheSizeView = null;

	private View mView;

	/**
	 * Created in appShare and null until onCreateView has run, hence the check in
	 * onActivityResult.
	 */
	private ShareAppHandler shareAppHandler;

	/**
	 * Factory used by SettingActivity; it stores the host activity directly and attaches an empty
	 * argument bundle.
	 */
	public static SettingFragment newInstance(Activity context) {
		SettingFragment f = new SettingFragment(context);
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	private SettingFragment(Activity context) {
		this.activity = context;
	}

	/**
	 * Needed for the framework to recreate the fragment; activity then stays null until
	 * onCreateView fills it.
	 */
	public SettingFragment() {

	}

	@Override
	protected OnClickListener createEmptyLayoutOnClickListener() {
		return null;
	}

	@Override
	public void loadData(boolean must) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Covers the no-argument constructor path, so the helpers below have a host activity to
		// use.
		if (this.activity == null) {
			this.activity = MyMainActivity2.getMainActivity2();
		}
		mView = inflater.inflate(R.layout.user_other, container, false);
		// Every helper looks up its row in mView, so all of them must run after the inflate above.
		cleancache();
		feedBack();
		socialSetting();
		aboutUs();
		checkUpdate();
		appComment();
		appShare();
		more();
		upgradeLog();
		return mView;
	}

	private void appComment() {
		View view = mView.findViewById(R.id.app_comment);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the store page for this package through the market scheme; when no app can
				// handle it, the exception is caught and a toast is shown instead.
				try {
					Uri uri = Uri.parse("market://details?id="
							+ activity.getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A chooser with an empty title lets the user pick among the apps that accept
					// the market link.
					startActivity(Intent.createChooser(intent, ""));
				} catch (ActivityNotFoundException e) {
					KiteUtils.showShortToast(activity, "启动应用市场失败!");
				}
			}
		});
	}

	private void more() {
		View view = mView.findViewById(R.id.more_layout);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						activity,
						UserOtherSettingActivity.class);
				KiteUtils.startActivity(intent, activity);
			}
		});
	}

	private void upgradeLog() {
		View view = mView.findViewById(R.id.upgrade_log);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						activity,
						UpgradeInfoListActivity.class);
				KiteUtils.startActivity(intent, activity);
			}
		});
	}

	private void appShare() {
		// Created once per view build, so the click below and onActivityResult share the same
		// handler.
		shareAppHandler = new ShareAppHandler(activity);
		View view = mView.findViewById(R.id.app_share);
		view.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					shareAppHandler.showAppShareDialog();
				} catch (ActivityNotFoundException e) {
					KiteUtils.showShortToast(activity, Constants.ERROR_MESSAGE_SHIT);
				}
			}

		});
	}
	
	private void cleancache() {
		View cleanCacheLayout = mView.findViewById(R.id.clean);
		cacheSizeView = (TextView) mView.findViewById(R.id.cache_size);
		cleanCacheLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除缓存
				UIHelper.clearAppCache(activity);
				// 清除文章详情
				DAOFactory.getArticleDetailDAO().clear(false,
						activity.getApplicationContext());
				// The label is reset to zero at once instead of being measured again.
				cacheSizeView.setText(" (0KB)");
			}
		});
		// The size is read off the main thread, and the result arrives in onPostExecute.
		CheckCacheTask task = new CheckCacheTask();
		task.executeOnExecutor(KiteUtils.getTaskExecutor());
	}

	/**
	 * Takes no parameters and returns the size text exactly as the image loader gives it.
	 */
	public class CheckCacheTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return KiteImageLoader.getInstance().getDiskCacheSize(
					activity.getApplicationContext());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A result r is shown as " (r)"; any failure while updating the label is logged, not
			// rethrown.
			try {
				cacheSizeView.setText(" (" + result + ")");
			} catch (Exception e) {
				KiteUtils.error("", e);
			}
		}

	}

	private void checkUpdate() {
		View checkUpdateLayout = mView.findViewById(R.id.check_update);
		View checkUpdateTip = mView.findViewById(R.id.check_update_img);
		// The update badge is shown only when an upgrade record is known and its version is
		// greater than the installed one, e.g. 12 against 11; if the badge view or the record is
		// missing, its visibility is left as the layout sets it.
		if (checkUpdateTip != null
				&& UpgradeHandler.lastUpgradeInfo != null) {
			if (UpgradeHandler.lastUpgradeInfo.getVersion() > KiteUtils
					.getAppVersion(activity)) {
				checkUpdateTip.setVisibility(View.VISIBLE);
			} else {
				checkUpdateTip.setVisibility(View.GONE);
			}
		}
		checkUpdateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener below handles the four status codes of the check; any other code is
				// ignored.
				KiteUtils.checkUpdate(activity, true);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						Context mContext = activity;
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(mContext,
									updateInfo);
							break;
						case 1: // has no update
							String text = "已是最新版本！";
							// Both the no-update and the time-out cases switch to a longer hint
							// when the stored update time is long past, see isLongNotUpdate.
							if (isLongNotUpdate()) {
								text = "经检测是最新版本！但小酷觉得你这版本好久没更新了，建议到官网去看看是否有更新的版本。";
							}
							Toast.makeText(mContext, text,
									Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
									Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							String text1 = "请求超时！";
							if (isLongNotUpdate()) {
								text1 = "请求超时！但据小酷推算，你这版本有些旧了，建议到官网下载最新版本。";
							}
							Toast.makeText(mContext, text1,
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
			}
		});
	}

	/**
	 * True when more than 4320000000 ms, which is 50 days, have passed since the update time
	 * stored in shared preferences; a call exactly at that limit returns false.
	 */
	private boolean isLongNotUpdate() {
		return System.currentTimeMillis() - SharedPreferenceManager.getAppUpdateTime(
				activity) > 4320000000L;
	}

	private void feedBack() {
		View feedbackLayout = mView.findViewById(R.id.feed_back);
		feedbackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the conversation screen from the feedback library.
				Intent intent = new Intent(activity, ConversationActivity.class);
				KiteUtils.startActivity(intent, activity);
			}
		});
	}

	private void aboutUs() {
		View aboutUsLayout = mView.findViewById(R.id.about);
		aboutUsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AboutActivity.class);
				// Started on the activity directly, unlike the other rows, which go through
				// KiteUtils.startActivity.
				activity.startActivity(intent);
			}
		});
	}

	private void socialSetting() {
		View socialAuthLayout = mView.findViewById(R.id.social_auth);
		socialAuthLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						UserAuthActivity.class);
				KiteUtils.startActivity(intent, activity);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		KiteUtils.info("setting onresume");
		// Runs on every resume, binding the cache row again and starting a fresh size check, so
		// the shown size is measured each time the screen returns.
		cleancache();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive before the share row is set up are dropped; after that, all of them
		// go to the share handler, whatever their request code.
		if (shareAppHandler != null) {
			shareAppHandler.onActivityResult(requestCode, resultCode, data);
		}
	}
}
