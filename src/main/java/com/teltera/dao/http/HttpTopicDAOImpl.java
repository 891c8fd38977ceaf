/*
 * Topic lookups over HTTP: recommended and hot topics go through the inherited source-list
 * fetching, while the all-hot-topics reply is parsed here into a categorized list.
 */
package com.teltera.dao.http;

import android.content.Context;

import com.teltera.activity.AppContext;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicListCategoryList;
import com.teltera.dao.TopicDAO;
import com.teltera.dao.db.TopicUnreadCountDAODbImpl;
import com.teltera.util.SharedPreferenceManager;

import org.json.JSONObject;

public class HttpTopicDAOImpl extends HttpSourceDAOImpl implements TopicDAO {

	public HttpTopicDAOImpl() {
		super("topics");
	}

	/**
	 * Casts the inherited field, so this works only while that field holds this type, as it does
	 * after the setter below; otherwise the cast throws.
	 */
	public TopicUnreadCountDAODbImpl getTopicUnreadCountDAO() {
		return (TopicUnreadCountDAODbImpl) unreadCountDAO;
	}

	public void setTopicUnreadCountDAO(
			TopicUnreadCountDAODbImpl topicUnreadCountDAO) {
		this.unreadCountDAO = topicUnreadCountDAO;
	}

	@Override
	protected int getSortType(Context context) {
		return SharedPreferenceManager.getTopicSortType(context);
	}

	@Override
	public SourceList getRecTopics(AppContext context) {
		String url = "http://api.reader-app.example/api/topics/rec.json";
		return getSources(url, context);
	}

	@Override
	public SourceList getHotTopics(int id, AppContext context) {
		String url = "http://api.reader-app.example/api/topics/hot.json";
		// Only a positive id adds the query, so 0 or -3 fetch the unfiltered list, while 7 appends
		// "?id=7".
		if (id > 0) {
			url += "?id=" + id;
		}
		return getSources(url, context);
	}

	@Override
	public TopicListCategoryList getAllHotTopics(AppContext context) {
		TopicListCategoryList list;
		String url = "http://api.reader-app.example/api/topics/hot_all.json";
		// A null context skips the connectivity check and still tries the request.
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

}
