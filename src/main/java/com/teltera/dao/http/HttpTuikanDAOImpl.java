/*
 * Tuikan calls against relative API paths: each method builds the full URL with getRealUrl, sends
 * a GET or a form POST, parses the body as a JSON object and wraps it in a result type. Failures
 * never propagate: any Throwable, from the network or the JSON parse, becomes the same result type
 * built from the error and the raw body.
 */
package com.teltera.dao.http;

import android.content.Context;

import com.teltera.core.ListCondition;
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanArticleList;
import com.teltera.core.kan.TuikanList;
import com.teltera.dao.TuikanDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpTuikanDAOImpl extends HttpBaseDAO implements TuikanDAO {
	@Override
	public TuikanList getMyTuikanList(Context context, boolean refresh) {
		TuikanList list;
		String url = getRealUrl("/api/kans/my.json");
		// Stays null if get throws, so the error constructor then gets no body; if get returned
		// but parsing failed, it gets the text that could not be parsed.
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new TuikanList(jsobj);
		} catch (Throwable e) {
			list = new TuikanList(e, result);
		}
		return list;
	}

	@Override
	public TuikanList create(Context context, Tuikan tuikan) {
		TuikanList list;
		String result = null;
		try {
			String url = getRealUrl("/api/kans.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", tuikan.getName()));
			params.add(new BasicNameValuePair("desc", tuikan.getDesc()));
			// A private tuikan sends type "0" and any other sends "1".
			if (tuikan.isPrivate()) {
				params.add(new BasicNameValuePair("type", "0"));
			} else {
				params.add(new BasicNameValuePair("type", "1"));
			}
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			list = new TuikanList(jsobj);
		} catch (Throwable e) {
			list = new TuikanList(e, result);
		}
		return list;
	}

	@Override
	public TuikanList update(Context context, Tuikan tuikan) {
		TuikanList list;
		String result = null;
		try {
			// Sends the same fields as create, with the id added first.
			String url = getRealUrl("/api/kans/update_info.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", tuikan.getId()));
			params.add(new BasicNameValuePair("name", tuikan.getName()));
			params.add(new BasicNameValuePair("desc", tuikan.getDesc()));
			if (tuikan.isPrivate()) {
				params.add(new BasicNameValuePair("type", "0"));
			} else {
				params.add(new BasicNameValuePair("type", "1"));
			}
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			list = new TuikanList(jsobj);
		} catch (Throwable e) {
			list = new TuikanList(e, result);
		}
		return list;
	}

	@Override
	public TuikanList remove(Context context, String id, String newid) {
		TuikanList list;
		String result = null;
		try {
			String url = getRealUrl("/api/kans/delete.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			list = new TuikanList(jsobj);
		} catch (Throwable e) {
			list = new TuikanList(e, result);
		}
		return list;
	}

	@Override
	public TuikanArticleList getTuikanArticleList(Context context,
			ListCondition listCondition) {
		TuikanArticleList list;
		// The condition's id becomes the last path segment, e.g. id 12 gives a path ending in
		// "12.json".
		String url = getRealUrl("/api/kans/" + listCondition.getId()
				+ ".json");
		String param = listCondition.getParamString();
		// The parameter string is appended as it is, directly after ".json", so it must carry its
		// own leading separator; null adds nothing.
		if (param != null) {
			url += param;
		}
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new TuikanArticleList(jsobj);
		} catch (Throwable e) {
			list = new TuikanArticleList(e, result);
		}
		return list;
	}

}
