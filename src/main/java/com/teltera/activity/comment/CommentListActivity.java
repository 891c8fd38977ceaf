/*
 * Screen hosting the comment list for one article. It reads the article id and a count from the
 * launching intent and packs them into a CommentListCondition that the created CommentListFragment
 * uses to load comments. It also passes activity results on to that fragment.
 */
package com.teltera.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltera.activity.article.details.ArticleDetailThemeUtils;
import com.teltera.activity.base2.BaseFragmentActionbarActivity;
import com.teltera.core.comment.CommentListCondition;
import com.teltera.util.KiteUtils;

public class CommentListActivity extends BaseFragmentActionbarActivity {

	private CommentListCondition condition;
	private String articleId;
	
    public void onCreate(Bundle savedInstanceState) {
    	// The "num" extra falls back to 0 when the intent does not carry it.
    	articleId = getIntent().getStringExtra("id");
    	int num = getIntent().getIntExtra("num", 0);
    	
    	condition = new CommentListCondition();
    	condition.setId(articleId);
    	condition.setNum(num);
    		
        // The condition is filled before super.onCreate, so it is already set whenever
        // createFragment runs from this point on.
        super.onCreate(savedInstanceState);
        setTopTitle("评论");
    }
    
    @Override
    protected boolean needSlideBack() {
    	return ArticleDetailThemeUtils.isWhiteDetailBackground(this);
    };

	@Override
	protected Fragment createFragment() {
        return CommentListFragment.newInstance(CommentListActivity.this, condition);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KiteUtils.info("onActivityResult data:" + data + "resultCode=" + resultCode + " requestCode=" + requestCode);
		
		// NewCommentActivity is started on this activity, so its result arrives here and must be
		// handed to the fragment, which inserts the posted comment.
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
