/*
 * Serves the logged-in user's weekly list, and each weekly's articles, from memory, from
 * CacheObjectManager or from the remote DAO. Cancel and open are passed straight to the remote
 * DAO. A logged-out user gets an empty list and no lookup is made.
 */
package com.teltera.dao.wrapper;

import com.teltera.activity.AppContext;
import com.teltera.core.article.Article;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.WeeklyDAO;
import com.teltera.dao.http.HttpWeeklyDAOImpl;
import com.teltera.util.CacheObjectManager;
import com.teltera.util.KiteUtils;

import java.util.List;

/**
 * 杂志简报的包装类
 */
public class WeeklyDAOWrapper implements WeeklyDAO {

    private HttpWeeklyDAOImpl httpDAO;
    /**
     * The weekly list held in memory. It is set only from a successful, non-empty server result or
     * from the stored cache.
     */
    protected SourceList myWeeklyList;

    public HttpWeeklyDAOImpl getHttpDAO() {
        return httpDAO;
    }

    public void setHttpDAO(HttpWeeklyDAOImpl httpDAO) {
        this.httpDAO = httpDAO;
    }

    @Override
    public SourceList getWeeklyList(boolean refresh, AppContext context) {
        SourceList result;
        if (!DAOFactory.isLogin()) {
            result = new SourceList();
            return result;
        }
        // Without refresh, the memory list is used first, then the stored cache. A refresh, or a
        // miss in both, goes to the server.
        if (!refresh) {
            if (myWeeklyList == null) {
                SourceList cache = (SourceList) CacheObjectManager.getInstance().getCachedObjectList(context, getWeeklyCacheKey());
                if (cache != null) {
                    myWeeklyList = cache;
                    KiteUtils.info("hit refresh return cache");
                    result = myWeeklyList;
                    return result;
                }
            }
            if (myWeeklyList != null) {
                KiteUtils.info("no refresh return cache");
                result = myWeeklyList;
                return result;
            }
        }
        result = getHttpDAO().getWeeklyList(refresh, context);
        // An empty or failed server result is returned but not kept, so the old memory list and
        // cache entry stay in place.
        if (result.isSuccess()) {
            if (result.size() > 0) {
                myWeeklyList = result;
                CacheObjectManager.getInstance().updateCachedObjectList(context, getWeeklyCacheKey(), result);
                result = myWeeklyList;
            }
        }
        return result;
    }

    private String getWeeklyCacheKey() {
        // The key includes the user id, so each user has a separate cached weekly list.
        return "weekly_" + DAOFactory.getUserId();
    }

    private String getWeeklyArticleListCacheKey(String id) {
        return "weelky_articles_" + id;
    }

    @Override
    public SourceArticleList getWeeklyArticleList(String weeklyId, boolean refresh, AppContext context) {
        SourceArticleList result = null;
        String sourceArticleListCacheKey = getWeeklyArticleListCacheKey(weeklyId);
        // A refresh skips the cache read, but the fresh result still replaces the cache entry when
        // it is successful and not empty.
        if (!refresh) {
            result = (SourceArticleList) CacheObjectManager.getInstance().getCachedObjectList(context, sourceArticleListCacheKey);
            if (result == null) {
                KiteUtils.info("not hit cache getWeeklyArticleList " + sourceArticleListCacheKey);
            } else {
                KiteUtils.info("hit cache getWeeklyArticleList " + sourceArticleListCacheKey);
            }
        }
        if (result == null) {
            result = httpDAO.getWeeklyArticleList(weeklyId, refresh, context);
            if (result.isSuccess()) {
                if (result.size() > 0) {
                    CacheObjectManager.getInstance().updateCachedObjectList(context, sourceArticleListCacheKey, result);
                }
            }
        }
        // Articles whose ids are in the late-article cache get their late flag set, whether the
        // list came from the cache or the server.
        if (!result.isEmpty()) {
            List<Article> gets = result.gets();
            for (Article article : gets) {
                if (ArticleCacheManager.getLateArticleCacheManager().contains(article.getId()))
                    article.setLate(true);
            }
        }
        // hasNext is set to false, so callers never ask for a further page of a weekly's articles.
        result.setHasNext(false);
        return result;
    }

    @Override
    public void cancelWeekly() {
        httpDAO.cancelWeekly();
    }

    @Override
    public int openWeekly() {
        return httpDAO.openWeekly();
    }

}
