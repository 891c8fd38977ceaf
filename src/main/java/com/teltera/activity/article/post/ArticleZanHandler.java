/*
 * Toggles the zan state of the shown article, for logged-in users only. The activity's zan flags
 * flip at once, then LikeTask calls doZan or doUnZan on the article DAO. The task reads isZaned()
 * again when it runs. Without a login, only a toast appears and nothing else changes.
 */
package com.teltera.activity.article.post;

import android.os.AsyncTask;

import com.teltera.activity.AppContext;
import com.teltera.activity.article.details.BaseArticleDetailActivity;
import com.teltera.core.BaseObject;
import com.teltera.core.article.Article;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

public class ArticleZanHandler extends BaseArticleHandler {

	public ArticleZanHandler(BaseArticleDetailActivity activity) {
		this.activity = activity;
	}

	public void handle() {
		// Returning here, before the flags are touched, leaves the screen unchanged for a
		// logged-out tap.
		if(!DAOFactory.isLogin()) {
			KiteUtils.showToast(activity, "请登录先");
			return;
		}
		

		// The flags flip right away, before any response arrives, and before the task flips the
		// article's state on a worker thread.
		Article article = activity.getArticle();
		if (article != null) {
			activity.updateZanFlags(!article.isZaned(), true);
		}
		new LikeTask().executeOnExecutor(KiteUtils.getTaskExecutor());
	}

	private class LikeTask extends AsyncTask<String, Void, BaseObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected BaseObject doInBackground(String... params) {
			BaseObject response = null;
			// When isZaned() is true doUnZan runs; when it is false doZan runs. Unlike the
			// favourite task, no id is recorded in DataUpdateNotifyHandler.
			if (activity.getArticle().isZaned()) {
				response = DAOFactory.getArticleDAO().doUnZan(
						activity.getArticle(),
						(AppContext) activity.getApplicationContext());
			} else {
				response = DAOFactory.getArticleDAO().doZan(
						activity.getArticle(),
						(AppContext) activity.getApplicationContext());
			}

			return response;
		}

		@Override
		protected void onPostExecute(BaseObject result) {
			// The DAO response is not used after the task finishes.
			super.onPostExecute(result);
		}
	}

}
