/*
 * Lets the user view and change the language ratios for recommended articles in three categories.
 * On create it fetches the current ratios in the background. On success, handleResult shows the
 * settings layout, sets each spinner to its stored index, and wires up the submit button. On
 * failure the error tip appears in the empty-result layout, and clicking that layout retries the
 * fetch. Submitting copies the spinner positions back into the same ratios object, then sends it
 * with ArticleRecLangTask, which shows a progress dialog and reports the outcome in a toast.
 */
package com.teltera.activity.article;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.BaseObject;
import com.teltera.core.RecLangRatios;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

/**
 * 
 * 功能 : 1.推荐文章的语言设置
 *
 */

public class ArticleRecLangActivity extends BaseActionbarActivity {

	private Spinner techSpinner;
	private Spinner designSpinner;
	private Spinner guruSpinner;
	/**
	 * Shared with the task. It is created in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog dialog;

	@Override
	protected int getLayoutResource() {
		return R.layout.article_rec_lang;
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTitle("推荐设置");

		loadData();		
	}

	/**
	 * The request runs off the UI thread and the callback handles its result. The handler is given
	 * the progress and empty-result layout to show.
	 */
	private void loadData() {
		AsyncCallBack asyncCallBack = new AsyncCallBack() {
			@Override
			public Object request() {
				return DAOFactory.getSettingDAO().getRecLangRatios();
			}

			@Override
			public void callback(Object result) {
				RecLangRatios ratios = (RecLangRatios) result;
				if (ratios.isSuccess()) {
					handleResult(ratios);
				} else {
					progressEmptyResultLayout.showEmptyResult(ArticleRecLangActivity.this, ratios.getErrorTip());
				}
			}
		};

		AsyncRequestHandler handler = new AsyncRequestHandler(
				getApplicationContext(), asyncCallBack,
				progressEmptyResultLayout);
		handler.handle();
	}

	private void handleResult(final RecLangRatios ratios) {
		findViewById(R.id.article_rec_lang_layout).setVisibility(View.VISIBLE);
		
		techSpinner = (Spinner)findViewById(R.id.tech_option);
		designSpinner = (Spinner)findViewById(R.id.design_option);
		guruSpinner = (Spinner)findViewById(R.id.guru_option);

		// Spinner positions and ratio indexes use the same numbering, so stored index n selects
		// item n.
		techSpinner.setSelection(ratios.getTechLangRatio().getIndex());
		designSpinner.setSelection(ratios.getDesignLangRatio().getIndex());
		guruSpinner.setSelection(ratios.getGuruLangRatio().getIndex());
		
		TextView intro = (TextView)findViewById(R.id.intro);
		intro.setText("我们推荐的文章除了来自中文站点，还有大量来自英文站点的。如果你有阅读英文内容的需要，可以通过修改设置实现。修改的设置会在后续的推荐中生效。" +
				"对于科技类内容 ，考虑到国内的编译情况，强烈建议选择仅中文或者仅英文。");
		
		Button submit = (Button)findViewById(R.id.submit);
		
		// The same ratios object from the fetch is updated in place and submitted, so fields this
		// screen does not edit are sent back as they were received.
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ratios.getTechLangRatio().setIndex(techSpinner.getSelectedItemPosition());
				ratios.getDesignLangRatio().setIndex(designSpinner.getSelectedItemPosition());
				ratios.getGuruLangRatio().setIndex(guruSpinner.getSelectedItemPosition());
				
				submitSetting(ratios);
			}
		});
	}

	private void submitSetting(RecLangRatios ratios) {
		ArticleRecLangTask task = new ArticleRecLangTask(ratios);
		// Runs on the app's task executor. The empty String array only fills the AsyncTask varargs
		// parameter.
		task.executeOnExecutor(KiteUtils.getTaskExecutor(), new String[0]);
	}
	
	public class ArticleRecLangTask extends AsyncTask<String, Void, BaseObject> {
		private RecLangRatios ratios;
		public ArticleRecLangTask(RecLangRatios ratios) {
			this.ratios = ratios;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = KiteUtils.buildProgressDialog(ArticleRecLangActivity.this, "正在提交...");
		}
		
		@Override
		protected BaseObject doInBackground(String... params) {
			// Runs off the UI thread, so the network call does not block the screen.
			return DAOFactory.getSettingDAO().updateRecLangRatios(ratios);
		}

		@Override
		protected void onPostExecute(BaseObject result) {
			super.onPostExecute(result);
			// Any exception while reading the result, including a null result, falls back to a
			// generic error toast. The finally block dismisses the progress dialog in every case
			// and ignores any error that dismiss throws.
			try {
				if (result.isSuccess()) {
					KiteUtils.showShortToast(ArticleRecLangActivity.this, "修改完成");
				}else {
					KiteUtils.showShortToast(ArticleRecLangActivity.this, result.getErrorTip());
				}
			} catch (Exception e) {
				KiteUtils.showShortToast(ArticleRecLangActivity.this, "系统错误，请稍后再试！");
			} finally {
				try {
					dialog.dismiss();
				} catch (Throwable e2) {
				}
			}
		}

	}

}
