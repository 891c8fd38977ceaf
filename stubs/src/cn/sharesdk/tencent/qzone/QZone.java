// Stand-in for the ShareSDK platform cn.sharesdk.tencent.qzone.QZone, which Maven Central does not serve.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * QQ Zone.
 */
public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}
}
