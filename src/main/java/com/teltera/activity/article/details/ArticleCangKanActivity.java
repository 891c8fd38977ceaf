/*
 * Activity that shows ArticleCangKanFragment for the article passed in the launching intent. The
 * toolbar's single action asks the fragment to save, and on return the fragment's liked flag is
 * sent back as the "like" extra under the detail result code.
 */
package com.teltera.activity.article.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.teltera.activity.base2.BaseFragmentActionbarActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.article.Article;
import com.teltera.core.kan.TuikanList;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;
import com.umeng.analytics.MobclickAgent;

public class ArticleCangKanActivity extends BaseFragmentActionbarActivity {

	private Article article;

	@Override
	protected Fragment createFragment() {
		return ArticleCangKanFragment.newInstance(this, article);
	}

	@Override
	protected Intent getIntentResult() {
		Intent intent = new Intent();
		intent.putExtra("like", ((ArticleCangKanFragment) fragment).isLiked());
		return intent;
	}

	@Override
	protected boolean needSlideBack() {

		// Slide-back is on for a white detail background or for night mode.
		return ArticleDetailThemeUtils.isWhiteDetailBackground(this) || ThemeUtils.isNightMode() ? true : false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The one menu item reuses ID_ARTICLE_FILTER and always shows the save icon.
		MenuItem subMenu1Item = menu.add(1, RightMenuBase.ID_ARTICLE_FILTER, 1, "");
		subMenu1Item.setIcon(ThemeUtils.getActionbarSave());
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unless isBackFinished handles the item, the save item goes to the fragment; true is
		// returned for every item.
		if (!isBackFinished(item)) {
			if (item.getItemId() == RightMenuBase.ID_ARTICLE_FILTER) {
				((ArticleCangKanFragment) fragment).handleCang();
			}
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// The article is read before super.onCreate, so it is already set if the base setup
			// calls createFragment.
			article = (Article) this.getIntent().getSerializableExtra(Constants.INTENT_SOURCE);
			super.onCreate(savedInstanceState);
			this.setTopTitle("收藏到推刊");
		} catch (Throwable e) {
			// Any Throwable during creation is reported and logged instead of crashing the
			// activity.
			MobclickAgent.reportError(this, "FlipContent" + e.toString());
			KiteUtils.warn("", e);
		}
	}

	@Override
	protected int getResultCode() {
		return Constants.ACTIVIVTY_DETAIL_RESULT_CODE;

	}

	public void updateNewTuikanList(TuikanList tuikanList) {
		((ArticleCangKanFragment) fragment).updateNewTuikanList(tuikanList);
	}

}
