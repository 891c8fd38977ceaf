package com.teltera.dao.http;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.source.SourceCount;
import com.teltera.core.source.SourceCountList;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicListCategoryList;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.TopicDAO;
import com.teltera.dao.db.TopicUnreadCountDAODbImpl;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpTopicDAOImpl extends HttpBaseDAO implements TopicDAO {

	private TopicUnreadCountDAODbImpl topicUnreadCountDAO;

	public TopicUnreadCountDAODbImpl getTopicUnreadCountDAO() {
		return topicUnreadCountDAO;
	}

	public void setTopicUnreadCountDAO(
			TopicUnreadCountDAODbImpl topicUnreadCountDAO) {
		this.topicUnreadCountDAO = topicUnreadCountDAO;
	}

	@Override
	public void clearCache() {

	}

	@Override
	public int getFollowedNum() {
		return 0;
	}

	@Override
	public long getLastTime(String id) {
		return topicUnreadCountDAO.getLastTime(id);
	}

	@Override
	public void markRead(String id, long time) {
		topicUnreadCountDAO.markRead(id, time);
	}

	@Override
	public int getUnreadNum(String id) {
		return topicUnreadCountDAO.getUnreadCount(id);
	}

	@Override
	public void markAllRead() {
		topicUnreadCountDAO.markAllRead();
		if (DAOFactory.isLogin()) {
			try {
				String url = getRealUrl("/api/topics/mark_all_read.json");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String result = Post(url, params);
				JSONObject jsobj = new JSONObject(result);
				BaseObject baseObject = new BaseObject(jsobj);
				if (!baseObject.isSuccess()) {
					KiteUtils.error("bad mark_all_read result:" + result);
				}
			} catch (Throwable e) {
				KiteUtils.warn("mark_all_read " + e.toString());
			}
		}
	}

	private String buildUnreadNumParam(List<Source> sources) {
		StringBuilder stringBuilder = new StringBuilder();
		for (Source source : sources) {
			String id = source.getId();
			long t = topicUnreadCountDAO.getLastTime(id);
			stringBuilder.append(id + ":" + t + ",");
		}
		return stringBuilder.substring(0, stringBuilder.length() - 1);
	}

	@Override
	public SourceCountList checkUnreadNum(SourceList sourceList) {
		SourceCountList list;
		List<Source> sources = sourceList.gets();
		if (sources != null && !sources.isEmpty()) {
			String param = buildUnreadNumParam(sources);
			String url = getRealUrl("/api/topics/check_counts.json");
			String result = null;
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("k", param));
				result = Post(url, params);
				JSONObject jsobj = new JSONObject(result);
				list = new SourceCountList(jsobj);
				saveUnreadNum(list);
			} catch (Throwable e) {
				list = new SourceCountList(e, result);
			}
		} else {
			list = new SourceCountList();
		}
		return list;
	}

	private void saveUnreadNum(SourceCountList list) {
		if (!list.isEmpty()) {
			List<SourceCount> counts = list.gets();
			for (SourceCount count : counts) {
				if (count.getCnt() > 0) {
					SourceCount count2 = topicUnreadCountDAO
							.getSourceCount(count.getId());
					if (count2 != null) {
						if (!count.equals(count2)) {
							count.setLastTime(count2.getLastTime());
						} else {
							continue;
						}
					} else {
						count.setLastTime(0);
					}
					topicUnreadCountDAO.save(count);
				}
			}
		}
	}

	@Override
	public BaseObject update(SourceList sourceList, AppContext context) {
		BaseObject object;
		String result = null;
		try {
			String url = "http://api.reader-app.example/api/topics/update_iids.json";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("iids", sourceList
					.getIdListString()));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			object = new BaseObject(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("update_topic " + e.toString());
			object = new BaseObject(e, result);
		}
		return object;
	}

	@Override
	public boolean isFollowed(String id) {
		return false;
	}

	@Override
	public SourceList getMySourceList(boolean refreshed, AppContext context) {
		String url = "http://api.reader-app.example/api/topics/my_all.json?sort="
				+ SharedPreferenceManager.getTopicSortType(context);
		return getTopics(url, context);
	}

	@Override
	public SourceList getRecTopics(AppContext context) {
		String url = "http://api.reader-app.example/api/topics/rec.json";
		return getTopics(url, context);
	}

	@Override
	public SourceList getHotTopics(int id, AppContext context) {
		String url = "http://api.reader-app.example/api/topics/hot.json";
		if (id > 0) {
			url += "?id=" + id;
		}
		return getTopics(url, context);
	}

	@Override
	public TopicListCategoryList getAllHotTopics(AppContext context) {
		TopicListCategoryList list;
		String url = "http://api.reader-app.example/api/topics/hot_all.json";
		if (context == null || context.isNetworkConnected()) {
			String result = null;
			try {
				result = get(url);
				JSONObject jsobj = new JSONObject(result);
				list = new TopicListCategoryList(jsobj);
			} catch (Throwable e) {
				list = new TopicListCategoryList(e, result);
			}
		} else {
			list = TopicListCategoryList.getBadNetWorkList();
		}
		return list;
	}

	@Override
	public SourceArticleList getArticleList(ListCondition condition,
			AppContext context) {
		SourceArticleList list;
		String url = "http://api.reader-app.example/api/topics/"
				+ condition.getId() + ".json" + condition.getParamString();
		url = getPadUrl(url, KiteUtils.canShowMiddleImage(context), context);
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new SourceArticleList(jsobj);
		} catch (Throwable e) {
			list = new SourceArticleList(e, result);
		}
		return list;
	}

	@Override
	public void clear() {

	}

	@Override
	public LikeResult follow(AppContext context, Source source) {
		String result = null;
		LikeResult result1;
		try {
			String url = "http://api.reader-app.example/api/topics/mark_follow.json";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", source.getId()));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			result1 = new LikeResult(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("follow_topic " + e.toString());
			result1 = new LikeResult(e, result);
		}
		return result1;
	}

	@Override
	public LikeResult unfollow(AppContext context, Source source) {
		String result = null;
		LikeResult result1;
		try {
			String url = "http://api.reader-app.example/api/topics/mark_unfollow.json";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", source.getId()));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			result1 = new LikeResult(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("follow_topic " + e.toString());
			result1 = new LikeResult(e, result);
		}
		return result1;
	}

	@Override
	public SourceList search(String key, AppContext context) {
		SourceList list;
		String url = "http://api.reader-app.example/api/topics/search.json?kw="
				+ encodeParam(key);

		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new SourceList(jsobj);
		} catch (Throwable e) {
			list = new SourceList(e, result);
		}
		return list;
	}

	// URL-encodes a query value so it cannot alter the query string
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private SourceList getTopics(String url, AppContext context) {
		SourceList list;
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new SourceList(jsobj);
		} catch (Throwable e) {
			list = new SourceList(e, result);
		}
		return list;
	}

	@Override
	public SourceList getUserDefaultList(boolean refreshed, AppContext context) {
		SourceList list;
		String result = null;
		String url = getRealUrl("/api/topics/user_default.json");
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new SourceList(jsobj);
		} catch (Throwable e) {
			list = new SourceList(e, result);
		}
		return list;
	}

}
