/*
 * Runs social sign-in for the login screen. connect starts either a WeChat flow through
 * WeixinLoginBuilder or a ShareSDK authorization with this activity as listener, and opens the
 * shared progress dialog only for the latter. Each SDK callback posts a coded Message to
 * handleMessage via UIHandler, plus a string to notificationHandler, whose doneDialog closes the
 * dialog and shows or hides the error tip. On success handleMessage turns the platform's stored
 * account into an OauthToken, and handleOauth sends it to the signup DAO.
 */
package com.teltera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.teltera.activity.R;
import com.teltera.activity.util.DataTransfer;
import com.teltera.activity.util.WeixinLoginBuilder;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.OauthToken;
import com.teltera.core.UserInfo;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

import java.util.HashMap;

public class SocialLoginActivity extends LoginActivity implements PlatformActionListener, Handler.Callback {
	/**
	 * Created without a Looper, so it delivers on the thread that builds the activity; msg.obj is
	 * the String given to sendMessage.
	 */
	private final Handler	notificationHandler	= new Handler() {
													@Override
													public void handleMessage(Message msg) {
														doneDialog(msg.obj.toString());
													}
												};
	private OauthToken oauthToken;
	/**
	 * Set only when WeChat is chosen; from then on onActivityResult forwards results to it.
	 */
	private WeixinLoginBuilder weixinLoginBuilder;

	private TextView errorTip = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		errorTip = (TextView) findViewById(R.id.tip);
	}

	private void sendMessage(String msg) {
		Message message = new Message();
		message.what = 0;
		message.obj = msg;
		notificationHandler.sendMessage(message);
	}

	/**
	 * These codes go in arg1, while arg2 carries the SDK action and obj the Platform.
	 */
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 2;
	
	private static final int MSG_AUTH_COMPLETE = 1;
	
	/**
	 * The empty string closes the dialog and hides the error tip.
	 */
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = MSG_AUTH_COMPLETE;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		sendMessage("");
	}

	/**
	 * Unlike the other callbacks, this one logs the throwable and passes err, so the failure text
	 * is shown.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = MSG_AUTH_ERROR;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		KiteUtils.error("", t);
		sendMessage("err");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = MSG_AUTH_CANCEL;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		
		sendMessage("");
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
			// Error and cancel fall to default and are only logged.
			case MSG_AUTH_COMPLETE: {
				// 成功
				Platform plat = (Platform) msg.obj;
				// A null platform gets a toast, and the message counts as unhandled.
				if(plat == null){
					KiteUtils.showShortToast(getApplicationContext(), "授权失败，"+"错误原因不详");
					return false;
				}else{
					
					PlatformDb db = plat.getDb();
					oauthToken = new OauthToken();
					// Names not matched below are recorded as Sina; for example QQ.NAME and
					// QZone.NAME both give TYPE_QQ.
					int type = OauthToken.TYPE_SINA;
					if(plat.getName().equals(TencentWeibo.NAME)){
						type = OauthToken.TYPE_QQ_WEIBO;
					}else if(plat.getName().equals(QZone.NAME) || plat.getName().equals(QQ.NAME)){
						type = OauthToken.TYPE_QQ;
					}else if(plat.getName().equals(Wechat.NAME)){
						type = OauthToken.TYPE_WEIXIN;
					}
					oauthToken.setType(type);
					oauthToken.setUid(db.getUserId());
					oauthToken.setName(db.getUserName());
					oauthToken.setToken(db.getToken());
					oauthToken.setImage(db.getUserIcon());
					oauthToken.setExpireTime(db.getExpiresTime());
					KiteUtils.info("db "+db.getUserIcon());
					KiteUtils.info("oauthToken "+oauthToken);
					handleOauth(oauthToken);
				}

			}break;
			default: {
				KiteUtils.info("handleMessage:"+ msg.arg1 +" action="+msg.arg2 + " obj="+msg.obj);
				return false;
			}
		}
		return true;
	}

	public  void handleOauth(final OauthToken oauthToken){
		// AsyncRequestHandler hands the value returned by request to callback, which expects a
		// UserInfo.
		AsyncCallBack asyncCallBack = new AsyncCallBack(){
			
			@Override
			public Object request() {
				return DAOFactory.getSignupDAO().connectBySocial(oauthToken);
			}
			@Override
			public void callback(Object result) {
				UserInfo newUserInfo = (UserInfo) result;
				if(newUserInfo.isSuccess()){
					DataTransfer.getInstance(SocialLoginActivity.this).setData();
					KiteUtils.handleAfterLogin(newUserInfo,SocialLoginActivity.this,oauthToken);
					
				}else{
					KiteUtils.showToast(SocialLoginActivity.this, newUserInfo.getErrorTip());
				}
			}
		};
		
		AsyncRequestHandler handler = new AsyncRequestHandler(this,asyncCallBack);
		handler.handle();
		
	}
	/**
	 * A single comma-separated string of eight scope names.
	 */
	public static final String SCOPE = "email," + "direct_messages_read,"
			+ "direct_messages_write," + "friendships_groups_read,"
			+ "friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	@Override
	protected void connect(String platformName){
		// WeChat returns before any progress dialog is built, so doneDialog finds none to dismiss.
		if(platformName.equals(Wechat.NAME)){
			weixinLoginBuilder = new WeixinLoginBuilder(this);
			weixinLoginBuilder.loginWithWeixin();
			return;
		}
		dialog = KiteUtils.buildProgressDialog(this, "正在调用授权中...");
		KiteUtils.initShareSDK(this);
		Platform platform = ShareSDK.getPlatform(getApplicationContext(),
				platformName);
		if(platform != null){
			if(platform.isValid()) {
				platform.removeAccount(); // 为了能够调用重新授权的操作,所以需要移除之前的token
			}
			// The listener is set before showUser, which starts the authorization reported to
			// onComplete, onError or onCancel.
			platform.setPlatformActionListener(this);
			platform.showUser(null);
		}
		
	}
	
	/**
	 * 关闭进度框，并按结果显示或隐藏错误提示
	 */
	private void doneDialog(String errorText) {
		// Errors from dismiss are ignored; clearing the field makes a repeat call skip it.
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Throwable e) {
		}
		// Empty text follows success or cancel, and any other text follows a failure; both
		// branches do nothing if the layout has no tip view.
		if(errorText.length() == 0){
			if(errorTip != null)
				errorTip.setVisibility(View.GONE);
		}else{
			if(errorTip != null){
				String msg = "认证失败！对于失败原因，我只能做些可能的猜测。如果你的认证方式是网页形式的，建议装上客户端。如果客户端还不行，只能绕道到www.newsreader.example的PC版进行注册了！尽管注册过程很恼人，但请不要放弃我们@_@";
				errorTip.setText(msg);
				errorTip.setVisibility(View.VISIBLE);
			}
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(weixinLoginBuilder != null)
			weixinLoginBuilder.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
