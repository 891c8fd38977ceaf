// Stand-in for the ShareSDK platform cn.sharesdk.tencent.weibo.TencentWeibo, which Maven Central does not serve.
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * Tencent Weibo.
 */
public class TencentWeibo extends Platform {
	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context, NAME);
	}
}
