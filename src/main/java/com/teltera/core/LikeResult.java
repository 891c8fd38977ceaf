/*
 * Parses a boolean flag from a successful response and reuses BaseObject's error handling and
 * success branch.
 */
package com.teltera.core;

import android.util.Log;

import com.teltera.util.Constants;

import org.json.JSONObject;

public class LikeResult extends BaseObject {
	private static final long serialVersionUID = 4948749429370794700L;
	private boolean flag;

	public static LikeResult getDefaultErrorList() {
		return new LikeResult(ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
	}

	public static LikeResult getBadNetWorkList() {
		return new LikeResult(ERROR_BAD_NETWORK,
				Constants.ERROR_MESSAGE_BAD_NETWORK);
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public LikeResult() {
		super();
	}

	public LikeResult(JSONObject object) throws Exception {
		super(object);
	}
	
	public LikeResult(Throwable t, String content) {
		super(t, content);
	}

	public LikeResult(int code, String error) {
		super(code, error);
	}

	/**
	 * Checks the keys "code", "like" and "liked" in that order and uses the first one present. Its
	 * value is read as a string, and only "1" or "true" give true. A "code" key here sets flag,
	 * not the response code. When none is present, the result becomes an error with ERROR_SHIT and
	 * the payload is logged.
	 */
	@Override
	protected void parseData(JSONObject content) throws Exception {
		if (content.has("code")) {
			this.flag = parseBoolean(content.getString("code"));
		} else if (content.has("like")) {
			this.flag = parseBoolean(content.getString("like"));
		} else if (content.has("liked")) {
			this.flag = parseBoolean(content.getString("liked"));
		} else {
			this.code = ERROR_SHIT;
			this.errorMsg = "数据格式错误！";
			Log.e("LikeResult", content.toString());
		}
	};

}
