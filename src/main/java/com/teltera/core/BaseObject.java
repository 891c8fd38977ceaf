/*
 * Models a server response that holds either data or an error, where code 0 means success. The
 * JSONObject constructor branches on the "success" key: error payloads go to parseErrorInfo and
 * successful ones go to the parseData hook that subclasses override. The Throwable constructor
 * maps request failures to user messages and feeds ErrorCheckContainer's error counter.
 */
package com.teltera.core;

import android.util.Log;

import com.teltera.util.KiteUtils;

import java.io.Serializable;
import java.net.UnknownHostException;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject implements Serializable, Cloneable {
	private static final long serialVersionUID = 2058334148695942923L;
	protected String id;
	protected long time;
	public static int ERROR_SHIT = -1;
	public static int ERROR_BAD_NETWORK = -1000;
	protected int code;
	protected String errorMsg;

	public BaseObject() {
	}

	public BaseObject(int code, String error) {
		super();
		this.code = code;
		this.errorMsg = error;
	}

	/**
	 * The access-denied body prefix takes precedence over the exception type. Only that case and
	 * JSONException skip ErrorCheckContainer.incNum, so every other failure counts toward the
	 * error limit. code is always ERROR_SHIT on this path.
	 */
	public BaseObject(Throwable t, String content) {
		this.code = ERROR_SHIT;
		if(content != null && content.startsWith("HTTP Basic: Access denied.")) {
			this.errorMsg = "访问被拒绝，请尝试重启应用";
		} else if(t instanceof JSONException) {
			this.errorMsg = "请求异常，请重试刷新";
		} else if(t instanceof UnknownHostException) {
			this.errorMsg = "网络异常，请刷新重试";
			ErrorCheckContainer.incNum();
		} else if(t instanceof HttpHostConnectException) {
			this.errorMsg = "网络异常，请重试刷新";
			ErrorCheckContainer.incNum();
		} else if(t instanceof IllegalStateException) {
			this.errorMsg = "系统出错，请稍后重试";
			ErrorCheckContainer.incNum();
		} else {
			this.errorMsg = "加载失败，请重试刷新";
			ErrorCheckContainer.incNum();
		}
		Log.e(this.getClass().getName(), "", t);
	}

	/**
	 * Only the presence of "success" decides the path, not its value; on the parseData path code
	 * stays 0, so isSuccess is true. parseData runs during this constructor, before subclass field
	 * initializers, so an initializer on a field it sets would overwrite the parsed value.
	 */
	public BaseObject(JSONObject content) throws Exception {
		if (!content.has("success")) {
			parseErrorInfo(content);
		} else {
			parseData(content);
		}
	}

	protected void parseData(JSONObject content) throws Exception {

	}


	public boolean isBadNetwork() {
		return this.code == ERROR_BAD_NETWORK;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getErrorTip() {
		return this.errorMsg == null ? "what happened?" : this.errorMsg;
	}

	public String getErrorMsg() {
		return this.errorMsg == null ? "" : this.errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * A missing "code" gives -1, so a payload without it never counts as a success.
	 */
	protected void parseErrorInfo(JSONObject content) throws Exception {
		if (content.has("code")) {
			this.code = content.getInt("code");
		} else {
			this.code = -1;
		}
		if (content.has("error")) {
			this.errorMsg = content.getString("error");
		} else {
			this.errorMsg = "未知错误";
		}
	}

	public boolean isSuccess() {
		return this.code == 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * Matches exactly, so "TRUE" or "yes" give false.
	 */
	public static boolean parseBoolean(String value) {
		return value.equals("1") || value.equals("true");
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return KiteUtils.cloneTo(this);
	}

	@Override
	public String toString() {
		return "BaseObject [code=" + code + ", errorMsg=" + errorMsg + "]";
	}

}
