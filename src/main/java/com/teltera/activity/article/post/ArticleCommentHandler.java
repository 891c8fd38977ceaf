/*
 * Opens the comment list screen for the article the detail activity is showing, passing that
 * article's id under "id" and its comment count under "num" as intent extras.
 */
package com.teltera.activity.article.post;

import android.content.Intent;

import com.teltera.activity.article.details.BaseArticleDetailActivity;
import com.teltera.activity.comment.CommentListActivity;
import com.teltera.core.article.Article;
import com.teltera.util.KiteUtils;

public class ArticleCommentHandler extends BaseArticleHandler {

	public ArticleCommentHandler(BaseArticleDetailActivity activity) {
		this.activity = activity;
	}

	public void handle() {
		Intent intent = new Intent(activity, CommentListActivity.class);
		// The activity must already hold an article, because its id and count are read without a
		// null check.
		Article article = activity.getArticle();

		intent.putExtra("id", article.getId());
		intent.putExtra("num", article.getCommentNum());
		KiteUtils.startActivity(intent, activity);

	}

}
