/*
 * Adapts the Umeng share callback to BaseArticleDetailActivity.sendShareResult: onStart does
 * nothing, and onComplete logs the result and reports it.
 */
package com.teltera.activity.util;

import com.teltera.activity.article.details.BaseArticleDetailActivity;
import com.teltera.util.KiteUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * Tells the article screen how a WeChat share went: success notice or failure toast.
 */
public class SharePostListener implements SocializeListeners.SnsPostListener {
	private final BaseArticleDetailActivity activity;

	public SharePostListener(BaseArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	/**
	 * eCode 200 is success.
	 */
	@Override
	public void onComplete(SHARE_MEDIA platform, int eCode) {
		KiteUtils.info("share " + platform + " eCode=" + eCode);
		// The activity gets 1 for eCode 200 and 0 for every other code, so it never sees the raw
		// code.
		activity.sendShareResult(eCode == 200 ? 1 : 0);
	}
}
