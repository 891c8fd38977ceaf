// Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SHARE_MEDIA), which Maven Central does not serve.
package com.umeng.socialize.bean;

/**
 * The platforms a share or sign-in goes to: WeChat chat and WeChat Moments.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
