/*
 * Each show...SharePage method picks the text for one platform from the ShareContent and hands it
 * to sendToApp. sendToApp builds an ACTION_SEND intent aimed at that platform's package and falls
 * back to a chooser. The Umeng controller is fetched for every builder, but the WeChat handler is
 * added only when there is content, so callers that only need the controller pass null.
 */
package com.teltera.activity.util;

import android.app.Activity;
import android.content.Intent;

import com.teltera.core.ShareContent;
import com.teltera.util.ENMLParser;
import com.teltera.util.KiteUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * Shares one ShareContent: WeChat through the Umeng social controller (getController().postShare),
 * the other platforms through their own apps' share pages. With null content it only sets up the
 * controller.
 */
public class ShareServiceBuilder {
	/**
	 * The app's WeChat registration; none is configured in this build.
	 */
	protected static String WEIXIN_APP = "";
	protected static String WEIXIN_SECRET = "";

	/**
	 * context and controller are protected so subclasses can use them; shareContent is fixed at
	 * construction and may be null.
	 */
	protected Activity context;
	protected UMSocialService controller;
	private final ShareContent shareContent;

	public ShareServiceBuilder(Activity context, ShareContent shareContent) {
		this.context = context;
		this.shareContent = shareContent;
		controller = UMServiceFactory.getUMSocialService("com.umeng.share");
		if (shareContent != null) {
			new UMWXHandler(context, WEIXIN_APP, WEIXIN_SECRET).addToSocialSDK();
		}
	}

	public UMSocialService getController() {
		return controller;
	}

	public void showSinaWeiboSharePage() {
		sendToApp("com.sina.weibo", shareContent.getSinaWeiboShareText(), null);
	}

	public void showTencentWeiboSharePage() {
		sendToApp("com.tencent.WBlog", shareContent.getQQWeiboShareText(), null);
	}

	public void showQzoneSharePage() {
		sendToApp("com.qzone", shareContent.getText(), null);
	}

	public void showDoubanSharePage() {
		sendToApp("com.douban.frodo", shareContent.getText(), null);
	}

	/**
	 * The note gets the article itself as ENML-safe HTML; the parser converts one element, so the
	 * body goes in as one div.
	 */
	public void showEvernoteSharePage() {
		// With no full text the html stays null, and the intent carries plain text only.
		String html = shareContent.getFullText() == null ? null
				: ENMLParser.parse("<div>" + shareContent.getFullText() + "</div>", shareContent.getTitle(), shareContent.getUrl());
		sendToApp("com.evernote", shareContent.getText(), html);
	}

	/**
	 * Sends the text to the platform's app; when it isn't installed the user picks an app.
	 */
	private void sendToApp(String packageName, String text, String html) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (html != null) {
			intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
		}
		// Aiming the intent at one package skips the chooser when that app is installed.
		intent.setPackage(packageName);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			KiteUtils.info("no share app " + packageName);
			// The package is cleared first; otherwise the chooser would offer only the app that is
			// missing.
			intent.setPackage(null);
			intent = Intent.createChooser(intent, "分享到");
		}
		// Either the targeted intent or the chooser is started, and nothing waits for a result.
		context.startActivity(intent);
	}

	/**
	 * The share pages report back to no one here, so a result only gets logged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		KiteUtils.info("share onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}
}
