/*
 * Sends a mark-read or mark-late request for an article on the task executor. handle stores its
 * arguments in fields, and each LateTask snapshots them when it is built. When the type equals
 * ListCondition.TYPE_LATE the article is marked read and its id is recorded. Any other type marks
 * it late.
 */
package com.teltera.activity.article.post;

import android.os.AsyncTask;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.dao.DAOFactory;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;

public class ArticleLateHandler {

	private int type;
	private Article article;

	/**
	 * Each task keeps its own copy of these fields, so a second call before an earlier task runs
	 * does not change what that task sends.
	 */
	public void handle(Article article, int type, AppContext context) {
		this.article = article;
		this.type = type;
		new LateTask(context).executeOnExecutor(KiteUtils.getTaskExecutor());
	}

	private class LateTask extends AsyncTask<String, Void, BaseObject> {

		private final AppContext context;
		/**
		 * Field initialisers run inside the constructor call in handle, on the caller's thread, so
		 * they capture the values assigned just before.
		 */
		private final Article article = ArticleLateHandler.this.article;
		private final int type = ArticleLateHandler.this.type;

		public LateTask(AppContext context) {
			this.context = context;
		}

		@Override
		protected BaseObject doInBackground(String... params) {
			BaseObject response = null;
			// TYPE_LATE selects markRead, not markLate. Every other type value falls through to
			// markLate.
			if (type == ListCondition.TYPE_LATE) {
				response = DAOFactory.getArticleDAO().markRead(article, context);
				// The id is recorded after markRead returns, on the worker thread, whatever the
				// response is.
				DataUpdateNotifyHandler
						.setReadedArticleId(article.getId());
			} else {
				response = DAOFactory.getArticleDAO().markLate(article, context);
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
