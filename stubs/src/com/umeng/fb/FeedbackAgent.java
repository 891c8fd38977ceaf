// Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent), which Maven Central does not serve.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Hands out the app's one feedback conversation, stored on the device.
 */
public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return new Conversation(context);
	}
}
