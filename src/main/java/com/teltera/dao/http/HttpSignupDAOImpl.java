/*
 * Wraps the sign-up endpoints: plain POSTs that answer with a success object, the two calls that
 * log a user in and answer with a UserInfo, and the GETs for the starting topics and sites to
 * choose from. All requests go through three helpers. Each helper sends the request, parses the
 * JSON reply and, on any failure, logs the url and returns the result type built from the error
 * and the reply text, so none of them throws. The same getOauthParams list serves both registering
 * and connecting a social account, and join turns the chosen ids into one comma list.
 */
package com.teltera.dao.http;

import com.teltera.core.BaseObject;
import com.teltera.core.OauthToken;
import com.teltera.core.UserInfo;
import com.teltera.core.topic.TopicListCategoryList;
import com.teltera.dao.SignupDAO;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 注册：邮箱注册和验证、社交账号登录，以及新用户选择的初始主题和站点
 */
public class HttpSignupDAOImpl extends HttpBaseDAO implements SignupDAO {

	@Override
	public BaseObject registerOauth(OauthToken token) {
		String url = getRealUrl("/api/users/register_oauth.json");
		// Only success or failure comes back. connectBySocial sends the same fields but returns
		// the user.
		return postForBaseObject(url, getOauthParams(token));
	}

	@Override
	public BaseObject registerByEmail(UserInfo ui) {
		String url = getRealUrl("/api/users/register.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", ui.getEmail()));
		params.add(new BasicNameValuePair("password", ui.getPassword()));
		params.add(new BasicNameValuePair("name", ui.getName()));
		return postForBaseObject(url, params);
	}

	/**
	 * The caller passes the password that the account was registered with; a confirmed account
	 * comes back logged in.
	 */
	@Override
	public UserInfo checkConfirm(String email, String password) {
		String url = getRealUrl("/api/users/check_confirm.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		// The reply is read as a full user rather than a plain success object.
		return postForUserInfo(url, params);
	}

	@Override
	public BaseObject resendConfirm(String email) {
		String url = getRealUrl("/api/users/resend_confirm.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		return postForBaseObject(url, params);
	}

	@Override
	public TopicListCategoryList getColdTopics() {
		return getCategoryList(getRealUrl("/api/topics/cold.json"));
	}

	@Override
	public TopicListCategoryList getColdSites() {
		return getCategoryList(getRealUrl("/api/sites/cold.json"));
	}

	@Override
	public BaseObject coldTopics(List<Integer> topicIds) {
		String url = getRealUrl("/api/topics/cold_follow.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The topic ids are joined, e.g. [3, 7, 12] is sent as ids=3,7,12.
		params.add(new BasicNameValuePair("ids", join(topicIds)));
		return postForBaseObject(url, params);
	}

	@Override
	public BaseObject coldSites(List<String> sites) {
		String url = getRealUrl("/api/sites/cold_follow.json");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Site ids go in the same ids field as topic ids, only to a different endpoint.
		params.add(new BasicNameValuePair("ids", join(sites)));
		return postForBaseObject(url, params);
	}

	@Override
	public UserInfo connectBySocial(OauthToken token) {
		String url = getRealUrl("/api/users/connect_social.json");
		return postForUserInfo(url, getOauthParams(token));
	}

	private List<NameValuePair> getOauthParams(OauthToken token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The type and the expiry time are turned into decimal text by string concatenation. The
		// other fields are sent exactly as the token returns them.
		params.add(new BasicNameValuePair("type", token.getType() + ""));
		params.add(new BasicNameValuePair("uid", token.getUid()));
		params.add(new BasicNameValuePair("name", token.getName()));
		params.add(new BasicNameValuePair("token", token.getToken()));
		params.add(new BasicNameValuePair("image", token.getImage()));
		params.add(new BasicNameValuePair("expire_time", token.getExpireTime() + ""));
		return params;
	}

	/**
	 * Puts a comma between items and none at either end. An empty list gives an empty string, and
	 * each item is written through String.valueOf.
	 */
	private String join(List<?> ids) {
		StringBuilder sb = new StringBuilder();
		for (Object id : ids) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		return sb.toString();
	}

	/**
	 * Shared by the topic and site pickers. Only the address differs between them.
	 */
	private TopicListCategoryList getCategoryList(String url) {
		TopicListCategoryList list;
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new TopicListCategoryList(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("getCategoryList " + e.toString());
			list = new TopicListCategoryList(e, result);
		}
		return list;
	}

	private BaseObject postForBaseObject(String url, List<NameValuePair> params) {
		String result = null;
		try {
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			return new BaseObject(jsobj);
		} catch (Throwable e) {
			// The url in the log tells which endpoint failed, since they all share this helper.
			KiteUtils.warn("signup " + url + " " + e.toString());
			return new BaseObject(e, result);
		}
	}

	/**
	 * Same as postForBaseObject, but the reply is read as a user.
	 */
	private UserInfo postForUserInfo(String url, List<NameValuePair> params) {
		String result = null;
		try {
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			return new UserInfo(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("signup " + url + " " + e.toString());
			return new UserInfo(e, result);
		}
	}

}
