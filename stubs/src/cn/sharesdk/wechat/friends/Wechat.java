// Stand-in for the ShareSDK platform cn.sharesdk.wechat.friends.Wechat, which Maven Central does not serve.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * WeChat.
 */
public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, NAME);
	}
}
