/*
 * Combines a remote source DAO and a local database DAO behind the SourceDAO interface, and picks
 * between them by whether the user is logged in. Followed state is kept in memory twice: as a set
 * of followed source ids, which marks sources in search and hot lists, and as the user's source
 * list, which is also saved through CacheObjectManager under a key each subclass supplies. follow
 * and unfollow change the in-memory list first and then write the change to the database. When
 * logged in they also send it to the server and delete the database record once the server accepts
 * it. redoUserSources replays records still left in the database after a login. Article lists come
 * from the object cache or the server and are cut to the condition's limit.
 */
package com.teltera.dao.wrapper;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.source.SourceCountList;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SourceDAO;
import com.teltera.dao.db.SourceDAODbImpl;
import com.teltera.util.CacheObjectManager;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基类的DAO封装，基于混合原理进行包装，我的订阅源需要使用该包装来进行封装
 */
public abstract class SourceDAOWrapper implements SourceDAO {
    /**
     * Ids of followed sources, used by isFollowed and getFollowedNum. Readers and writers
     * synchronize on the set itself, and clearCache swaps in a new set.
     */
    protected Set<String> followedSources = new HashSet<String>();
    /**
     * The user's source list held in memory, where null means not loaded yet. followInCache and
     * unfollowInCache reassign it to the value from KiteUtils.cloneTo before they change it, and
     * getMySourceList saves it under getMySourceListKey.
     */
    protected SourceList mySourceList;
    /**
     * The remote DAO. Logged-in reads and writes go to it, and search, unread counts and uncached
     * article lists use it whether or not the user is logged in.
     */
    protected SourceDAO httpDAO;
    /**
     * The local database DAO. For a logged-out user it holds the followed sources themselves. For
     * a logged-in user it holds follow and unfollow records until the server accepts them.
     */
    protected SourceDAODbImpl dbDAO;
    /**
     * Number of logged-in follow or unfollow calls running. redoUserSources does nothing while it
     * is above 0, so a replay cannot start in the middle of one.
     */
    private final AtomicInteger followWorking = new AtomicInteger();

    public SourceDAO getDbDAO() {
        return dbDAO;
    }

    public void setDbDAO(SourceDAODbImpl dbDAO) {
        this.dbDAO = dbDAO;
    }

    public SourceDAO getHttpDAO() {
        return httpDAO;
    }

    public void setHttpDAO(SourceDAO httpDAO) {
        this.httpDAO = httpDAO;
    }

    /**
     * 清除缓存
     */
    @Override
    public void clearCache() {
        // A new set is assigned rather than clearing the old one, so later callers lock and read
        // the new empty set. Setting mySourceList to null makes the next getMySourceList call load
        // the list again.
        followedSources = new HashSet<String>();
        mySourceList = null;
    }

    @Override
    public int getFollowedNum() {
        synchronized (followedSources) {
            return followedSources.size();
        }
    }

    @Override
    public boolean isFollowed(String sourceId) {
        synchronized (followedSources) {
            return followedSources.contains(sourceId);
        }
    }

    @Override
    public SourceCountList checkUnreadNum(SourceList sourceList) {
        return httpDAO.checkUnreadNum(sourceList);
    }

    @Override
    public BaseObject update(SourceList idList, AppContext context) {
        // When logged in, a failed server result is returned as it is and neither cache changes.
        // When logged out, the result of the database call is not checked.
        BaseObject result;
        if (DAOFactory.isLogin()) {
            result = httpDAO.update(idList, context);
            if (!result.isSuccess()) {
                return result;
            }
        } else {
            dbDAO.update(idList, context);
        }
        // Both paths rebuild the caches from idList. clearCache empties the followed ids first, so
        // an id that is missing from idList is no longer reported as followed.
        clearCache();
        mySourceList = (SourceList) KiteUtils.cloneTo(idList);
        setFollowedSources(mySourceList);
        // On success the caller gets a new BaseObject, not the server's result object.
        result = new BaseObject();
        return result;
    }

    protected void postHandleSourceList(SourceList sl) {
    }

    /**
     * 关注以进行处理
     */
    private synchronized boolean followInCache(Source source) {
        // The source is flagged followed first. The method returns false only when mySourceList
        // already contains the source, which makes follow return at once. A null list, meaning not
        // loaded yet, returns true and nothing is added.
        source.setFollowed(true);
        if (mySourceList == null) {
            return true;
        } else if (mySourceList.contains(source)) { //已经存在了
            KiteUtils.info("has followInCache");
            return false;
        } else {
            // The new source is placed at the head of the reassigned list.
            mySourceList = (SourceList) KiteUtils.cloneTo(mySourceList);
            mySourceList.addHead(source);
        }
        KiteUtils.info("source handle followInCache source " + source);
        return true;
    }


    /**
     * Unlike followInCache, this removes without checking membership and returns nothing, so
     * unfollow goes on even for a source that is not in the list. A null list stays null.
     */
    private synchronized void unfollowInCache(Source source) {
        KiteUtils.info("source handle unfollowInCache source " + source.getName());
        if (mySourceList != null) {
            mySourceList = (SourceList) KiteUtils.cloneTo(mySourceList);
            mySourceList.remove(source);
        }
    }

    @Override
    public SourceList search(String key, AppContext context) {
        SourceList sl;
        sl = httpDAO.search(key, context);
        // Followed flags from followedSources are applied only for a logged-out user. Logged-in
        // results are returned as the server sent them.
        if (!DAOFactory.isLogin()) {
            if (sl.isSuccess()) {
                checkedFollowed(sl);
            }
        }
        return sl;
    }

    /**
     * 关注该源
     * <p/>
     * 未关注直接入库
     * 关注的数据存入数据库，并且更新缓存的文件
     */
    @Override
    public LikeResult follow(AppContext context, Source source) {
        // already followed in cache
        if (!followInCache(source)) {
            return new LikeResult();
        }
        // The change is announced before any DAO call. If the server call then fails, the
        // in-memory list still holds the added source.
        notifySourceChanged();
        LikeResult result;
        if (DAOFactory.isLogin()) {
            // While this counter is above 0, redoUserSources does not replay. The database record
            // is written before the server call and is deleted only after the server succeeds, so
            // a failed request leaves it for a later replay.
            followWorking.incrementAndGet();
            dbDAO.follow(context, source);
            result = httpDAO.follow(context, source);
            if (result.isSuccess()) {
                dbDAO.remove(source.getId());
                if (mySourceList != null) {
                    // The updated in-memory list is saved under getMySourceListKey, so
                    // getMySourceList can read it back after mySourceList is set to null.
                    CacheObjectManager.getInstance().updateCachedObjectList(context, getMySourceListKey(), mySourceList);
                }
            }
            // The id is added whether or not the server call succeeded.
            synchronized (followedSources) {
                followedSources.add(source.getId());
            }
            followWorking.decrementAndGet();
        } else {
            synchronized (followedSources) {
                followedSources.add(source.getId());
            }
            // When logged out, the database row is the follow itself, and the database result is
            // returned.
            result = dbDAO.follow(context, source);
        }
        return result;
    }

    protected abstract void notifySourceChanged();

    @Override
    public LikeResult unfollow(AppContext context, Source source) {
        // The in-memory list changes before any DAO call. Unlike follow, there is no early return
        // when the source was not followed.
        unfollowInCache(source);

        source.setFollowed(false);
        notifySourceChanged();

        LikeResult result;
        if (DAOFactory.isLogin()) {
            followWorking.incrementAndGet();
            // The database record is written on a source whose followed flag was just cleared, and
            // it stays until the server succeeds. redoUserSources replays any source not flagged
            // followed as an unfollow.
            dbDAO.unfollow(context, source);

            result = httpDAO.unfollow(context, source);
            if (result.isSuccess()) {
                dbDAO.remove(source.getId());
                if (mySourceList != null) {
                    CacheObjectManager.getInstance().updateCachedObjectList(context, getMySourceListKey(), mySourceList);
                }
            }
            synchronized (followedSources) {
                followedSources.remove(source.getId());
            }
            followWorking.decrementAndGet();
        } else {
            synchronized (followedSources) {
                followedSources.remove(source.getId());
            }
            // When logged out, unfollowing deletes the local row and returns a new LikeResult
            // instead of a database result.
            dbDAO.remove(source.getId());
            result = new LikeResult();
        }
        return result;
    }

    @Override
    public SourceList getUserDefaultList(boolean refresh, AppContext context) {
        SourceList result;
        try {

            // The database is read first. The server is asked only when the database returns no
            // sources, and the server's list is then written into the database as followed.
            result = dbDAO.getUserDefaultList(refresh, context);
            if (result.size() < 1) {
                KiteUtils.info("no db cache request http");
                result = httpDAO.getUserDefaultList(refresh, context);
                //保存到db中
                if (result.isSuccess() && result.size() > 0) {
                    List<Source> list = result.gets();
                    // The loop runs from the last source to the first, so dbDAO.follow receives
                    // the sources in reverse list order.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        Source source = list.get(i);
                        source.setFollowed(true);
                        dbDAO.follow(context, source);
                        synchronized (followedSources) {
                            followedSources.add(source.getId());
                        }
                    }
                }
            }
            // Ids are added again from the final result, which also covers the case where the list
            // came straight from the database.
            if (result.isSuccess() && result.size() > 0) {
                setFollowedSources(result);
            }
            KiteUtils.info("getUserDefaultList size=" + result.size());
        } catch (Exception e) {
            KiteUtils.error("", e);
            result = SourceList.getDefaultErrorList();
        }
        return result;
    }

    /**
     * This only adds ids, and ids already in the set stay there. A caller that needs the set to
     * match a list exactly must call clearCache first, as update does.
     */
    private void setFollowedSources(SourceList result) {
        List<Source> list = result.gets();
        synchronized (followedSources) {
            for (Source source : list) {
                followedSources.add(source.getId());
            }
        }
    }

    @Override
    public SourceList getMySourceList(boolean refresh, AppContext context) {
        SourceList result;
        // When logged in and not refreshing, the lookup order is the in-memory list, then the
        // object cache, then the server. With refresh set to true it goes straight to the server.
        if (DAOFactory.isLogin()) {
            if (mySourceList == null && !refresh) {
                KiteUtils.info("null mySourceList");
                //try context
                SourceList cache = (SourceList) CacheObjectManager.getInstance().getCachedObjectList(context, getMySourceListKey());
                if (cache != null) {
                    mySourceList = cache;
                    setFollowedSources(cache);
                    KiteUtils.info("hit refresh return cache");
                    result = mySourceList;
                    return result;
                }
            }
            if (!refresh && mySourceList != null) {
                KiteUtils.info("no refresh return cache");
                result = mySourceList;
                return result;
            }
            result = getHttpDAO().getMySourceList(refresh, context);
            // A failed server call leaves mySourceList and the followed ids unchanged and returns
            // the failure to the caller.
            if (result.isSuccess()) {
                mySourceList = result;
                CacheObjectManager.getInstance().updateCachedObjectList(context, getMySourceListKey(), mySourceList);
                setFollowedSources(result);
                result = mySourceList;
            } else {
                KiteUtils.info("getMySourceList remote " + result.getErrorTip() + " success:" + result.isSuccess() + " for " + refresh);
            }
        } else {
            // When logged out, the list comes from getUserDefaultList. It is kept in memory only
            // when the call succeeds and the list is not empty, so an empty result is fetched
            // again on the next call.
            if (mySourceList != null && !refresh) {
                KiteUtils.info("getMySourceList cache hit");
                result = mySourceList;
            } else {
                result = getUserDefaultList(refresh, context);
                if (result.isSuccess()) {
                    if (result.size() > 0) {
                        mySourceList = result;
                    }
                }
            }
        }
        return result;
    }

    protected abstract String getMySourceListKey();

    /**
     * This only sets flags to true. A source that is already flagged but is no longer in the set
     * keeps its flag.
     */
    protected void checkedFollowed(List<Source> list) {
        synchronized (followedSources) {
            for (Source source : list) {
                if (followedSources.contains(source.getId())) {
                    source.setFollowed(true);
                }
            }
        }
    }

    /**
     * 对于登录用户设置是否已经关注，未登录用户设置是否已经保存到本地
     */
    protected void checkedFollowed(SourceList list) {
        // An empty list skips taking the lock.
        if (list.size() > 0) {
            checkedFollowed(list.gets());
        }
    }

    /**
     * 关注的数据源的一般处理逻辑
     * <p/>
     * 1. 首先判定是否需要缓存，如果是则返回已经缓存的文章列表；
     * 未刷新，之后的流程直接发送http请求
     * 2. 更新缓存
     * 3. 是否是离线下载文件
     * 4. 直接返回不再缓存
     */
    @Override
    public SourceArticleList getArticleList(ListCondition condition, AppContext context) {
        SourceArticleList result = null;
        // The cache is read only when the condition asks for caching and is not a refresh. A cache
        // miss on a background offline request returns an empty list and makes no server call.
        if (condition.needCache() && !condition.isRefreshed()) {
            String sourceArticleListCacheKey = getSourceArticleListCacheKey(condition.getId(), condition.isOffline());
            result = (SourceArticleList) CacheObjectManager.getInstance().getCachedObjectList(context, sourceArticleListCacheKey);
            if (result == null) {
                KiteUtils.info("not hit cache getArticleList " + sourceArticleListCacheKey);
                if (condition.isBackground() && condition.isOffline()) {
                    result = new SourceArticleList();
                    return result;
                }
            } else {
                KiteUtils.info("hit cache getArticleList " + sourceArticleListCacheKey);
            }
        }
        // A server result is cached only when it is successful and not empty and the condition
        // asks for caching. It is stored under the same key used for the lookup.
        if (result == null) {
            result = httpDAO.getArticleList(condition, context);
            if (result.isSuccess()) {
                if (result.size() > 0 && condition.needCache()) {
                    CacheObjectManager.getInstance().updateCachedObjectList(context, getSourceArticleListCacheKey(condition.getId(), condition.isOffline()), result);
                }
            }
        }
        // Each article whose id is in the late-article cache gets its late flag set, for cached
        // and fresh results alike.
        if(!result.isEmpty()){
            List<Article> gets = result.gets();
            for (Article article : gets) {
                if(ArticleCacheManager.getLateArticleCacheManager().contains(article.getId()))
                article.setLate(true);
            }
        }
        // Offline lists are returned whole with hasNext set to false. Online lists go through
        // returnCachedArticleList to be cut to the limit.
        if (condition.isOffline()) {
            result.setHasNext(false);
        } else {
            result = returnCachedArticleList(result, condition);
        }
        return result;
    }

    protected abstract String getSourceArticleListCacheKey(String id, boolean offline);

    /**
     * 返回limit限定的文章列表数据
     */
    private SourceArticleList returnCachedArticleList(SourceArticleList articleList, ListCondition condition) {
        SourceArticleList result;
        // A source not yet flagged followed takes its flag from followedSources. A source already
        // flagged is left as it is.
        Source source = articleList.getSource();
        if (source != null && !source.isFollowed()) {
            source.setFollowed(isFollowed(source.getId()));
        }
        // Example: a limit of 20 with 50 articles builds a new list holding articles 0 to 19. With
        // 15 articles, the same list object is returned.
        if (condition.getLimit() < articleList.size() && !condition.isOffline()) {
            result = new SourceArticleList(articleList);
            result.setAll(new ArrayList<Article>(articleList.gets().subList(0, condition.getLimit())));
        } else {
            result = articleList;
        }
        return result;
    }

    /**
     * 一旦用户进行了登录操作，此时可能已经进行了数据的修改：
     * <p/>
     * 需要进行恢复
     */
    public void redoUserSources(AppContext context) {
        // The replay runs only when logged in and while no follow or unfollow is in progress. Each
        // source in the database is replayed through follow or unfollow according to its followed
        // flag, and a call that succeeds deletes that record.
        if (DAOFactory.isLogin() && followWorking.get() == 0) {
            SourceList list = dbDAO.getUserDefaultList(false, context);
            if (!list.isEmpty()) {
                List<Source> towLikes = list.gets();
                for (Source source : towLikes) {
                    if (source.isFollowed()) {
                        //and redo
                        follow(context, source);
                    } else {
                        unfollow(context, source);
                    }
                }
            }
        }
    }

    @Override
    public void clear() {
        // Only the database is cleared here. The in-memory caches are reset by clearCache.
        dbDAO.clear();
    }
}
