/*
 * Thin BaseObject subclass: one constructor parses a JSON answer through BaseObject, and the other
 * wraps a failure together with its raw content.
 */
package com.teltera.core;

import org.json.JSONObject;

/**
 * Answer to a repost check of a weibo message; only success or the error is read.
 */
public class CheckRepostMessageResult extends BaseObject {

	private static final long serialVersionUID = 4283513979451204137L;

	public CheckRepostMessageResult(JSONObject content) throws Exception {
		super(content);
	}

	public CheckRepostMessageResult(Throwable t, String content) {
		super(t, content);
	}

}
