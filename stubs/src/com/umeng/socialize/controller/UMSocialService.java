// Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService), which Maven Central does not serve.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares and WeChat sign-in. There is no WeChat here: a platform works only with an account that a
 * test or a run sets through setAccount (none by default); without one every call reports an
 * error to its listener. WEIXIN_CIRCLE uses the WEIXIN account.
 */
public class UMSocialService {
	public static final int STATUS_OK = 200;
	public static final int STATUS_NO_ACCOUNT = 401;

	private static final Map<SHARE_MEDIA, Map<String, Object>> accounts = new HashMap<SHARE_MEDIA, Map<String, Object>>();

	/**
	 * Sets (or, with null, removes) the account of a platform: its user info, such as nickname,
	 * openid, headimgurl and unionid.
	 */
	public static synchronized void setAccount(SHARE_MEDIA platform, Map<String, Object> userInfo) {
		if (userInfo == null) {
			accounts.remove(platform);
		} else {
			accounts.put(platform, new HashMap<String, Object>(userInfo));
		}
	}

	private static synchronized Map<String, Object> getAccount(SHARE_MEDIA platform) {
		Map<String, Object> account = accounts.get(platform == SHARE_MEDIA.WEIXIN_CIRCLE ? SHARE_MEDIA.WEIXIN : platform);
		return account == null ? null : new HashMap<String, Object>(account);
	}

	/**
	 * Shares to the platform's account. The listener may be null.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		listener.onComplete(platform, getAccount(platform) != null ? STATUS_OK : STATUS_NO_ACCOUNT);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, Object> account = getAccount(platform);
		if (account == null) {
			listener.onError(new SocializeException("no " + platform + " account"), platform);
			return;
		}
		Bundle value = new Bundle();
		value.putString("uid", String.valueOf(account.get("openid")));
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> account = getAccount(platform);
		listener.onComplete(account != null ? STATUS_OK : STATUS_NO_ACCOUNT, account);
	}
}
