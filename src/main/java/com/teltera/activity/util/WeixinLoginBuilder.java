/*
 * Runs the social SDK's WEIXIN login in two asynchronous stages: OAuth verification first, then a
 * platform-info request once verification completes. A successful info response is turned into an
 * OauthToken and passed to the hosting SocialLoginActivity via handleOauth. loginWithWeixin itself
 * only starts the flow and returns at once. The progress dialog field is shared between the info
 * request's start and completion callbacks.
 */
package com.teltera.activity.util;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.teltera.activity.user.SocialLoginActivity;
import com.teltera.core.OauthToken;
import com.teltera.util.KiteUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

public class WeixinLoginBuilder extends ShareServiceBuilder{
	/**
	 * Created in the info listener's onStart and dismissed in its onComplete; it stays null until
	 * that stage begins.
	 */
	protected ProgressDialog dialog;

	/**
	 * The context must stay a SocialLoginActivity, because handlePlatformInfo casts it.
	 */
	public WeixinLoginBuilder(SocialLoginActivity context) {
		super(context, null);
	}

	private void dismissDialog() {
		// Any exception thrown while dismissing is swallowed, so completion handling always
		// continues.
		try{
			if(dialog!=null)
				dialog.dismiss();
		}catch(Exception e){}
	}

	public OauthToken loginWithWeixin() {
		try{
			// The handler is built from the inherited app id and secret and registered with the
			// SDK before verification starts.
			UMWXHandler wxHandler = new UMWXHandler(context, WEIXIN_APP, WEIXIN_SECRET);
			wxHandler.addToSocialSDK();
			controller.doOauthVerify(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA platform) {
				}
	
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					Toast.makeText(context, "授权错误", Toast.LENGTH_SHORT).show();
					KiteUtils.error("授权错误", e);
				}
	
				@Override
				public void onComplete(Bundle value,SHARE_MEDIA platform) {
					KiteUtils.info("授权完成");
					// The profile request is made only after authorization succeeds; errors and
					// cancels end the flow with a toast.
					controller.getPlatformInfo(context, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
							KiteUtils.info("onStart");
							dialog=KiteUtils.buildProgressDialog(context, "授权信息获取中...");
						}
						
						@Override
						public void onComplete(int status, Map<String, Object> info) {
							KiteUtils.info("onComplete");
							dismissDialog();
							// Only status 200 with a non-null map proceeds; any other status, for
							// example 40001, is reported in a toast.
							if(status == 200 && info != null){
								handlePlatformInfo(info);
							}else{
								KiteUtils.showToast(context,"发生错误："+status);
							}
						}
					});
				}
	
				@Override
				public void onCancel(SHARE_MEDIA platform) {
					Toast.makeText(context, "授权取消",Toast.LENGTH_SHORT).show();
					KiteUtils.info("授权取消");
				}
			});
		}catch(Exception ex){
			MobclickAgent.reportError(context, "loginWithWeixin"+ex.toString());
			KiteUtils.error("loginWithWeixin", ex);
			Toast.makeText(context, "授权错误:"+ex.toString(),Toast.LENGTH_SHORT).show();
		}
		// The token is never returned here; it reaches the activity later through
		// handlePlatformInfo.
		return null;
	}

	private void handlePlatformInfo(Map<String, Object> info) {
		// nickname and openid must be present, because toString is called on them; headimgurl and
		// unionid are cast instead and may be null.
		String name=info.get("nickname").toString();
		String openId=info.get("openid").toString();
		String profile=(String) info.get("headimgurl");
		// The unionid is stored as the token and the openid as the uid.
		String token =(String) info.get("unionid");
		OauthToken oauthToken=new OauthToken();
		oauthToken.setType(OauthToken.TYPE_WEIXIN);
		oauthToken.setUid(openId);
		oauthToken.setName(name);
		oauthToken.setToken(token);
		oauthToken.setImage(profile);
		// An expire time of 0 is set explicitly rather than being taken from the response.
		oauthToken.setExpireTime(0L);
		((SocialLoginActivity)context).handleOauth(oauthToken);
	}
}
