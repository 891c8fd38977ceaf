/*
 * Shows the post-signup dialog that offers to follow the official Sina account and to share on the
 * social network used to log in. State is kept in static fields: show inflates popupView, then
 * init reads it to fill the content and checkboxes, so popupView must be inflated before init
 * runs. Each call to show replaces the previous view, checkboxes and dialog. Closing the dialog by
 * any means calls redirectToIndex when the host is a SignupSiteActivity.
 */
package com.teltera.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.core.OauthToken;
import com.teltera.util.SocialOpUtils;
import com.teltera.util.widget.CustomDialog;

public class SingupShareHandler {
	private static CustomDialog dialog;
	private static View popupView;
	private static CheckBox follow;
	private static CheckBox share;
	public static void show(final Activity activity, final int type) {
		LayoutInflater factory = LayoutInflater.from(activity);
		// Inflated before init because init looks up its views from this static field.
		popupView = factory.inflate(R.layout.user_signup_share, null);
		
		init(activity, type);
		
		dialog = new CustomDialog(activity, popupView,
				true);
		
		dialog.show();
		
		// Registered after show, so it fires on every dismissal, including the programmatic one
		// from the confirm button.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// 自动进入首页
				if(activity instanceof SignupSiteActivity) {
					SignupSiteActivity signupSiteActivity =(SignupSiteActivity) activity;
					signupSiteActivity.redirectToIndex();
				}
			}
		});
	}
	
	private static void init(final Activity activity, final int type){
		TextView contentTextView = (TextView) popupView.findViewById(R.id.content);
		// Any type other than QQ Weibo gets the Sina content text.
		if(type == OauthToken.TYPE_QQ_WEIBO) {
			contentTextView.setText(SocialOpUtils.getContent(SocialOpUtils.ACTION_QQ_WEIBO));
		} else {
			contentTextView.setText(SocialOpUtils.getContent(SocialOpUtils.ACTION_SINA_WEIBO));
		}
		
		follow = (CheckBox) popupView.findViewById(R.id.check_follow);
		share = (CheckBox) popupView.findViewById(R.id.check_share);
		
		// The follow option is hidden for QQ Weibo and only acts for Sina.
		if(type == OauthToken.TYPE_QQ_WEIBO) {
			follow.setVisibility(View.GONE);
		} else {
			follow.setVisibility(View.VISIBLE);
		}
		
		View sayYes = popupView.findViewById(R.id.sayyes);
				
		sayYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Follows only when the type is Sina and the box is checked. A QQ Weibo dialog
				// never follows, even though the hidden box may still be checked.
				if(type == OauthToken.TYPE_SINA && follow.isChecked()) {
					SocialOpUtils.followSinaWeibo(activity.getApplicationContext());
				}
				// Sharing applies only to Sina and QQ Weibo. A checked share box does nothing for
				// any other type.
				if(share.isChecked()) {
					if(type == OauthToken.TYPE_SINA) {
						SocialOpUtils.shareSinaWeibo(activity.getApplicationContext());
					} else if(type == OauthToken.TYPE_QQ_WEIBO) {
						SocialOpUtils.shareQQWeibo(activity.getApplicationContext());
					}
				}
				// Dismissing here triggers the dismiss listener, so confirming also leads on to
				// the index.
				try {
					dialog.dismiss();
				} catch(Exception e) {}
			}
		});
	}
	
	
}
