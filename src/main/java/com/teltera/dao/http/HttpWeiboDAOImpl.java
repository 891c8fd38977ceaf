/*
 * Weibo message calls with absolute URLs: list reads go through one private helper that checks
 * connectivity, sends a GET and parses the reply into a WeiboMessageList. Like, favorite, repost
 * check and repost send the message id as a form POST and wrap the reply. Every method turns any
 * Throwable into its result type, built from the error and the raw reply, so callers check the
 * result rather than catch exceptions.
 */
package com.teltera.dao.http;

import com.teltera.activity.AppContext;
import com.teltera.core.CheckRepostMessageResult;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.SimpleResult;
import com.teltera.core.weibo.WeiboMessageList;
import com.teltera.dao.WeiboDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpWeiboDAOImpl extends HttpBaseDAO implements WeiboDAO{
	

	@Override
	public WeiboMessageList getUserLikeMessageList(ListCondition condition,
			AppContext context) {
		// The page number from the condition is the only query parameter, e.g. pn 2 gives "?pn=2".
		String url = "http://api.reader-app.example/api/status/my_like.json"
				+ "?pn=" + condition.getPn();
		return getWeiboMessageList(url, context);
	}

	private WeiboMessageList getWeiboMessageList(String url, AppContext context) {
		WeiboMessageList list;
		// A null context counts as connected, so the request is still tried; only a context that
		// reports no network returns the shared bad-network list, with no request.
		if(context == null || context.isNetworkConnected()){
			String result = null;
			try{
				result = get(url);
				JSONObject jsobj = new JSONObject(result);
				list = new WeiboMessageList(jsobj);
			}catch(Throwable e){
				list = new WeiboMessageList(e, result);
			}	
		}else{
			list = WeiboMessageList.getBadNetWorkList();
		}
		return list;
	}
	
	@Override
	public WeiboMessageList getWeiboMessageList(ListCondition condition, AppContext context){
		String url;
		// The condition picks the feed: the recommended path when isRecType is true, otherwise the
		// hot path, and its parameter string is then appended directly after ".json".
		if(condition.isRecType()){
			url = "http://api.reader-app.example/api/status/rec.json";
		}else{
			url = "http://api.reader-app.example/api/status/hot.json";
		}
		url += condition.getParamString();
		return getWeiboMessageList(url, context);
	}

	@Override
	public LikeResult doLikeMessage(String id, AppContext context) {
		LikeResult likeResult;
		String result = null;
		try {
			String url = "http://api.reader-app.example/api/status/do_like.json";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			likeResult = new LikeResult(jsobj);
		} catch (Throwable e) {
			likeResult = new LikeResult(e, result);
		}
		return likeResult;
	}

	@Override
	public LikeResult doFavoriteMessage(String id, AppContext context) {
		LikeResult likeResult;
		String result = null;
		try {
			String url = "http://api.reader-app.example/api/status/favorite.json";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			likeResult = new LikeResult(jsobj);
		} catch (Throwable e) {
			likeResult = new LikeResult(e, result);
		}
		return likeResult;
	}

	@Override
	public CheckRepostMessageResult checkRepost(String id, AppContext context) {
		// On failure, result is null if Post threw, or holds the unparsable reply if the JSON
		// parse failed.
		CheckRepostMessageResult checkResult;
		String result = null;
		try {
			String url = "http://api.reader-app.example/api/status/check_repost.json";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			checkResult = new CheckRepostMessageResult(jsobj);
		} catch (Throwable e) {
			checkResult = new CheckRepostMessageResult(e, result);
		}
		return checkResult;
	}

	@Override
	public SimpleResult repost(String id, String text, String comment,
			AppContext context) {
		SimpleResult repostResult;
		String result = null;
		try {
			String url = "http://api.reader-app.example/api/status/repost.json";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The id, the text and the comment go as three separate form fields.
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("text", text));
			params.add(new BasicNameValuePair("comment", comment));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			repostResult = new SimpleResult(jsobj);
		} catch (Throwable e) {
			repostResult = new SimpleResult(e, result);
		}
		return repostResult;
	}

}
