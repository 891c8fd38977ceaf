/*
 * Shows the articles of one topic by supplying the topic type, the topic DAO and a
 * TopicArticleListCondition to the shared source-article activity. Its overflow menu offers three
 * language filters, sharing and a follow toggle. A language choice changes the condition's
 * language and then refreshes the fragment, while sharing passes the condition, with the current
 * source set on it, to ShareTopicHandler.
 */
package com.teltera.activity.topic;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.teltera.activity.article.fragment.SourceArticleListFragment;
import com.teltera.activity.base2.BaseSourceArticleListActivity;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.activity.share.ShareTopicHandler;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.topic.TopicArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SourceDAO;
import com.teltera.util.ThemeUtils;

public class TopicArticleListActivity extends BaseSourceArticleListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getSourceType() {
		return ListCondition.TYPE_TOPIC;
	}

	@Override
	protected void postHandleArticleList(SourceArticleList result) {
		
		// A read is counted only for results that are neither cached nor loaded in offline mode.
		// The source's type is set to topic before the offline read statistics are incremented.
		if(!result.isCached() && !condition.isOffline()){
			Source source = result.getSource();
			if(source != null){
				source.setType(Source.TYPE_TOPIC);
				DAOFactory.getOfflineReadStatDAO().inc(source);
			}
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		SubMenu submenu = menu.addSubMenu("");
		submenu.addSubMenu(1, RightMenuBase.ID_TOPIC_ARTICLE_LANG_ALL, 2, "中英混合");
		submenu.addSubMenu(1, RightMenuBase.ID_TOPIC_ARTICLE_LANG_ZH, 3, "中文内容");
		submenu.addSubMenu(1, RightMenuBase.ID_TOPIC_ARTICLE_LANG_EN, 4, "英文内容");
		submenu.addSubMenu(1, RightMenuBase.ID_SOURCE_SHARE, 5, "分享主题");
		// Both follow entries share one item id and differ only in label and order. The label
		// reflects isFollowed at the time the menu is built.
		if (source.isFollowed()) {
			submenu.addSubMenu(1, RightMenuBase.ID_SOURCE_FOLLOW, 6, "取消订阅");
		} else {
			submenu.addSubMenu(1, RightMenuBase.ID_SOURCE_FOLLOW, 7, "订阅主题");
		}
		MenuItem subMenuItem = submenu.getItem();
		subMenuItem.setIcon(ThemeUtils.getActionbarMore());
		subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Items already handled by isBackFinished skip the menu logic. Every item reports as
		// consumed, because the method returns true.
		if (!super.isBackFinished(item)) {
			if (item.getItemId() == RightMenuBase.ID_SOURCE_FOLLOW) {
				updateFollowState();
			} else if(item.getItemId() == RightMenuBase.ID_SOURCE_SHARE){
				// The cast holds because createListCondition creates a TopicArticleListCondition.
				TopicArticleListCondition topicCondition = (TopicArticleListCondition)this.condition;
				topicCondition.setSource(source);
				ShareTopicHandler handler = new ShareTopicHandler(this, topicCondition);
				handler.showAppShareDialog();
			} else if(item.getItemId() == RightMenuBase.ID_TOPIC_ARTICLE_LANG_ALL){
				// Each language item updates the shared condition first, so the refresh that
				// follows loads with the new language.
				this.condition.setLang(ListCondition.LANG_ALL);
				((SourceArticleListFragment)fragment).refresh();
			} else if(item.getItemId() == RightMenuBase.ID_TOPIC_ARTICLE_LANG_ZH){
				this.condition.setLang(ListCondition.LANG_ZH);
				((SourceArticleListFragment)fragment).refresh();
			} else if(item.getItemId() == RightMenuBase.ID_TOPIC_ARTICLE_LANG_EN){
				this.condition.setLang(ListCondition.LANG_EN);
				((SourceArticleListFragment)fragment).refresh();
			}
		}

		return true;
	}

	@Override
	protected SourceDAO getSourceDAO() {
		return DAOFactory.getTopicDAO();
	}

	@Override
	public ListCondition createListCondition() {
		return new TopicArticleListCondition();
	}
}
