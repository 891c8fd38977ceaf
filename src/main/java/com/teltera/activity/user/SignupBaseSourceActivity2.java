/*
 * Base for signup steps where the user picks sources from a grid and follows them before moving
 * on. onCreate reads an optional token from the intent and calls loadData, which fetches
 * subclass-supplied data asynchronously and fills the grid through a subclass-built adapter, or
 * shows an error that can be tapped to retry. The action-bar item calls the subclass's
 * handleFollowSources. The Set overload checks a minimum count and runs FollowTopicTask; on
 * success, that task waits out a minimum interval and opens the next activity with the token
 * forwarded.
 */
package com.teltera.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.source.signup.SignupSourcePagerAdapter;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.BaseObject;
import com.teltera.core.OauthToken;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicListCategoryList;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

import java.util.Set;

public abstract class SignupBaseSourceActivity2 extends BaseActionbarActivity {

	protected SignupSourcePagerAdapter adapter;

	/**
	 * Read from the "token" extra; it is null when the intent has none, and in that case it is not
	 * forwarded.
	 */
	protected OauthToken oauthToken;

	private MenuItem nextMenuItem;

	protected GridView gridview;

	private DialogInterface dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle(getTopTitle());
		oauthToken = (OauthToken) getIntent().getSerializableExtra("token");
		gridview = (GridView) findViewById(R.id.gridview);
		loadData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item id above 100 finishes the screen; every other id starts the follow step.
		if (item.getItemId() > 100) {
			finish();
		} else {
			this.handleFollowSources();
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		nextMenuItem = menu.add(Menu.FIRST, RightMenuBase.ID_ARTICLE_FILTER,
				1, "");
		nextMenuItem.setIcon(ThemeUtils.getActionbarNext());
		nextMenuItem
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	protected void handleFollowSources(Set set, String defaultError) {
		// With a minimum of 3 and a set of 2 ids, only the error toast is shown and nothing is
		// submitted.
		if (set.size() < getMinFollowNum()) {
			KiteUtils.showShortToast(getApplicationContext(), defaultError);
		} else {
			FollowTopicTask task = new FollowTopicTask();
			task.executeOnExecutor(KiteUtils.getTaskExecutor(), set);
		}
	}

	protected abstract int getMinFollowNum();

	/**
	 * 处理添加关注
	 */
	protected abstract void handleFollowSources();

	protected abstract String getTopTitle();

	protected abstract int getSourceType();

	protected abstract int getSubmitMinInterval();

	protected abstract Class getNextActivity();

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		};
	}

	protected abstract BaseObject doFollow(Set<String> topicIds);

	protected abstract Object getSourceData();

	public class FollowTopicTask extends AsyncTask<Set<String>, Void, BaseObject> {

		private long startTime = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = KiteUtils.buildProgressDialog(
					SignupBaseSourceActivity2.this, "正在提交数据...");
			// Recorded before the request so that onPostExecute0 can measure how long the submit
			// took.
			startTime = System.currentTimeMillis();
		}

		@Override
		protected BaseObject doInBackground(Set<String>... params) {
			return doFollow(params[0]);
		}

		@Override
		protected void onPostExecute(BaseObject result) {
			super.onPostExecute(result);
			try {
				if (result.isSuccess()) {
					onPostExecute0(startTime);
				} else {
					KiteUtils.showToast(getApplicationContext(),
							result.getErrorTip());
				}
			} catch (Exception e) {
				KiteUtils.error("onPostExecute", e);
			} finally {
				// Runs on every outcome; a failure while closing the dialog is ignored.
				try {
					dialog.dismiss();
				} catch (Throwable e) {

				}
			}
		}
	}

	protected void onPostExecute0(long startTime) {
		// Pads the wait up to the minimum interval: with a 2000 ms minimum and 500 ms elapsed,
		// timeDiff is 1500 and the thread sleeps that long; with 2500 ms already elapsed, timeDiff
		// is negative and there is no wait.
		long timeDiff = getSubmitMinInterval()
				- (System.currentTimeMillis() - startTime);
		if (timeDiff > 0) {
			try {
				Thread.sleep(timeDiff);
			} catch (Exception e) {
			}
		}
		// Subclasses can add extras by overriding buildIntent; the target class is set here
		// afterwards.
		Intent intent = buildIntent();
		intent.setClass(SignupBaseSourceActivity2.this, getNextActivity());
		if (oauthToken != null) {
			intent.putExtra("token", oauthToken);
		}
		KiteUtils.startActivity(intent, SignupBaseSourceActivity2.this);
	}

	protected Intent buildIntent() {
		return new Intent();
	}

	private void loadData() {
		AsyncCallBack asyncCallBack = new AsyncCallBack() {

			@Override
			public Object request() {
				return getSourceData();
			}

			@Override
			public void callback(Object result) {
				// getSourceData must return a TopicListCategoryList, because the result is cast
				// without a check.
				TopicListCategoryList topicListCategoryList = (TopicListCategoryList) result;
				if (topicListCategoryList.isSuccess()) {
					BaseAdapter mAdapter = buildAdapter(
							SignupBaseSourceActivity2.this,
							topicListCategoryList.getAllSourceList(),R.layout.source_signup_grid_item);
					gridview.setAdapter(mAdapter);
				} else {
					progressEmptyResultLayout.showErrorResult(
							SignupBaseSourceActivity2.this,
							topicListCategoryList.getErrorTip());
				}
			}

		};
		// The progress layout is given an item count of 1 when an adapter already exists and 0
		// otherwise, before the request starts.
		if (adapter != null) {
			progressEmptyResultLayout.setListItemCount(1);
		} else {
			progressEmptyResultLayout.setListItemCount(0);
		}

		AsyncRequestHandler handler = new AsyncRequestHandler(
				getApplicationContext(), asyncCallBack,
				progressEmptyResultLayout);

		handler.handle();
	}

	protected abstract BaseAdapter buildAdapter(Context context,
			SourceList topicList, int layoutResource);
}
