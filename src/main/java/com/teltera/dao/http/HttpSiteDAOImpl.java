/*
 * Gives HttpSourceDAOImpl the sites path and the site sort order, and adds the hot-site requests.
 * Those requests go to fixed full addresses rather than through getRealUrl. The inherited
 * unread-count methods use the store directly, so they need setSiteUnreadCountDAO to have run
 * first.
 */
package com.teltera.dao.http;

import android.content.Context;

import com.teltera.core.site.HotSiteLayout;
import com.teltera.core.site.SiteListCondition;
import com.teltera.core.source.SourceList;
import com.teltera.dao.SiteDAO;
import com.teltera.dao.db.SiteUnreadCountDAODbImpl;
import com.teltera.util.SharedPreferenceManager;

import org.json.JSONObject;

/**
 * 站点：我的站点、站点文章、订阅、未读数和热门站点，与HttpTopicDAOImpl相同的方式
 */
public class HttpSiteDAOImpl extends HttpSourceDAOImpl implements SiteDAO {

	public HttpSiteDAOImpl() {
		super("sites");
	}

	public void setSiteUnreadCountDAO(SiteUnreadCountDAODbImpl siteUnreadCountDAO) {
		// Must be called before any read-state method, since the base class uses this field
		// without a null check.
		this.unreadCountDAO = siteUnreadCountDAO;
	}

	@Override
	protected int getSortType(Context context) {
		return SharedPreferenceManager.getSiteSortType(context);
	}

	/**
	 * 某个分类下的热门站点，结果中带有分类导航（navi）和当前分类id
	 */
	@Override
	public SourceList getHotSiteList(SiteListCondition condition) {
		String url = "http://api.reader-app.example/api/sites/hot.json" + condition.getParamString();
		// No context is passed, and getSources does not read it.
		return getSources(url, null);
	}

	@Override
	public HotSiteLayout getHotSiteLayout() {
		HotSiteLayout layout;
		String url = "http://api.reader-app.example/api/sites/hot_layout.json";
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			layout = new HotSiteLayout(jsobj);
		} catch (Throwable e) {
			layout = new HotSiteLayout(e, result);
		}
		return layout;
	}

	@Override
	public SourceList getHotSiteLayout2() {
		// The hot categories come back as an ordinary source list and are parsed the same way.
		return getSources("http://api.reader-app.example/api/sites/hot_cats.json", null);
	}

}
