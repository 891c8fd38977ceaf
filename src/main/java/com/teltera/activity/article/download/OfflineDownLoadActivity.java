/*
 * Screen where the user picks sources for offline download and starts or stops it. onCreate
 * fetches the download manager from its static getter, hands it this activity, and builds the list
 * header and the loader. loadListView then fills the sectioned list from the manager's config. The
 * action bar button copies the image switch into the config, resets its download states and
 * toggles the manager, asking first when the manager is idle and Wi-Fi is off. onResume redraws
 * the switch and the button from the config, and the progress dialog is dismissed on destroy and
 * on back.
 */
package com.teltera.activity.article.download;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.util.AppManager;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.ThemeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class OfflineDownLoadActivity extends BaseActionbarActivity {

	public static int SPINNER_TYPE_REC = 1;
	public static int SPINNER_TYPE_HOT = 2;

	private SwitchCompat switchDownloadImage;
	private ListView listView;
	private OfflineDownloadSectionAdapter adapter;

	private OfflineSourceListLoader sourceListLoader;
	private OfflineDownLoadManager offlineDownLoadManager;
	private LinearLayout layout;
	private ProgressDialog progressDialog;

	public ListView getListView() {
		return listView;
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	public LinearLayout getLayout1() {
		return layout;
	}

	public OfflineDownLoadManager getOfflineDownLoadManager() {
		return offlineDownLoadManager;
	}

	public void setOfflineDownLoadManager(
			OfflineDownLoadManager offlineDownLoadManager) {
		this.offlineDownLoadManager = offlineDownLoadManager;
	}

	public OfflineSourceListLoader getSourceListLoader() {
		return sourceListLoader;
	}

	public void setSourceListLoader(OfflineSourceListLoader sourceListLoader) {
		this.sourceListLoader = sourceListLoader;
	}

	@Override
	protected boolean needSlideBack() {
		return true;
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries after an empty result: hides the empty view and asks the loader to load
				// again.
				getProgressEmptyResultLayout().hideEmptyLayout();
				sourceListLoader.loadData();
			}
		};
	}

	private MenuItem downloadMenu1Item;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// isFinishLoad comes from the base class. Until it is set no download item is added, and
		// changeDownloadButton does nothing while the item is null.
		if (isFinishLoad) {
			downloadMenu1Item = menu.add(1, RightMenuBase.ID_ARTICLE_FILTER,
					1, "");
			changeDownloadButton(offlineDownLoadManager.isRunning());
			downloadMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids above 100 call finish0, the filter id acts as the download button, and every
		// selection is reported as handled.
		if (item.getItemId() > 100) {
			finish0();
		} else if (item.getItemId() == RightMenuBase.ID_ARTICLE_FILTER) {
			clickButton();
		}
		return true;
	}



	@Override
	protected int getLayoutResource() {
		return R.layout.article_offline_download;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTopTitle("离线下载");
		KiteUtils.info("onCreate OfflineDownLoadActivity");
		offlineDownLoadManager = OfflineDownLoadManager.getOfflineDownLoadManager();
		offlineDownLoadManager.setActivity(this);
		initViews();

		AppManager.getAppManager().addActivity(this);

		MobclickAgent.onError(this);

	}

	private void initViews() {
		layout = (LinearLayout) findViewById(R.id.offline_download_layout);
		listView = (ListView) findViewById(android.R.id.list);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(
				R.layout.article_offline_download_head, null, false);
		// The header goes in before loadListView sets the adapter, which ListView on older Android
		// versions requires.
		listView.addHeaderView(linearLayout);

		switchDownloadImage = (SwitchCompat) linearLayout
				.findViewById(R.id.image_load);
		switchDownloadImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// the image download tip is shown only once
				if (!SharedPreferenceManager.isOfflineImageTip(OfflineDownLoadActivity.this)) {
					SharedPreferenceManager.setOfflineImageTip(true, OfflineDownLoadActivity.this);
					UserTipHelper.showOfflineDownlaodImageChange(OfflineDownLoadActivity.this);
				}
			}
		});


		sourceListLoader = new OfflineSourceListLoader(this);

		sourceListLoader.loadData();
	}

	public void loadListView() {

		// When the manager is idle and has nothing downloaded, the full section list is shown;
		// otherwise the running section list is shown.
		List<Pair<String, List<DownloadState>>> sectionByCategoryIdList = null;
		if (!offlineDownLoadManager.isRunning()
				&& !offlineDownLoadManager.isHasDownloaded()) {
			sectionByCategoryIdList = offlineDownLoadManager
					.getOfflineDownloadConfig().getSectionDownloadItems();
		} else {
			sectionByCategoryIdList = offlineDownLoadManager
					.getOfflineDownloadConfig().getRunningSectionDownloadItems();
		}

		DownloadItemList downloadItemList = OfflineDownloadSectionAdapter
				.buildDownloadItemList(sectionByCategoryIdList);
		loadListView(downloadItemList);
	}

	public void loadListView(DownloadItemList downloadItemList) {
		// The first call creates and attaches the adapter; later calls swap its list and refresh
		// the same adapter.
		if (adapter == null) {
			adapter = new OfflineDownloadSectionAdapter(this,
					R.layout.article_offline_source_list_item, downloadItemList);
			this.listView.setAdapter(adapter);
		} else {
			adapter.setObjectList(downloadItemList);
			adapter.notifyDataSetChanged();
		}
	}
	private void clickButton() {
		// The config is refreshed from the switch and its states are reset before hasDownloadItems
		// is checked.
		this.buildOfflineDownloadConfig(offlineDownLoadManager
				.getOfflineDownloadConfig());

		if (!offlineDownLoadManager.getOfflineDownloadConfig()
				.hasDownloadItems()) {
			KiteUtils.showToast(OfflineDownLoadActivity.this, "请选择下载项！");
		} else {
			// When the manager is running, or Wi-Fi is on, the button toggles at once. Otherwise a
			// confirm dialog runs updateButton only on the positive answer.
			if (offlineDownLoadManager.isRunning()
					|| KiteUtils.isWifiEnabled(this)) {

				updateButton();
			} else {
				showDownloadTip();
			}
		}
	}

	private void updateButton() {
		// The icon is set for the state after the toggle, so isRunning must be read before
		// changeState. The toast appears only when the manager was not running.
		changeDownloadButton(!offlineDownLoadManager.isRunning());
		if (!offlineDownLoadManager.isRunning())
			KiteUtils.showToast(this, "离线下载将在后台运行，你可以切换到其他页面继续阅读！");
		offlineDownLoadManager.changeState();
	}

	private void showDownloadTip() {
		KiteUtils.buildAlertDialog(OfflineDownLoadActivity.this,
				"提示", "当前似乎不是WIFI环境，下载将耗网络流量，确定要下载吗?",
				new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						updateButton();
						dialog.dismiss();
					}
				});
	}

	private void buildOfflineDownloadConfig(OfflineDownloadConfig config) {
		config.setDownloadImg(switchDownloadImage.isChecked());
		config.resetDownloadStates();
	}

	public void changeDownloadButton(boolean running) {
		// The menu item exists only after onCreateOptionsMenu has run with isFinishLoad true, so
		// earlier calls change nothing.
		if(downloadMenu1Item!=null)
		if (running) {
			downloadMenu1Item.setIcon(ThemeUtils.getActionbarUpload());

		} else {
			downloadMenu1Item.setIcon(ThemeUtils.getActionbarDownload());
		}
	}


	public void drawViews() {

		OfflineDownloadConfig config = offlineDownLoadManager.getOfflineDownloadConfig();
		// setChecked fires the switch listener only when the value changes, so restoring true here
		// can show the one-time image tip.
		switchDownloadImage.setChecked(config.isDownloadImg());
		changeDownloadButton(offlineDownLoadManager.isRunning());

	}

	@Override
	public void onResume() {
		super.onResume();
		KiteUtils.info("drawViews");
		drawViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KiteUtils.info("onDestroy");
		// Dismisses any open progress dialog when the screen is destroyed.
		this.finishProgress();
	}

	public void showProgress() {
		progressDialog = KiteUtils.buildProgressDialog(OfflineDownLoadActivity.this,
				"加载配置中，请耐心等待...");
	}

	public void finishProgress() {
		// The field is cleared only after dismiss returns. On an exception, the exception is
		// printed and the reference is kept.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		KiteUtils.info("onKeyDown:" + keyCode);
		// Back closes the progress dialog, calls finish0 and consumes the key; other keys go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finishProgress();
			finish0();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
