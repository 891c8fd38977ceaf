/*
 * Runs an AsyncCallBack's request on a worker thread and passes a non-null result to its callback
 * on the UI thread, using an AsyncTask started on the KiteUtils task executor. An optional
 * ProgressEmptyResultLayout is switched to loading before a first-page request and to loaded after
 * every request. A failed request is logged and becomes null, so the callback is skipped; a
 * failing callback is logged and reported through MobclickAgent.
 */
package com.teltera.common;

import android.content.Context;
import android.os.AsyncTask;

import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.util.KiteUtils;
import com.umeng.analytics.MobclickAgent;

public class AsyncRequestHandler {
	final private AsyncCallBack callBack;
	final private Context context;
	/**
	 * Optional; it is null with the two-argument constructor, and every use checks for null.
	 */
	private ProgressEmptyResultLayout progressEmptyResultLayout;

	public AsyncRequestHandler(final Context context, final AsyncCallBack callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	public AsyncRequestHandler(final Context context, final AsyncCallBack callBack, final ProgressEmptyResultLayout progressEmptyResultLayout) {
		this.context = context;
		this.callBack = callBack;
		this.progressEmptyResultLayout = progressEmptyResultLayout;
	}

	/**
	 * First-page request, so the loading state is shown. A new task is made for each call because
	 * an AsyncTask can execute only once.
	 */
	public void handle() {
		// execute async
		new MyTask(true).executeOnExecutor(KiteUtils.getTaskExecutor());
	}

	/**
	 * Later pages skip the loading state but still end in the loaded state.
	 */
	public void handleMore() {
		// execute async
		new MyTask(false).executeOnExecutor(KiteUtils.getTaskExecutor());
	}

	private class MyTask extends AsyncTask<Object, Void, Object> {
		private boolean isFirstPage;
		public MyTask(boolean isFirstPage) {
			this.isFirstPage = isFirstPage;
		}
		@Override
		protected void onPreExecute() {
			try{
				super.onPreExecute();
				if(progressEmptyResultLayout!=null&&isFirstPage)
					progressEmptyResultLayout.showLoadingState();
			}catch(Exception e){
				KiteUtils.error("",e);
			}
		}

		@Override
		protected Object doInBackground(final Object... params) {
			try {
				// Runs on the worker thread; an exception here is logged and turns into a null
				// result.
				return callBack.request();
			} catch (final Exception exp) {
				KiteUtils.error("",exp);
				return null;
			}
		}
		private void doneState(){
			if(progressEmptyResultLayout!=null){
				progressEmptyResultLayout.showLoadedState();
			}
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(final Object result) {
			try {
				// The loaded state is shown even when the request failed and the callback is
				// skipped.
				doneState();
				if (result != null)
					callBack.callback(result);
			} catch (final Exception e) {
				MobclickAgent.reportError(context, e.toString());
				KiteUtils.error("",e);
			}
		}
	}
}
