// Stand-in for the Umeng feedback SDK (com.umeng.fb.model.DevReply), which Maven Central does not serve.
package com.umeng.fb.model;

/**
 * A message of the feedback conversation written by the developers.
 */
public class DevReply extends Reply {

	public DevReply(String content, long createdAt) {
		super(content, createdAt);
	}
}
