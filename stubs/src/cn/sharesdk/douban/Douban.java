// Stand-in for the ShareSDK platform cn.sharesdk.douban.Douban, which Maven Central does not serve.
package cn.sharesdk.douban;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Douban.
 */
public class Douban extends Platform {
	public static final String NAME = "Douban";

	public Douban(Context context) {
		super(context, NAME);
	}
}
