/*
 * User account calls: a GET for the current user's info, a multipart upload of a profile image,
 * and form POSTs that change the name, email or password. Each parses the JSON reply into UserInfo
 * or BaseObject. Any Throwable becomes an object of that type built from the error and the raw
 * reply, which is null when the request itself failed.
 */
package com.teltera.dao.http;

import com.teltera.core.BaseObject;
import com.teltera.core.UserInfo;
import com.teltera.dao.UserInfoDao;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpUserInfoDaoImpl extends HttpBaseDAO implements UserInfoDao{

	@Override
	public void saveUserInfo(UserInfo userInfo) {
		throw new RuntimeException();
	}

	@Override
	public UserInfo getUserInfo() {
		throw new RuntimeException();
	}

	@Override
	public UserInfo checkUserInfo() {
		UserInfo userInfo;
		String url = getRealUrl("/api/users/my_info.json");
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			userInfo = new UserInfo(jsobj);
		} catch (Throwable e) {
			userInfo = new UserInfo(e, result);
		}
		return userInfo;
	}

	@Override
	public void removeUserInfo() {
		throw new RuntimeException();
	}

	@Override
	public UserInfo uploadProfile(byte[] bytes, String fileName) {
		UserInfo userInfo;
		String result = null;
		try {
			String url = getRealUrl("/api/users/upload_profile.json");
			// The bytes are wrapped as a single part named "profile" and sent in
			// browser-compatible multipart mode through post, which takes an entity instead of a
			// name-value list.
			ByteArrayBody bab = new ByteArrayBody(bytes, "profile.png");
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("profile", bab);
			result = post(url, reqEntity);
			JSONObject jsobj = new JSONObject(result);
			userInfo = new UserInfo(jsobj);
		} catch (Throwable e) {
			userInfo = new UserInfo(e, result);
		}
		return userInfo;
	}

	@Override
	public UserInfo updateInfo(UserInfo userInfo) {
		// Only the name is sent on, so the other UserInfo fields do not reach the server through
		// this call.
		return updateUserName(userInfo.getName());
	}

	@Override
	public UserInfo updateUserName(String name) {
		String url = getRealUrl("/api/users/update_info.json");
		String result = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", name));
			result = Post(url, params);
			// Logged before parsing, so a reply that fails to parse still shows up in the log.
			KiteUtils.info("updateUserName result:" + result);
			JSONObject jsobj = new JSONObject(result);
			return new UserInfo(jsobj);
		} catch (Throwable e) {
			return new UserInfo(e, result);
		}
	}

	@Override
	public BaseObject updateEmail(String email) {
		String url = getRealUrl("/api/users/update_email.json");
		String result = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			result = Post(url, params);
			KiteUtils.info("updateEmail result:" + result);
			JSONObject jsobj = new JSONObject(result);
			return new BaseObject(jsobj);
		} catch (Throwable e) {
			return new BaseObject(e, result);
		}
	}

	@Override
	public BaseObject updatePassword(String old, String newPwd) {
		String url = getRealUrl("/api/users/update_password.json");
		String result = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The current password goes as "old" and the new one as "pwd".
			params.add(new BasicNameValuePair("old", old));
			params.add(new BasicNameValuePair("pwd", newPwd));
			result = Post(url, params);
			KiteUtils.info("updatePassword result:" + result);
			JSONObject jsobj = new JSONObject(result);
			return new BaseObject(jsobj);
		} catch (Throwable e) {
			return new BaseObject(e, result);
		}
	}

}
