/*
 * Syncs the default feedback conversation and posts a status-bar notification, which opens the
 * conversation screen, when developer replies arrive. notify stores the activity and starts the
 * sync. The sync listener then calls showReplyNotification, which depends on that stored activity.
 * Errors in either step are logged as warnings only.
 */
package com.teltera.activity.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.teltera.activity.R;
import com.teltera.util.KiteUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb1.ConversationActivity;

import java.util.List;

public class FeedbackNotificationHandler {
	private NotificationManager m_NotificationManager;
	private Notification m_Notification;
	private Activity activity;

	public void notify(Activity activity) {
		this.activity = activity;
		try {
			FeedbackAgent agent = new FeedbackAgent(activity);
			agent.getDefaultConversation().sync(new Conversation.SyncListener() {
				
				@Override
				public void onSendUserReply(List<Reply> userReplies) {
				}
				
				@Override
				public void onReceiveDevReply(List<DevReply> devReplies) {
					// Only a non-empty list of developer replies triggers the notification. User
					// replies are ignored.
					if (null != devReplies&&devReplies.size()>0) {
						showReplyNotification();
					}
				}
			});
		} catch (Exception e) {
			KiteUtils.warn("", e);
		}
	}

	@SuppressWarnings("deprecation")
	public void showReplyNotification() {
		try {
			m_NotificationManager = (NotificationManager) activity
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			m_Notification = new Notification();
			m_Notification.icon = R.drawable.notification_icon;
			m_Notification.tickerText = "你有新的来自意见反馈的回复！";
			// With auto-cancel, the notification is removed once it is tapped. The pending intent
			// is one-shot.
			m_Notification.flags = Notification.FLAG_AUTO_CANCEL;
			Intent intent = new Intent(activity, ConversationActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(activity,
					0, intent, PendingIntent.FLAG_ONE_SHOT);
			m_Notification.setLatestEventInfo(activity, "推酷",
					"小酷对你的意见反馈做了回复，到意见反馈页面查看吧！", contentIntent);
			// Because the id is fixed at 0, a newer reply notification replaces an earlier one
			// instead of stacking.
			m_NotificationManager.notify(0, m_Notification);
		} catch (Exception e) {
			KiteUtils.warn("", e);
		}
	}
}
