// Stand-in for the Umeng feedback SDK (com.umeng.fb.model.Reply), which Maven Central does not serve.
package com.umeng.fb.model;

/**
 * One message of the feedback conversation, written by the user.
 */
public class Reply {
	protected final String content;
	protected final long createdAt;

	public Reply(String content, long createdAt) {
		this.content = content;
		this.createdAt = createdAt;
	}

	public String getContent() {
		return content;
	}

	public long getCreatedAt() {
		return createdAt;
	}
}
