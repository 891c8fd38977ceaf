/*
 * Posts fixed promotional content to Sina Weibo or Tencent Weibo, or follows a fixed account on
 * Sina Weibo, using ShareSDK's customerProtocol raw API call. Each method builds a platform object
 * from the Context and attaches a listener: ErrorLoggingListener unless the caller supplies one.
 * It then fills a parameter map and issues a POST. Exceptions thrown while the call is being set
 * up are logged and swallowed, so callers see the outcome only through the listener.
 */
package com.teltera.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;

public class SocialOpUtils {
	
	/**
	 * Passed to ShareSDK as the custom action code, and compared by getContent when it picks the
	 * attribution suffix.
	 */
	public static short ACTION_QQ_WEIBO=1;
	
	public static short ACTION_SINA_WEIBO=2;

	/**
	 * 分享到qq微博
	 */
	public static void shareQQWeibo(Context context) {
		// Uses the default listener, which only logs errors.
		shareQQWeibo(context, new ErrorLoggingListener());
	}

	public static void shareQQWeibo(Context context, PlatformActionListener listener) {
		try {
			TencentWeibo tencentWeibo = new TencentWeibo(context);
			tencentWeibo.setPlatformActionListener(listener);
			String url = "https://open.t.qq.com/api/t/add_pic_url";
			String method = "POST";
			short customerAction = ACTION_QQ_WEIBO;
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("pic_url", "http://static0.yueke.example/images/share_mobile.png");
			// The text comes from getContent with the QQ action, so it gets the second attribution
			// suffix.
			values.put("content",getContent(ACTION_QQ_WEIBO));
			tencentWeibo.customerProtocol(url, method, customerAction, values, null);
		} catch (Exception e) {
			KiteUtils.error("", e);
		}

	}

	public static void followSinaWeibo(Context context) {
		try {
			SinaWeibo sinaWeibo = new SinaWeibo(context);
			sinaWeibo.setPlatformActionListener(new ErrorLoggingListener());
			String url = "https://api.weibo.com/2/friendships/create.json";
			String method = "POST";
			short customerAction = ACTION_SINA_WEIBO;
			HashMap<String, Object> values = new HashMap<String, Object>();
			// The uid and screen name sent here identify the account to follow.
			values.put("uid", "1000000001");
			values.put("screen_name", "yueke_official");
			sinaWeibo.customerProtocol(url, method, customerAction, values, null);
		} catch (Exception e) {
			// If logging the first failure throws, that exception is logged once more and
			// swallowed.
			try {
				KiteUtils.error("", e);
			} catch (Exception ex) {
				KiteUtils.error("", ex);
			}
		}
	}

	/**
	 * 分享到新浪微博
	 */
	public static void shareSinaWeibo(Context context) {
		shareSinaWeibo(context, new ErrorLoggingListener());
	}

	/**
	 * 分享到新浪微博
	 */
	public static void shareSinaWeibo(Context context, PlatformActionListener listener) {
		try {
			SinaWeibo sinaWeibo = new SinaWeibo(context);
			sinaWeibo.setPlatformActionListener(listener);
			String url = "https://api.weibo.com/2/statuses/upload_url_text.json";
			String method = "POST";
			short customerAction = ACTION_SINA_WEIBO;
			HashMap<String, Object> values = new HashMap<String, Object>();
			values.put("url", "http://static0.yueke.example/images/share_mobile.png");
			values.put("status", getContent(ACTION_SINA_WEIBO));
			sinaWeibo.customerProtocol(url, method, customerAction, values, null);
		} catch (Exception e) {
			KiteUtils.error("", e);
		}

	}

	/**
	 * Every type other than ACTION_SINA_WEIBO gets the second suffix, not only ACTION_QQ_WEIBO.
	 */
	public static String getContent(short type) {
		String content = "我正在使用的阅客客户端是个很专业的科技阅读应用，海量内容，智能推荐，值得你下载使用！http://www.yueke.example/app";
		if( type == ACTION_SINA_WEIBO )
		{
			content += " (via @阅客网)";
		}
		else
		{
			content += " (via @yueke)";
		}
		return content;
	}

	/**
	 * onComplete and onCancel do nothing, and onError only writes an info log line. Callers who
	 * need the result must pass their own listener.
	 */
	private static class ErrorLoggingListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform platform, int action) {
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			KiteUtils.info("share  done");
		}

	}

}
