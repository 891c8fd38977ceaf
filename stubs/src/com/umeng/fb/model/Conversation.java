// Stand-in for the Umeng feedback SDK (com.umeng.fb.model.Conversation), which Maven Central does not serve.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback conversation: the user's replies, kept on the device in SharedPreferences. There
 * is no feedback service behind it, so a sync sends nothing and receives only the developer
 * replies left through addDevReply.
 */
public class Conversation {
	private static final String PREFS = "umeng_fb_conversation";
	private static final String KEY = "replies";
	private static final String DEV_KEY = "dev_replies";

	public interface SyncListener {
		void onReceiveDevReply(List<DevReply> devReplies);

		void onSendUserReply(List<Reply> userReplies);
	}

	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();

	public Conversation(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				replies.add(new Reply(o.getString("content"), o.getLong("time")));
			}
		} catch (JSONException e) {
			replies.clear();
		}
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void addUserReply(String content) {
		replies.add(new Reply(content, System.currentTimeMillis()));
		save();
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply r : replies) {
				array.put(new JSONObject().put("content", r.getContent()).put("time", r.getCreatedAt()));
			}
		} catch (JSONException e) {
			return;
		}
		prefs.edit().putString(KEY, array.toString()).commit();
	}

	/**
	 * The developers' side: a reply that a run or a test leaves here arrives with the next sync.
	 */
	public static void addDevReply(Context context, String content) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			JSONArray waiting = new JSONArray(prefs.getString(DEV_KEY, "[]"));
			prefs.edit().putString(DEV_KEY, waiting.put(content).toString()).commit();
		} catch (JSONException e) {
			return;
		}
	}

	public void sync(SyncListener listener) {
		List<DevReply> received = new ArrayList<DevReply>();
		try {
			JSONArray waiting = new JSONArray(prefs.getString(DEV_KEY, "[]"));
			for (int i = 0; i < waiting.length(); i++) {
				received.add(new DevReply(waiting.getString(i), System.currentTimeMillis()));
			}
		} catch (JSONException e) {
			received.clear();
		}
		if (!received.isEmpty()) {
			replies.addAll(received);
			save();
			prefs.edit().remove(DEV_KEY).commit();
		}
		// The listener is told that no user replies were sent, unlike the Umeng SDK, where a sync
		// uploads the user's new replies to the feedback service and reports them here.
		listener.onSendUserReply(new ArrayList<Reply>());
		listener.onReceiveDevReply(received);
	}
}
