/*
 * Holds the requests that differ between topics and sites only by the path segment the subclass
 * supplies. Read state lives in the local unreadCountDAO, which a subclass must set before any
 * count method is called. getLastTime, markRead and getUnreadNum go straight to that store.
 * checkUnreadNum sends each source's last read time to the server and stores the counts that come
 * back. markAllRead clears the local state before telling the server. The list and follow calls
 * send one request each and turn any failure into an error-carrying result instead of throwing.
 */
package com.teltera.dao.http;

import android.content.Context;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.source.SourceCount;
import com.teltera.core.source.SourceCountList;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SourceDAO;
import com.teltera.dao.db.SourceUnreadCountDAODbImpl;
import com.teltera.util.KiteUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The calls that topics and sites share, each kind under /api/&lt;path&gt;/: the user's list,
 * a source's articles, follow, search, the saved order and the unread counts.
 */
public abstract class HttpSourceDAOImpl extends HttpBaseDAO implements SourceDAO {

	/**
	 * The segment placed after /api/ in every address, e.g. sites gives /api/sites/my_all.json.
	 */
	private final String path;

	/**
	 * Null until the subclass sets it, e.g. through setSiteUnreadCountDAO. Every read-state method
	 * here dereferences it without a check.
	 */
	protected SourceUnreadCountDAODbImpl unreadCountDAO;

	protected HttpSourceDAOImpl(String path) {
		this.path = path;
	}

	/** The sort type of the user's list of this kind. */
	protected abstract int getSortType(Context context);

	@Override
	public void clearCache() {

	}

	@Override
	public int getFollowedNum() {
		return 0;
	}

	@Override
	public long getLastTime(String id) {
		return unreadCountDAO.getLastTime(id);
	}

	@Override
	public void markRead(String id, long time) {
		unreadCountDAO.markRead(id, time);
	}

	@Override
	public int getUnreadNum(String id) {
		return unreadCountDAO.getUnreadCount(id);
	}

	@Override
	public void markAllRead() {
		// Local state is cleared first and regardless of the server's answer, so everything shows
		// as read even offline or logged out.
		unreadCountDAO.markAllRead();
		// Only a logged-in user's read state is sent to the server.
		if (DAOFactory.isLogin()) {
			try {
				String url = getRealUrl("/api/" + path + "/mark_all_read.json");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String result = Post(url, params);
				JSONObject jsobj = new JSONObject(result);
				BaseObject baseObject = new BaseObject(jsobj);
				// A reply that parses but reports failure is logged as an error. The local marks
				// are not restored.
				if (!baseObject.isSuccess()) {
					KiteUtils.error("bad mark_all_read result:" + result);
				}
			} catch (Throwable e) {
				KiteUtils.warn("mark_all_read " + e.toString());
			}
		}
	}

	/**
	 * e.g. source a last read at 100 and source b at 0 give a:100,b:0. Ids without a stored time
	 * get whatever getLastTime returns for them.
	 */
	private String buildUnreadNumParam(List<Source> sources) {
		StringBuilder stringBuilder = new StringBuilder();
		for (Source source : sources) {
			String id = source.getId();
			long t = unreadCountDAO.getLastTime(id);
			stringBuilder.append(id + ":" + t + ",");
		}
		// Cuts the trailing comma. This needs at least one source, because an empty builder would
		// make substring throw; checkUnreadNum makes sure there is one.
		return stringBuilder.substring(0, stringBuilder.length() - 1);
	}

	@Override
	public SourceCountList checkUnreadNum(SourceList sourceList) {
		SourceCountList list;
		List<Source> sources = sourceList.gets();
		// With no sources, no request is sent and an empty list is returned.
		if (sources != null && !sources.isEmpty()) {
			String param = buildUnreadNumParam(sources);
			String url = getRealUrl("/api/" + path + "/check_counts.json");
			String result = null;
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("k", param));
				result = Post(url, params);
				JSONObject jsobj = new JSONObject(result);
				list = new SourceCountList(jsobj);
				// Counts are saved only after a successful parse, so on failure the stored counts
				// stay as they were.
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
				// Zero counts are never written, so any stored count for that source is left as it
				// was.
				if (count.getCnt() > 0) {
					SourceCount savedCount = unreadCountDAO
							.getSourceCount(count.getId());
					if (savedCount != null) {
						// An identical count is skipped. A changed count takes over the stored
						// last read time, so the next check asks from the same moment.
						if (!count.equals(savedCount)) {
							count.setLastTime(savedCount.getLastTime());
						} else {
							continue;
						}
					} else {
						// A source seen for the first time starts from time 0.
						count.setLastTime(0);
					}
					unreadCountDAO.save(count);
				}
			}
		}
	}

	@Override
	public BaseObject update(SourceList sourceList, AppContext context) {
		BaseObject object;
		String result = null;
		try {
			String url = "http://api.reader-app.example/api/" + path + "/update_iids.json";
			// The new order is sent as the source list's id string.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("iids", sourceList
					.getIdListString()));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			object = new BaseObject(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("update_" + path + " " + e.toString());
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
		// sort carries the number from getSortType, e.g. sort=1.
		String url = "http://api.reader-app.example/api/" + path + "/my_all.json?sort="
				+ getSortType(context);
		return getSources(url, context);
	}

	@Override
	public SourceArticleList getArticleList(ListCondition condition,
			AppContext context) {
		SourceArticleList list;
		String url = "http://api.reader-app.example/api/" + path + "/"
				+ condition.getId() + ".json" + condition.getParamString();
		// The address then passes through getPadUrl, together with whether middle images may be
		// shown on this device and network.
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
		return postFollow("http://api.reader-app.example/api/" + path + "/mark_follow.json", source);
	}

	@Override
	public LikeResult unfollow(AppContext context, Source source) {
		return postFollow("http://api.reader-app.example/api/" + path + "/mark_unfollow.json", source);
	}

	/**
	 * follow and unfollow differ only in the address, and both send the source id alone.
	 */
	private LikeResult postFollow(String url, Source source) {
		String result = null;
		LikeResult likeResult;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", source.getId()));
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			likeResult = new LikeResult(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("follow_" + path + " " + e.toString());
			likeResult = new LikeResult(e, result);
		}
		return likeResult;
	}

	@Override
	public SourceList search(String key, AppContext context) {
		String url = "http://api.reader-app.example/api/" + path + "/search.json?kw="
				+ encodeParam(key);
		return getSources(url, context);
	}

	// URL-encodes a query value so it cannot alter the query string
	private static String encodeParam(String value) {
		// valueOf turns a null key into the text null, which is then what gets searched for.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available in Java, so this branch is reached only in theory.
			return text;
		}
	}

	/**
	 * context is not read here, which is why some subclass calls pass null.
	 */
	protected SourceList getSources(String url, AppContext context) {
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
		// Unlike my_all, this address goes through getRealUrl.
		return getSources(getRealUrl("/api/" + path + "/user_default.json"), context);
	}

}
