// Stand-in for the Umeng social SDK (com.umeng.socialize.weixin.controller.UMWXHandler), which Maven Central does not serve.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

/**
 * Registers the app's WeChat app id and secret with the social SDK. The stand-in service needs
 * no registration, so adding it changes nothing.
 */
public class UMWXHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void addToSocialSDK() {
	}
}
