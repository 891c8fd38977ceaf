/*
 * Toggles whether the shown article is favourited. handle first flips the activity's favourite
 * flags to the inverse of isLike(). It then starts LikeTask, which calls the article DAO's like or
 * unlike method. The activity's article is shared by the UI call and the task, and the task reads
 * isLike() again when it runs.
 */
package com.teltera.activity.article.post;

import android.os.AsyncTask;

import com.teltera.activity.AppContext;
import com.teltera.activity.article.details.BaseArticleDetailActivity;
import com.teltera.core.BaseObject;
import com.teltera.core.article.Article;
import com.teltera.dao.DAOFactory;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;

public class ArticleFavHandler extends BaseArticleHandler {

	public ArticleFavHandler(BaseArticleDetailActivity activity) {
		this.activity = activity;
	}

	public void handle() {

		Article article = activity.getArticle();
		if (article != null) {
			// The flags change before the DAO call has run, so the screen reflects the new state
			// at once. A null article skips this, but the task is still started.
			activity.updateFavFlags(!article.isLike(), true);
		}
		// Started after the flags are read: the task flips the article's state on a worker thread.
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
			// The branch is chosen from the like flag at the moment the task runs. When isLike()
			// is true the unlike path runs; when it is false the like path runs.
			if (activity.getArticle().isLike()) {
				// The id is recorded before the unlike request. The like path records nothing in
				// DataUpdateNotifyHandler.
				DataUpdateNotifyHandler.setUnfavArticleId(activity.getArticle()
						.getId());
				response = DAOFactory.getArticleDAO().doUnlikeArticle(
						activity.getArticle(),
						(AppContext) activity.getApplicationContext());
			} else {
				response = DAOFactory.getArticleDAO().doLikeArticle(
						activity.getArticle(),
						(AppContext) activity.getApplicationContext());
			}

			return response;
		}

		@Override
		protected void onPostExecute(BaseObject result) {
			super.onPostExecute(result);
		}
	}

}
