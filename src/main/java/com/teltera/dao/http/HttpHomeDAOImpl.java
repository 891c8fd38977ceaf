/*
 * Reads the version history and files a correction report for one article. Each is a single
 * request whose JSON reply becomes the result object. Any failure is logged and returned inside
 * that object, together with the reply text, which is null when the request itself failed.
 */
package com.teltera.dao.http;

import com.teltera.core.BaseObject;
import com.teltera.core.UpgradeInfoList;
import com.teltera.dao.HomeDAO;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 版本历史和文章纠错
 */
public class HttpHomeDAOImpl extends HttpBaseDAO implements HomeDAO {

	@Override
	public UpgradeInfoList getUpgradeInfoList() {
		UpgradeInfoList list;
		String url = getRealUrl("/api/home/upgrade_infos.json");
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new UpgradeInfoList(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("getUpgradeInfoList " + e.toString());
			list = new UpgradeInfoList(e, result);
		}
		return list;
	}

	/**
	 * state is the reason chosen for the report.
	 */
	@Override
	public BaseObject doArticleCorrect(String aid, int state) {
		BaseObject baseObject;
		String result = null;
		try {
			String url = getRealUrl("/api/articles/correct.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", aid));
			// The reason goes as the type field in decimal text, e.g. state 3 is sent as "3".
			params.add(new BasicNameValuePair("type", state + ""));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			baseObject = new BaseObject(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("doArticleCorrect " + e.toString());
			baseObject = new BaseObject(e, result);
		}
		return baseObject;
	}

}
