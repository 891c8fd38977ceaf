/*
 * Reads the current ratios with one GET and saves them with one POST. Each JSON reply is wrapped
 * in its result type. Any failure is logged and returned inside that type with the raw reply, so
 * nothing is thrown to the caller.
 */
package com.teltera.dao.http;

import com.teltera.core.BaseObject;
import com.teltera.core.RecLangRatio;
import com.teltera.core.RecLangRatios;
import com.teltera.dao.SettingDAO;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 推荐文章的中英文比例设置
 */
public class HttpSettingDAOImpl extends HttpBaseDAO implements SettingDAO {

	@Override
	public RecLangRatios getRecLangRatios() {
		RecLangRatios ratios;
		String url = getRealUrl("/api/settings/rec_lang.json");
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			ratios = new RecLangRatios(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("getRecLangRatios " + e.toString());
			ratios = new RecLangRatios(e, result);
		}
		return ratios;
	}

	/**
	 * Each ratio is sent as one field, named by its id.
	 */
	@Override
	public BaseObject updateRecLangRatios(RecLangRatios ratios) {
		BaseObject baseObject;
		String result = null;
		try {
			String url = getRealUrl("/api/settings/update_rec_lang.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// e.g. a ratio with id zh and value 60 becomes the field zh=60. An empty list posts no
			// fields at all.
			for (RecLangRatio ratio : ratios.gets()) {
				params.add(new BasicNameValuePair(ratio.getId(), ratio.getValue() + ""));
			}
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			baseObject = new BaseObject(jsobj);
		} catch (Throwable e) {
			// The failed save is only logged; the ratios held by the caller are not changed here.
			KiteUtils.warn("updateRecLangRatios " + e.toString());
			baseObject = new BaseObject(e, result);
		}
		return baseObject;
	}

}
