/*
 * Builds a ShareContent from the topic condition given to the constructor. One sentence holds the
 * topic name and its source URL, and a different via suffix is appended for the Sina and QQ Weibo
 * texts. The title, image and link come from the same source.
 */
package com.teltera.activity.share;

import android.app.Activity;

import com.teltera.core.ShareContent;
import com.teltera.core.topic.TopicArticleListCondition;

/**
 * Shares a topic, as ShareSiteHandler shares a site.
 */
public class ShareTopicHandler extends BaseShareHandler {

	/**
	 * Must carry a non-null source, whose name and image fill the share.
	 */
	private TopicArticleListCondition condition;

	public ShareTopicHandler(Activity context,TopicArticleListCondition condition){
		super(context);
		this.condition = condition;
	}

	@Override
	protected ShareContent buildShareContent() {
		ShareContent shareContent = new ShareContent();

		String text = "我正在使用悦读阅读主题《"+condition.getSource().getName()+"》，内容忒酷了，推荐你也看看！主题链接：" + condition.getSourceUrl();

		String sinaText = text + " (via @悦读网)";
		String qqText = text + " (via @yuedu)";

		shareContent.setTitle(condition.getSource().getName());
		shareContent.setQQWeiboShareText(qqText);
		// The general text is the QQ variant, the same string as the QQ Weibo text.
		shareContent.setText(qqText);
		shareContent.setSinaWeiboShareText(sinaText);
		shareContent.setSourceImg(condition.getSource().getImage());
		shareContent.setUrl(condition.getSourceUrl());

		return shareContent;
	}
}
