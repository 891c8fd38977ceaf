/*
 * Keeps one shared instance of each data access object and supplies it to the rest of the app,
 * along with a few background jobs built on them. initDAOInfo(Context) creates the database-backed
 * DAOs and a few HTTP ones, and it must run before any getter that reaches getUserInfoDao;
 * otherwise its guard finds userInfoDao already set and skips all of that setup. The other HTTP
 * DAOs are created on first request, and each is handed the single UserInfoDaoWrapper. The
 * wrappers pair a database DAO with an HTTP DAO. warm, warmLogin, redoUserOp, checkUserInfo and
 * clearOfflineReadData chain calls on these shared instances to preload lists, replay pending user
 * actions and prune offline data.
 */
package com.teltera.dao;

import android.content.Context;

import com.teltera.activity.AppContext;
import com.teltera.activity.MyMainActivity2;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.BaseObject;
import com.teltera.core.ErrorCheckContainer;
import com.teltera.core.ListCondition;
import com.teltera.core.UserInfo;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.core.site.SiteArticleListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicArticleListCondition;
import com.teltera.dao.db.ArticleDAODbImpl;
import com.teltera.dao.db.ArticleLogDAODbImpl;
import com.teltera.dao.db.ArticleReadInfoDAOImpl;
import com.teltera.dao.db.CachedArticleReadInfoDAOImpl;
import com.teltera.dao.db.ChannelItemDAODbImpl;
import com.teltera.dao.db.OfflineReadDAODBImpl;
import com.teltera.dao.db.OfflineReadStatDAODBImpl;
import com.teltera.dao.db.ReadingLangDAODbImpl;
import com.teltera.dao.db.SiteDAODbImpl;
import com.teltera.dao.db.SiteUnreadCountDAODbImpl;
import com.teltera.dao.db.TopicDAODbImpl;
import com.teltera.dao.db.TopicUnreadCountDAODbImpl;
import com.teltera.dao.http.HttpArticleDAOImpl;
import com.teltera.dao.http.HttpArticleDetailDAOImpl;
import com.teltera.dao.http.HttpAuthDAOImpl;
import com.teltera.dao.http.HttpCommentDAOImpl;
import com.teltera.dao.http.HttpHomeDAOImpl;
import com.teltera.dao.http.HttpSettingDAOImpl;
import com.teltera.dao.http.HttpSignupDAOImpl;
import com.teltera.dao.http.HttpSiteDAOImpl;
import com.teltera.dao.http.HttpTopicDAOImpl;
import com.teltera.dao.http.HttpTuikanDAOImpl;
import com.teltera.dao.http.HttpUserInfoDaoImpl;
import com.teltera.dao.http.HttpWeeklyDAOImpl;
import com.teltera.dao.http.HttpWeiboDAOImpl;
import com.teltera.dao.property.CacheUserInfoDaoImpl;
import com.teltera.dao.property.UserInfoDaoImpl;
import com.teltera.dao.wrapper.ArticleDAOWrapper;
import com.teltera.dao.wrapper.SiteDAOWrapper;
import com.teltera.dao.wrapper.TopicDAOWrapper;
import com.teltera.dao.wrapper.TuikanDAOWrapper;
import com.teltera.dao.wrapper.UserInfoDaoWrapper;
import com.teltera.dao.wrapper.WeeklyDAOWrapper;
import com.teltera.util.KiteUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class DAOFactory {
	
	/**
	 * Assigned only inside initDAOInfo and never created lazily, so getArticleDetailDAO returns
	 * null until initialization has run.
	 */
	private static HttpArticleDetailDAOImpl articleDetailDAO;
	private static UserInfoDaoWrapper userInfoDao;
	/**
	 * The cached user store built in initDAOInfo. getUserInfoDao and getHttpUserInfoDaoImpl read
	 * it when they first build their objects, so it must already be set by then.
	 */
	private static CacheUserInfoDaoImpl dbUserInfoDaoImpl;
	private static SiteDAOWrapper siteDAO;
	

	/**
	 * Database DAOs that need a Context are assigned only in initDAOInfo, and their getters return
	 * null before that.
	 */
	private static TopicDAODbImpl topicDAODbImpl;
	private static ReadingLangDAODbImpl readingLangDAO;
	private static ArticleLogDAODbImpl articleLogDAO;
	private static ArticleDAODbImpl articleDAODbImpl;


	private static OfflineReadStatDAODBImpl offlineReadStatDAO;
	private static CachedArticleReadInfoDAOImpl articleReadInfoDAO;
	private static OfflineReadDAODBImpl offlineReadDAO;
	private static SiteDAODbImpl siteDAODbImpl;
	private static ChannelItemDAO channelItemDAO;


	/**
	 * HTTP DAOs are mostly created on first use. topicDAOHttpImpl is the exception: only
	 * initDAOInfo assigns it. siteUnreadCountDAODb is also set there and is read when the HTTP
	 * site DAO is first built.
	 */
	private static HttpSignupDAOImpl signupDAO;
	private static HttpAuthDAOImpl httpAuthDAO;
	private static HttpTopicDAOImpl topicDAOHttpImpl;
	private static HttpArticleDAOImpl httpArticleDAOImpl;
	private static HttpSiteDAOImpl siteDAOHttpImpl;
	private static HttpUserInfoDaoImpl httpUserInfoDaoImpl;
	private static HttpCommentDAOImpl commentDAO;
	private static SiteUnreadCountDAODbImpl siteUnreadCountDAODb;


	private static HttpWeeklyDAOImpl httpWeeklyDAOImpl;
	private static WeeklyDAOWrapper weeklyDAO;


	/**
	 * Not synchronized and not lazy. It returns null before initDAOInfo.
	 */
	public static ChannelItemDAO getChannelItemDAO() {
		return channelItemDAO;
	}

	/**
	 * Builds the weekly wrapper once and gives it the HTTP weekly DAO, so both are shared
	 * singletons after the first call.
	 */
	public static WeeklyDAOWrapper getWeeklyDAO() {
		if (weeklyDAO == null) {
			weeklyDAO = new WeeklyDAOWrapper();
			weeklyDAO.setHttpDAO(getHttpWeeklyDAOImpl());
		}
		return weeklyDAO;
	}

	/**
	 * Each HTTP DAO gets the same UserInfoDaoWrapper from getUserInfoDao(). Calling this before
	 * initDAOInfo therefore also creates that wrapper early.
	 */
	private static HttpWeeklyDAOImpl getHttpWeeklyDAOImpl() {
		if (httpWeeklyDAOImpl == null) {
			httpWeeklyDAOImpl = new HttpWeeklyDAOImpl();
			httpWeeklyDAOImpl.setUserInfoDao(getUserInfoDao());
		}
		return httpWeeklyDAOImpl;
	}




	private static HttpHomeDAOImpl httpHomeDAO;


	public static HttpHomeDAOImpl getHomeDAO() {
		if (httpHomeDAO == null) {
			httpHomeDAO = new HttpHomeDAOImpl();
			httpHomeDAO.setUserInfoDao(getUserInfoDao());
		}
		
		return httpHomeDAO;
	}





	private static HttpSettingDAOImpl settingDAO;
	public static HttpSettingDAOImpl getSettingDAO() {
		if (settingDAO == null) {
			settingDAO = new HttpSettingDAOImpl();
			settingDAO.setUserInfoDao(getUserInfoDao());
		}
		
		return settingDAO;
	}





	/**
	 * Plain accessors like this one return whatever initDAOInfo stored and never create anything.
	 */
	public synchronized static OfflineReadDAODBImpl getOfflineReadDAO() {
		return offlineReadDAO;
	}
	

	
	public synchronized static ReadingLangDAODbImpl getReadingLangDAO() {
		return readingLangDAO;
	}
	
	/**
	 * initDAOInfo also assigns signupDAO directly, replacing any instance this getter created
	 * earlier.
	 */
	public synchronized static HttpSignupDAOImpl getSignupDAO() {
		if (signupDAO == null) {
			signupDAO = new HttpSignupDAOImpl();
			signupDAO.setUserInfoDao(getUserInfoDao());
		}
		return signupDAO;
	}
	
	private static HttpTuikanDAOImpl httpTuikanDAOImpl;
	public synchronized static HttpTuikanDAOImpl getHttpTuikanDAO() {
		
		if (httpTuikanDAOImpl == null) {
			httpTuikanDAOImpl = new HttpTuikanDAOImpl();
			httpTuikanDAOImpl.setUserInfoDao(getUserInfoDao());
		}
		return httpTuikanDAOImpl;
	}
	
	private static TuikanDAOWrapper tuikanDAO;
	/**
	 * The wrapper is built around the shared HTTP Tuikan DAO, so getHttpTuikanDAO and getTuikanDAO
	 * always work on the same underlying object.
	 */
	public synchronized static TuikanDAOWrapper getTuikanDAO() {
		if (tuikanDAO == null) {
			tuikanDAO = new TuikanDAOWrapper(getHttpTuikanDAO());
		}
		return tuikanDAO;
	}
	
	public synchronized static CachedArticleReadInfoDAOImpl getArticleReadInfoDAO() {
		return articleReadInfoDAO;
	}
	

	private static HttpWeiboDAOImpl weiboDAO;

	/**
	 * Returns the HTTP implementation through the WeiboDAO type. It is created lazily like the
	 * other HTTP DAOs.
	 */
	public synchronized static WeiboDAO getWeiboDAO() {

		if (weiboDAO == null) {
			weiboDAO = new HttpWeiboDAOImpl();
			weiboDAO.setUserInfoDao(getUserInfoDao());
		}

		return weiboDAO;
	}



	/**
	 * The wrapper takes the database part as it stands at first call. If that happens before
	 * initDAOInfo, the cached wrapper keeps a null database DAO.
	 */
	public synchronized static SiteDAOWrapper getSiteDAO() {
		if (siteDAO == null) {
			siteDAO = new SiteDAOWrapper(getSiteDAODbImpl(), getSiteDAOHttpImpl());
		}
		return siteDAO;
	}

	/**
	 * siteUnreadCountDAODb is read only when this instance is first created. A call before
	 * initDAOInfo hands it null, and later calls never update it.
	 */
	private static SiteDAO getSiteDAOHttpImpl() {
		if (siteDAOHttpImpl == null) {
			siteDAOHttpImpl = new HttpSiteDAOImpl();
			siteDAOHttpImpl.setSiteUnreadCountDAO(siteUnreadCountDAODb);
			siteDAOHttpImpl.setUserInfoDao(getUserInfoDao());
		}
		return siteDAOHttpImpl;
	}

	private static SiteDAODbImpl getSiteDAODbImpl() {
		return siteDAODbImpl;
	}

	/**
	 * Built lazily with the shared user info wrapper. Callers receive it only through the
	 * CommentDAO type.
	 */
	public synchronized static CommentDAO getCommentDAO() {
		if (commentDAO == null) {
			commentDAO = new HttpCommentDAOImpl();
			commentDAO.setUserInfoDao(getUserInfoDao());
		}
		return commentDAO;
	}

	
	private static ArticleDAO getHttpArticleDAO() {
		if (httpArticleDAOImpl == null) {
			httpArticleDAOImpl = new HttpArticleDAOImpl();
			httpArticleDAOImpl.setUserInfoDao(getUserInfoDao());
		}
		return httpArticleDAOImpl;
	}
	
	private static ArticleDAODbImpl getDbArticleDAO() {
		return articleDAODbImpl;
	}
	
	private static ArticleDAOWrapper articleDAO;
	/**
	 * Combines the database article DAO from initDAOInfo with the lazily built HTTP one. The pair
	 * is fixed at first call.
	 */
	public synchronized static ArticleDAOWrapper getArticleDAO() {
		if (articleDAO == null) {
			articleDAO = 
					new ArticleDAOWrapper(getDbArticleDAO(), getHttpArticleDAO());
		}
		return articleDAO;
	}

	/**
	 * Each getter creates its wrapper if needed, so this may build the article, topic and site
	 * wrappers just to clear them.
	 */
	public static void clearCache() {
		getArticleDAO().clearCache();
		getTopicDAO().clearCache();
		getSiteDAO().clearCache();
	}
	
	public synchronized static ArticleDetailDAO getArticleDetailDAO() {
		return articleDetailDAO;
	}
	
	public synchronized static AuthDAO getAuthDAO() {
		if (httpAuthDAO == null) {
			httpAuthDAO = new HttpAuthDAOImpl();
			httpAuthDAO.setUserInfoDao(getUserInfoDao());
		}
		return httpAuthDAO;
	}
	
	private static TopicDAOWrapper topicDAO;
	/**
	 * Both the database and HTTP topic DAOs come only from initDAOInfo. A wrapper built earlier
	 * caches null for both parts.
	 */
	public synchronized static TopicDAOWrapper getTopicDAO() {
		if (topicDAO == null) {
			topicDAO = 
					new TopicDAOWrapper(getTopicDAODbImpl(), getTopicDAOHttpImpl());
		}
		return topicDAO;
	}

	private static TopicDAO getTopicDAOHttpImpl() {
		return topicDAOHttpImpl;
	}

	private static TopicDAODbImpl getTopicDAODbImpl() {
		return topicDAODbImpl;
	}


	/**
	 * Unlike getUserId and getUserName, this creates the user info wrapper if it is missing,
	 * because it goes through getUserInfoDao().
	 */
	public synchronized static boolean isLogin() {
		return getUserInfoDao().getUserInfo().isLogin();
	}
	
	/**
	 * Returns an empty string, never null: both when the wrapper has not been created yet and when
	 * the stored id is null. It does not create the wrapper.
	 */
	public synchronized static String getUserId() {
		
		String userId = "";
		if (userInfoDao != null) {
			userId = userInfoDao.getUserInfo().getId();
			if (userId == null)
				userId = "";
		}
		
		return userId;
	}
	
	public synchronized static String getUserName() {
		
		String userName = "";
		if (userInfoDao != null) {
			userName = userInfoDao.getUserInfo().getName();
			if (userName == null)
				userName = "";
		}
		
		return userName;
	}
	
	public static ArticleLogDAODbImpl getArticleLogDAO() {
		return articleLogDAO;
	}

	/**
	 * The wrapper reads and writes through the cached property store, with the HTTP user DAO as
	 * its remote side. The HTTP DAO is given the cached store directly rather than this wrapper.
	 */
	public synchronized static UserInfoDaoWrapper getUserInfoDao() {
		if (userInfoDao == null) {
			userInfoDao = new UserInfoDaoWrapper();
			userInfoDao.setDbDAO(dbUserInfoDaoImpl);
			userInfoDao.setHttpDAO(getHttpUserInfoDaoImpl());
		}
		return userInfoDao;
	}

	private static HttpUserInfoDaoImpl getHttpUserInfoDaoImpl() {
		if (httpUserInfoDaoImpl == null) {
			httpUserInfoDaoImpl = new HttpUserInfoDaoImpl();
			httpUserInfoDaoImpl.setUserInfoDao(dbUserInfoDaoImpl);
		}
		return httpUserInfoDaoImpl;
	}

	public static OfflineReadStatDAODBImpl getOfflineReadStatDAO() {
		return offlineReadStatDAO;
	}
	
	/**
	 * The whole body is skipped once userInfoDao exists. Inside, dbUserInfoDaoImpl is assigned
	 * before the first getUserInfoDao() call so that the new wrapper gets the cache rather than
	 * null.
	 */
	public synchronized static void initDAOInfo(Context context) {
		
		if (userInfoDao == null) {
			
			UserInfoDaoImpl userInfoDaoImpl = new UserInfoDaoImpl(context);
			dbUserInfoDaoImpl = 
					new CacheUserInfoDaoImpl(userInfoDaoImpl);
			
			articleReadInfoDAO = new CachedArticleReadInfoDAOImpl(new ArticleReadInfoDAOImpl(context));

			siteDAODbImpl = new SiteDAODbImpl(context);
			channelItemDAO = new ChannelItemDAODbImpl(context);

			topicDAODbImpl = new TopicDAODbImpl(context);
			articleDAODbImpl = new ArticleDAODbImpl(context);

			articleDetailDAO = new HttpArticleDetailDAOImpl();
			articleDetailDAO.setUserInfoDao(getUserInfoDao());

			signupDAO = new HttpSignupDAOImpl();
			signupDAO.setUserInfoDao(getUserInfoDao());

			offlineReadDAO = new OfflineReadDAODBImpl(context);
			readingLangDAO = new ReadingLangDAODbImpl(context);
			articleLogDAO = new ArticleLogDAODbImpl(context);
			offlineReadStatDAO = new OfflineReadStatDAODBImpl(context);
			siteUnreadCountDAODb = new SiteUnreadCountDAODbImpl(context);

			topicDAOHttpImpl = new HttpTopicDAOImpl();
			topicDAOHttpImpl.setUserInfoDao(getUserInfoDao());
			topicDAOHttpImpl.setTopicUnreadCountDAO(new TopicUnreadCountDAODbImpl(context));
		}
	}
	
	/**
	 * One ArticleListCondition object is reused for every request, so each call sets the type
	 * first. The first late and like fetches run without the refreshed flag. A network fetch
	 * follows only for lists that came back cached.
	 */
	public static void warmLogin(final AppContext context) {
		
		long startMillis = System.currentTimeMillis();
		
		ListCondition condition = new ArticleListCondition();
		condition.setType(ListCondition.TYPE_LATE);
		
		ArticleList lateArticleList = getArticleDAO().getLateArticles(condition, context);
		// Resets the limit changed by the late-article request before the same condition is reused
		// for the like list.
		condition.resetLimit();
		
		KiteUtils.info("DAOFactory warm getLateArticles");
		
		condition.setType(ListCondition.TYPE_LIKE);
		
		ArticleList likeArticleList = getArticleDAO().getMyLikeArticles(condition, context);
		
		KiteUtils.info("DAOFactory warm getMyLikeArticles");
		
		// From here on every request asks for a refreshed list, which the wrapper can serve over
		// HTTP.
		condition.setRefreshed(true);
		
		if (lateArticleList.isCached()) {

			KiteUtils.info("DAOFactory warm http getLateArticles");
			condition.setType(ListCondition.TYPE_LATE);
			getArticleDAO().getLateArticles(condition, context);
		}
		
		// The liked list is refetched only on Wi-Fi, while the late list is refetched whenever it
		// came from cache.
		if (likeArticleList.isCached() && KiteUtils.isWifiEnabled(context)) {
			
			KiteUtils.info("DAOFactory warm http getMyLikeArticles");
			condition.setType(ListCondition.TYPE_LIKE);
			condition.resetLimit();
			getArticleDAO().getMyLikeArticles(condition, context);
		}
		
		
		// Source and Tuikan lists are force-refreshed only on Wi-Fi.
		if (KiteUtils.isWifiEnabled(context)) {
			
			getTopicDAO().getMySourceList(true, context);
			
			getSiteDAO().getMySourceList(true, context);
			
			getTuikanDAO().getMyTuikanList(context, true);
		}

		long done = System.currentTimeMillis();
		long cost = done - startMillis;
		KiteUtils.info("DAOFactory done warmLogin cost=" + cost);
	}

	/**
	 * Requests are marked as background work. Logged-out users get the late, hot and liked lists
	 * and both source lists without a refresh. Logged-in users also get recommendations and
	 * Tuikan; on Wi-Fi, any list that came from cache is then refetched and the profile is checked
	 * against the server.
	 */
	public static void warm(final AppContext context) {
		
		long startMillis = System.currentTimeMillis();
		
		ListCondition condition = new ArticleListCondition();
		condition.setBackground(true);
		// Wi-Fi state is read once and decides both the Tuikan refresh flag and the whole second
		// pass below.
		boolean refreshed = KiteUtils.isWifiEnabled(context);
		ArticleList lateArticleList;
		ArticleList likeArticleList;
		ArticleList recArticleList;

		SourceList mySourceList;
		SourceList mySiteList;
		UserInfo localUserInfo;

		if (!isLogin()) {
			
			condition.setType(ListCondition.TYPE_LATE);
			getArticleDAO().getLateArticles(condition, context);
			condition.resetLimit();
			
			condition.setType(ListCondition.TYPE_HOT);
			getArticleDAO().getRecArticles(condition, context);
			
			condition.setType(ListCondition.TYPE_LIKE);
			getArticleDAO().getMyLikeArticles(condition, context);
			
			getTopicDAO().getMySourceList(false, context);
			getSiteDAO().getMySourceList(false, context);
			
		}
		else {
			
			condition.setType(ListCondition.TYPE_REC);
		
			recArticleList = getArticleDAO().getRecArticles(condition, context);
			
			KiteUtils.info("DAOFactory end warm getRecArticles");
			
			mySourceList = getTopicDAO().getMySourceList(false, context);
			mySiteList = getSiteDAO().getMySourceList(false, context);
			
			condition.setType(ListCondition.TYPE_LATE);
			lateArticleList = getArticleDAO().getLateArticles(condition, context);
			condition.resetLimit();
			
			KiteUtils.info("DAOFactory end warm getLateArticles");
			
			condition.setType(ListCondition.TYPE_LIKE);
			likeArticleList = getArticleDAO().getMyLikeArticles(condition, context);
			
			KiteUtils.info("DAOFactory end warm getMyLikeArticles");

			
			// The Tuikan list is refreshed directly when on Wi-Fi, without first checking whether
			// a cached copy exists.
			getTuikanDAO().getMyTuikanList(context, refreshed);
			
			KiteUtils.info("DAOFactory end warm getMyTuikanList");

			
			if (refreshed) {
				
				condition.setRefreshed(true);
				
				if (recArticleList.isCached()) {
				
					KiteUtils.info("DAOFactory start warm http getRecArticles");
					condition.setType(ListCondition.TYPE_REC);
					getArticleDAO().getRecArticles(condition, context);
				}
				
				if (lateArticleList.isCached()) {

					KiteUtils.info("DAOFactory start warm http getLateArticles");
					condition.setType(ListCondition.TYPE_LATE);
					getArticleDAO().getLateArticles(condition, context);
					condition.resetLimit();
				}
				
				if (likeArticleList.isCached()) {
				
					KiteUtils.info("DAOFactory start warm http getMyLikeArticles");
					condition.setType(ListCondition.TYPE_LIKE);
					getArticleDAO().getMyLikeArticles(condition, context);
				}
				
				// Fetches the server profile. A successful result is always saved, but the main
				// screen is told the profile changed only when it differs from the local copy.
				UserInfo remoteUserInfo = getUserInfoDao().checkUserInfo();
				
				if (remoteUserInfo.isSuccess()) {
					
					localUserInfo = getUserInfoDao().getUserInfo();
					
					if (!localUserInfo.isSameWith(remoteUserInfo)) {
						MyMainActivity2.setChangedProfile(true);
					}
					
					getUserInfoDao().saveUserInfo(remoteUserInfo);
				}
				
				// Source lists are refetched only when the earlier non-forced read was served from
				// cache.
				if (mySourceList.isCached()) {
					getTopicDAO().getMySourceList(true, context);
				}
				
				if (mySiteList.isCached()) {
					getSiteDAO().getMySourceList(true, context);
				}
			}
		}
		
		// Runs for both logged-in and logged-out users, after all list loading.
		KiteImageLoader.getInstance().clearExpiredDisk(context);
		
		long done = System.currentTimeMillis();
		long cost = done - startMillis;
		KiteUtils.info("DAOFactory done warm cost=" + cost);
	}
	
	/**
	 * Runs only for a logged-in user with a network connection, and is skipped when
	 * ErrorCheckContainer reports the error or slow limit. An exception in any step skips the
	 * steps after it, and it is logged rather than thrown.
	 */
	public static void redoUserOp(final AppContext context) {
		
		if (isLogin() && KiteUtils.hasNetwork()) {
			
			if (ErrorCheckContainer.isErrorLimit() || ErrorCheckContainer.isSlowLimit()) {

				KiteUtils.info("redoUserOp bad network");

			} else {

				KiteUtils.info("redoUserOp start redoUserOp");

	            try {

	            	getArticleDAO().redoUserArticles(context);

	                getTopicDAO().redoUserSources(context);

	                getSiteDAO().redoUserSources(context);

	                handleUndoLogs();

	            } catch (Exception e) {
	                KiteUtils.error("", e);

	            }

	            KiteUtils.info("redoUserOp end redoUserOp");

			}
		}
	}

	/**
	 * Sends each stored log entry (a string key and a Long value) through the article DAO. Entries
	 * are only read here, not removed.
	 */
	private static void handleUndoLogs() {
		
		Map<String, Long> logMap = getArticleLogDAO().loadAll();
		if (!logMap.isEmpty()) {
            Set<Map.Entry<String, Long>> entrySet = logMap.entrySet();

            // A success resets the failure count and the loop stops at the second failure in a
            // row. For example, fail, success, fail, fail sends four entries and stops, leaving
            // the rest for a later run.
            int nFails = 0;
            int logSize = logMap.size();

            // stop after two failures in a row
            for (Map.Entry<String, Long> entry : entrySet) {
                BaseObject obj = getArticleDAO().log(entry.getKey(), entry.getValue());
                if (obj.isSuccess()) {
                    nFails = 0;
                } else {
                    nFails++;
                    if (nFails > 1) {
                        break;
                    }
                }
            }
            // Reports how many entries were loaded, not how many were sent before a possible early
            // stop.
            KiteUtils.info("loadAll log size=" + logSize);
		}
	}
	
	/**
	 * When a logged-in user has no token, this logs in again with the stored email and password.
	 * Exceptions are logged and swallowed.
	 */
	public static void checkUserInfo() {

        try {

            if (isLogin() && getUserInfoDao().getUserInfo().getToken() == null) {
                UserInfo info = getAuthDAO().login(getUserInfoDao().getUserInfo().getEmail(),
                		getUserInfoDao().getUserInfo().getPassword());
                if (info.isSuccess()) {
                    // The stored password is copied onto the login result before saving, so the
                    // saved record keeps it for the next re-login.
                    info.setPassword(getUserInfoDao().getUserInfo().getPassword());
                    getUserInfoDao().saveUserInfo(info);

                    KiteUtils.info("checkUserInfo success:" + info);
                }

            }

        } catch (Exception e) {

            KiteUtils.error("", e);
        }

    }

	/**
	 * Returns how many offline sources were deleted. If an exception occurs partway through, it
	 * returns the count reached so far.
	 */
	public static int clearOfflineReadData(final long days,
			AppContext context, boolean checkNow) {

		int cleared = 0;

		try {

			Map<String, Source> statMap = getOfflineReadStatDAO().gets();

			SourceList offlineReadSourceList = getOfflineReadDAO().gets();

			// Without checkNow, nothing is pruned while fewer than ten offline sources exist.
			if (!checkNow && offlineReadSourceList.size() < 10) {
				return 0;
			}

			long daysMillis = 0;

			// For example, days = 7 gives a cutoff of now minus 604,800,000 ms. With days of zero
			// or less the cutoff stays 0, and needDeleteOffline then marks every source it is
			// asked about.
			if (days > 0) {
				daysMillis = System.currentTimeMillis() - days * 1000L * 3600
						* 24;
			}

			int i = 0;

			// unless forced, the first nine sources are kept
			for (Source source : offlineReadSourceList.gets()) {

				// The counter goes up before the test, so the source at position 10 is the first
				// one checked when checkNow is false.
				i++;

				if (checkNow || i >= 10) {

					// The stats map and offline list are both loaded once before the loop, so
					// deletions during the loop do not change them.
					if (needDeleteOffline(source, statMap, daysMillis)) {

						deleteSource(source, context);
						cleared++;
					}
				}
			}

			KiteUtils.info("clearOfflineReadData " + days + " done");

		} catch (Exception e) {
			KiteUtils.error("", e);
		}

		return cleared;
	}

	/**
	 * Article details are deleted only when the source's article list loads and is non-empty. The
	 * source entry itself is removed from offline storage in every case.
	 */
	private static void deleteSource(Source source, AppContext context) {
		
		KiteUtils.info("start deleteSource:" + source);
		ArticleList articleList = getArticleList(source, context);
		
		if (articleList != null && !articleList.isEmpty()) {
			
			List<Article> articles = articleList.gets();
			
			if (articles != null) {
				KiteUtils.info("article size=" + articles.size());
				for (Article article : articles) {
					getArticleDetailDAO().delete(article.getId(), context);
				}
			}
		
		} else {
			
			KiteUtils.error("null articleList for source:" + source);
		}
		
		getOfflineReadDAO().delete(source.getId());
		
		KiteUtils.info("deleteSource:" + source.getId());
	}

	/**
	 * Builds an offline, background, non-refreshed request that matches the source's type. Hot
	 * sources use getRecArticles with TYPE_HOT. A source that matches no branch gives null, which
	 * deleteSource logs as an error.
	 */
	private static ArticleList getArticleList(Source source,
			AppContext context) {
		ArticleList articleList = null;
		if (source.isTypeTopic()) {
			TopicArticleListCondition condition = new TopicArticleListCondition();
			condition.setSource(source);
			condition.setBackground(true);
			condition.setOffline(true);
			condition.setRefreshed(false);
			// Topic and site requests also carry the source and its id so that the wrapper loads
			// that one source's articles.
			condition.setId(source.getId());

			articleList = getTopicDAO().getArticleList(condition, context);
		} else if (source.isTypeSite()) {
			SiteArticleListCondition condition = new SiteArticleListCondition();
			condition.setSource(source);
			condition.setBackground(true);
			condition.setOffline(true);
			condition.setRefreshed(false);
			condition.setId(source.getId());

			articleList = getSiteDAO().getArticleList(condition, context);
		} else if (source.isTypeHot()) {
            ArticleListCondition condition = new ArticleListCondition();
            condition.setType(ListCondition.TYPE_HOT);
            condition.setBackground(true);
            condition.setOffline(true);
            condition.setRefreshed(false);

            articleList = getArticleDAO().getRecArticles(condition, context);
        } else if (source.isTypeLate()) {

            ArticleListCondition condition = new ArticleListCondition();
            condition.setType(ListCondition.TYPE_LATE);
            condition.setBackground(true);
            condition.setOffline(true);
            condition.setRefreshed(false);

            articleList = getArticleDAO().getLateArticles(condition, context);
        } else if (source.isTypeRec()) {
			ArticleListCondition condition = new ArticleListCondition();
			condition.setType(ListCondition.TYPE_REC);
			condition.setBackground(true);
			condition.setOffline(true);
			condition.setRefreshed(false);

			articleList = getArticleDAO().getRecArticles(condition, context);
		}
		return articleList;
	}

	/**
	 * A cutoff below 1 means "delete regardless of age". Otherwise a source newer than the cutoff
	 * is kept, and an older one is deleted only if statMap has an entry for its id.
	 */
	private static boolean needDeleteOffline(Source source,
			Map<String, Source> statMap, long daysMillis) {
		
		if (daysMillis < 1) {
			return true;
		}
		
		if (source.getTime() > daysMillis) {
			return false;
		}
		
		Source stat = statMap.get(source.getId());
		
		if (stat == null) {
			return false;
		}
		
		return true;
	}

	/**
	 * Clears login-related data from the article, site and topic databases and empties the article
	 * log. These DAOs come only from initDAOInfo, so that must have run first.
	 */
	public static void clearLoginInfos() {
		getDbArticleDAO().clearLoginUserInfos();
		getSiteDAODbImpl().clearLogin();
		getTopicDAODbImpl().clearLogin();
		getArticleLogDAO().clear();
	}
	
}
