/*
 * Holds one integer count from the server, or error fields on failure.
 */
package com.teltera.core;

import com.teltera.util.Constants;

import org.json.JSONObject;

public class Count extends BaseObject {
	private static final long serialVersionUID = 6058735559217689508L;
	private int num;

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public static Count getDefaultErrorList() {
		return new Count(ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
	}

	public static Count getBadNetWorkList() {
		return new Count(ERROR_BAD_NETWORK,
				Constants.ERROR_MESSAGE_BAD_NETWORK);
	}

	public Count() {
		super();
	}

	public Count(int code, String error) {
		super(code, error);
	}
	
	public Count(Throwable t, String content) {
		super(t, content);
	}
	/**
	 * Takes the error path when an "error" key exists, otherwise requires "num"; "success" is not
	 * checked, and code stays 0 on the num path.
	 */
	public Count(JSONObject content) throws Exception {
		if (content.has("error"))
			parseErrorInfo(content);
		else
			this.num = content.getInt("num");
	}

	@Override
	public String toString() {
		return "Count [num=" + num + "]";
	}

}
