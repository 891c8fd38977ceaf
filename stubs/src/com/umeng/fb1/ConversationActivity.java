// Stand-in for the Umeng feedback conversation screen (com.umeng.fb1.ConversationActivity), whose SDK Maven Central does not serve.
package com.umeng.fb1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * Shows the feedback conversation and lets the user add a reply, which is kept on the device.
 * The views are built in code.
 */
public class ConversationActivity extends Activity {
	private Conversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		conversation = new FeedbackAgent(this).getDefaultConversation();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(this);
		input = new EditText(this);
		input.setHint("请输入你的意见或建议");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					// Unlike the Umeng SDK's screen, which also syncs the conversation with
					// Umeng's feedback service after a reply, this stub only adds the reply to the
					// conversation and makes no sync call.
					conversation.addUserReply(text);
					input.setText("");
					showReplies();
				}
			}
		});
		bar.addView(send);
		layout.addView(bar);
		setContentView(layout);
		showReplies();
	}

	private void showReplies() {
		adapter.clear();
		for (Reply reply : conversation.getReplyList()) {
			adapter.add(reply.getContent());
		}
	}
}
