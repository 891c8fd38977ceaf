/*
 * Replaces the parent's in-place favourite toggle. handle instead opens ArticleCangKanActivity
 * with the current article under Constants.INTENT_SOURCE and waits for a result with request code
 * 2. None of the parent's LikeTask logic runs.
 */
package com.teltera.activity.article.post;

import android.content.Intent;

import com.teltera.activity.article.details.ArticleCangKanActivity;
import com.teltera.activity.article.details.BaseArticleDetailActivity;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

public class ArticleLoginFavHandler extends ArticleFavHandler {

	public ArticleLoginFavHandler(BaseArticleDetailActivity activity) {
		super(activity);
	}

	@Override
	public void handle() {
		Intent intent = new Intent(activity, ArticleCangKanActivity.class);
		intent.putExtra(Constants.INTENT_SOURCE, activity.getArticle());
		KiteUtils.startActivityForResult(intent, activity, 2);

		
	}
	
	
}
