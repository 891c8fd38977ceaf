/*
 * Shows a dialog asking whether the app-recommendation entry should stay visible, and reports the
 * answer to the given settings activity through sendUpdateAppShowMessage. The yes and no buttons
 * each send their own value and then close the dialog. The dismiss listener sends true only when
 * neither button was pressed, so closing the dialog without choosing keeps the entry shown. The
 * hasClicked flag links the button handlers to the dismiss listener.
 */
package com.teltera.activity.user;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.activity.setting.UserOtherSettingActivity;
import com.teltera.util.widget.CustomDialog;

public class AppShowTipHandler {

	private CustomDialog dialog;
	
	private boolean hasClicked = false;
	
	public void handle(final UserOtherSettingActivity activity) {
		LayoutInflater factory = LayoutInflater.from(activity);
		final View popupView = factory.inflate(R.layout.app_show_tip, null);
		
		TextView tip = (TextView) popupView.findViewById(R.id.tip);
		tip.setText("创业不易，做一款好产品亦不易， "
	 				+ "为了做一款好产品而把创业之路走下去更不易。 "
	 				+ "为了使推酷能走得更远， "
	 				+ "我们尝试着加上了应用推荐。 "
	 				+ "知道亲们不太会点击， "
	 				+ "甚至都不愿意看到它， "
	 				+ "所以我们加了关闭左侧导航中“应用”一栏的选项（更改设置需要重启应用）。 "
	 				+ "但如果你是爱我们的， "
	 				+ "就通过偶尔的几次点击下载支持我们吧。");
		
		View sayYes = popupView.findViewById(R.id.sayyes);
		
		sayYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before dismiss() so the dismiss listener, which runs afterwards, does not
				// send a second message.
				hasClicked = true;
				activity.sendUpdateAppShowMessage(true);
				
				if(dialog != null)	dialog.dismiss();
			}
		});
		
		View sayNo = popupView.findViewById(R.id.sayno);
		
		sayNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hasClicked = true;
				activity.sendUpdateAppShowMessage(false);
				
				if(dialog != null)	dialog.dismiss();
			}
		});
		
		dialog = new CustomDialog(activity, popupView);
		
		dialog.show();
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// if user does not click the 'noButton' or 'yesButton', then just show it
				if(!hasClicked)	activity.sendUpdateAppShowMessage(true);
			}
			
		});
	}
}
