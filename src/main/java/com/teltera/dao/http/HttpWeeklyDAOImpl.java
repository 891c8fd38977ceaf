/*
 * Weekly digest calls: two GETs load the user's weekly list and the articles of one weekly, and
 * two POSTs, each tagged with type "android", switch the weekly on or off.
 */
package com.teltera.dao.http;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.source.SourceList;
import com.teltera.dao.WeeklyDAO;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpWeeklyDAOImpl extends HttpBaseDAO implements WeeklyDAO {

	@Override
	public SourceList getWeeklyList(boolean refresh, AppContext context) {
		SourceList list;
		String url = getRealUrl("/api/weekly/my.json");
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new SourceList(jsobj);
			// Set only after a successful parse, so a loaded list always reports no next page,
			// while an error list keeps whatever its constructor set.
			list.setHasNext(false);
		} catch (Throwable e) {
			list = new SourceList(e, result);
		}
		return list;
	}

	@Override
	public SourceArticleList getWeeklyArticleList(String id,boolean refresh, AppContext context) {
		SourceArticleList list;
		String url = getRealUrl("/api/weekly/" + id + ".json");
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new SourceArticleList(jsobj);
			list.setHasNext(false);
		} catch (Throwable e) {
			list = new SourceArticleList(e, result);
		}
		return list;
	}

	@Override
	public void cancelWeekly() {
		String url = getRealUrl("/api/weekly/cancel_weekly.json");
		// Errors are printed and swallowed, so a caller gets no sign that cancelling failed.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "android"));
			String result = Post(url, params);
			KiteUtils.info("result:" + result);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public int openWeekly() {
		String url = getRealUrl("/api/weekly/open_weekly.json");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("type", "android"));
			String result = Post(url, params);
			KiteUtils.info("result:" + result);
			JSONObject jsobj = new JSONObject(result);
			BaseObject baseObject = new BaseObject(jsobj);
			// Returns 1 only when the reply parses and reports success; an unsuccessful reply, a
			// parse error or a failed request all fall through to 0.
			if(baseObject.isSuccess()){
				return 1;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

}
