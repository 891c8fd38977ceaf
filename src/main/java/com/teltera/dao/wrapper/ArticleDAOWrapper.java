/*
 * Combines a local database DAO and an HTTP DAO behind one ArticleDAO, choosing between them by
 * login state and list type. First-page list reads go through a per-type in-memory holder, then a
 * persisted cache keyed by getMyCachedKey, then the network or database, and successful non-empty
 * results are written back to both caches. Like, unlike, read-later and read actions update the
 * flag on the article and the in-process id caches first. When logged in, they then write a local
 * record, call HTTP, and drop the record on success. redoUserArticles replays whatever records
 * remain, guarded by the working and undo flags.
 */
package com.teltera.dao.wrapper;

import com.teltera.activity.AppContext;
import com.teltera.activity.util.holder.MapObjectListHolderImpl;
import com.teltera.activity.util.holder.ObjectListHolder;
import com.teltera.core.BaseObject;
import com.teltera.core.BaseObjectList;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.UpgradeInfo;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.dao.ArticleDAO;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.db.ArticleDAODbImpl;
import com.teltera.util.CacheObjectManager;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Article方法封装, 组合http与db两种实现
 */
public class ArticleDAOWrapper implements ArticleDAO {

    /**
     * True only while a logged-in markRead or markLate is in progress, so redoUserArticles does
     * not replay late records during that time.
     */
    private boolean                   lateWorking;
    /**
     * True only while a logged-in like or unlike is in progress; read by redoUserArticles like
     * lateWorking.
     */
    private boolean                   favWorking;
    /**
     * First-page article lists kept in memory, keyed by list type; offline lists live in the
     * separate holder below so the two never overwrite each other.
     */
    private ObjectListHolder myArticleListHolder        = new MapObjectListHolderImpl();
    private ObjectListHolder myOfflineArticleListHolder = new MapObjectListHolderImpl();
    protected ArticleDAODbImpl        dbDAO;
    protected ArticleDAO              httpDAO;
    /**
     * Starts true so the first redoUserArticles call always queries the database for pending late
     * records; it is cleared only when that query comes back empty.
     */
    private boolean                   hasLateUndo       = true;
    private boolean                   hasFavUndo        = true;

    public ArticleDAOWrapper(ArticleDAODbImpl dbDAO, ArticleDAO httpDAO) {
        this.dbDAO = dbDAO;
        this.httpDAO = httpDAO;
    }

    @Override
    public UpgradeInfo getUpgradeInfo(String versionName) {
        return httpDAO.getUpgradeInfo(versionName);
    }

    /**
     * Marks the article as zaned and records it in the zan cache before the network call, so the
     * UI state does not wait on HTTP.
     */
    @Override
    public BaseObject doZan(Article article, AppContext appContext) {
        article.setIsZaned(true);
        ArticleCacheManager.getZanArticleCacheManager().add(
                article.getId());
        BaseObject baseObject = httpDAO.doZan(article, appContext);
        // 成功时返回null, 失败时返回本地记录的结果
        BaseObject result = null;
        // The HTTP result is dereferenced without a null check. Success returns null and removes
        // any pending local zan record; failure returns whatever the database records instead.
        if (!baseObject.isSuccess()) {
            result = dbDAO.doZan(article, appContext);
        } else {
            dbDAO.removeZan(article.getId());
        }
        return result;

    }

    /**
     * Mirrors doZan: it clears the flag and cache entry first, and returns null on HTTP success or
     * the local result on failure.
     */
    @Override
    public BaseObject doUnZan(Article article, AppContext appContext) {
        article.setIsZaned(false);
        ArticleCacheManager.getZanArticleCacheManager().remove(
                article.getId());
        BaseObject baseObject = httpDAO.doUnZan(article, appContext);
        // 成功时返回null, 失败时返回本地记录的结果
        BaseObject result = null;
        if (!baseObject.isSuccess()) {
            result = dbDAO.doUnZan(article, appContext);
        } else {
            dbDAO.removeZan(article.getId());
        }
        return result;
    }

    /**
     * Only drops the in-memory holders; lists persisted through CacheObjectManager stay and can be
     * reloaded by getFirstPageArticles.
     */
    @Override
    public void clearCache() {
        myArticleListHolder = new MapObjectListHolderImpl();
        myOfflineArticleListHolder = new MapObjectListHolderImpl();
    }

    /**
     * The count comes from the read-later id cache alone, so it reflects only ids added by
     * markLate, getLateArticles or the HTTP responses they processed.
     */
    @Override
    public int getLateArticleCount(AppContext appContext) {
        // 只查询cache的数据
        return ArticleCacheManager.getLateArticleCacheManager().count();
    }

    @Override
    public BaseObject logShare(String articleId, int source) {
        return  httpDAO.logShare(articleId, source);
    }

    private ObjectListHolder getObjectListHolder(boolean isOffline) {
        return isOffline ? myOfflineArticleListHolder
                : myArticleListHolder;
    }

    /**
     * A cache hit returns flag=true without any network call. When not logged in and not cached, a
     * fresh LikeResult with its default flag is returned.
     */
    @Override
    public LikeResult checkLiked(String articleId, AppContext appContext) {
        LikeResult likeResult;
        if (ArticleCacheManager.getFavArticleCacheManager().contains(
                articleId)) {
            likeResult = new LikeResult();
            likeResult.setFlag(true);
            KiteUtils.info("ArticleDAOWrapper checkLiked hasFavArticleInCache for "
                    + articleId);
        } else {
            if (DAOFactory.isLogin()) {
                likeResult = httpDAO.checkLiked(articleId, appContext);
                // Only positive, successful answers are cached, so a later like by the user is
                // still checked on the server.
                if (likeResult.isSuccess() && likeResult.isFlag()) {
                    ArticleCacheManager.getFavArticleCacheManager().add(
                            articleId);
                }
            } else {
                likeResult = new LikeResult();
            }
        }
        return likeResult;
    }

    @Override
    public ArticleList search(ListCondition condition, AppContext appContext) {
        return httpDAO.search(condition, appContext);
    }

    /**
     * Maps the list type to the HTTP method: LIKE and LATE have their own calls, and HOT, REC and
     * NEWEST all share getRecArticles. Any other type throws a RuntimeException, so callers must
     * pass one of these five.
     */
    private ArticleList requestHttpArticleList(ListCondition condition,
            AppContext appContext) {
        ArticleList articleList;
        int type = condition.getType();
        if (type == ListCondition.TYPE_LIKE) {
            articleList = httpDAO.getMyLikeArticles(condition,
                    appContext);
        } else if (type == ListCondition.TYPE_LATE) {
            articleList = httpDAO.getLateArticles(condition,
                    appContext);
        } else if (type == ListCondition.TYPE_HOT
                || type == ListCondition.TYPE_REC
                || type == ListCondition.TYPE_NEWEST) {
            articleList = httpDAO.getRecArticles(condition,
                    appContext);
        } else {
            throw new RuntimeException("请求无效！");
        }
        return articleList;
    }

    /**
     * The database only holds LIKE and LATE lists; any other type is logged and answered with an
     * empty ArticleList rather than an exception.
     */
    private ArticleList requestDbArticleList(ListCondition condition,
            AppContext appContext) {
        ArticleList articleList;
        int type = condition.getType();
        if (type == ListCondition.TYPE_LIKE) {
            articleList = dbDAO.getMyLikeArticles(condition, appContext);
        } else if (type == ListCondition.TYPE_LATE) {
            articleList = dbDAO.getLateArticles(condition, appContext);
        } else {
            KiteUtils.error("requestDbArticleList invalid type=" + type);
            articleList = new ArticleList();
        }
        return articleList;
    }

    @Override
    public void clearUnLoginUserInfos() {
        this.dbDAO.clearUnLoginUserInfos();

    }

    /**
     * Builds the persisted-cache key. Offline lists use "articles_<type>". Online HOT uses
     * "particles_<type>" shared by all users, and every other online type appends the current user
     * id, e.g. "particles_<type>_<userId>".
     */
    private String getMyCachedKey(int type, boolean isOffline) {
        String cachedKey;
        if (isOffline) {
            cachedKey = "articles_" + type;
        } else {
            if (type == ListCondition.TYPE_HOT) {
                cachedKey = "particles_" + type;
            } else if (type == ListCondition.TYPE_NEWEST) {
                cachedKey = "particles_" + type + "_" + DAOFactory.getUserId();
            } else {
                cachedKey = "particles_" + type + "_" + DAOFactory.getUserId();
            }
        }
        return cachedKey;
    }

    /**
     * Marks the list as cached and always stores it in the matching in-memory holder. It persists
     * the list only when logged in, or for HOT/NEWEST, which are the only types guests fetch from
     * HTTP.
     */
    private void putObjectListCache(int type, ArticleList articleList,
            AppContext appContext, boolean isOffline) {
        articleList.setCached(true);
        getObjectListHolder(isOffline).putObjectList(type, articleList);

        if (DAOFactory.isLogin()) {
            String cachedKey = getMyCachedKey(type, isOffline);
            CacheObjectManager.getInstance().updateCachedObjectList(appContext,
                    cachedKey, articleList);
        } else if (type == ListCondition.TYPE_HOT
                || type == ListCondition.TYPE_NEWEST) {
            String cachedKey = getMyCachedKey(type, isOffline);
            CacheObjectManager.getInstance().updateCachedObjectList(appContext,
                    cachedKey, articleList);
        }
    }

    /**
     * A page number of 0 or less means "load from the top" and goes through the caching path.
     * Later pages bypass all caches and go straight to HTTP (logged in, HOT or NEWEST) or the
     * database (guests, other types).
     */
    private ArticleList getArticles(ListCondition condition,
            AppContext appContext) {
        ArticleList articleList;
        int type = condition.getType();
        int pageNumber = condition.getPn();
        if (pageNumber <= 0) {
            // 从头导入
            articleList = getFirstPageArticles(condition, appContext);
        } else {
            if (DAOFactory.isLogin() || type == ListCondition.TYPE_HOT
                    || type == ListCondition.TYPE_NEWEST) {
                articleList = requestHttpArticleList(condition, appContext);
            } else {
                articleList = requestDbArticleList(condition, appContext);
            }
        }
        return articleList;
    }

    /**
     * Trims an online list to the condition's limit without touching the cached list: limit 10
     * with 25 cached returns a new ArticleList holding the first 10. Offline lists, or lists at or
     * under the limit, are returned as they are.
     */
    private ArticleList returnCachedArticleList(ArticleList cachedArticleList,
            ListCondition condition) {
        ArticleList list = cachedArticleList;
        if (condition.getLimit() < cachedArticleList.size()
                && !condition.isOffline()) {
            list = new ArticleList(cachedArticleList);
            list.setAll(new ArrayList(cachedArticleList.gets().subList(0,
                    condition.getLimit())));

        }
        return list;
    }

    private ArticleList getFirstPageArticles(ListCondition condition,
            AppContext appContext) {
        ArticleList articleList = null;
        int type = condition.getType();
        // Filtered requests skip every cache. Only REC/HOT may be filtered; other types get an
        // error list with code -1.
        if (condition.isFiltered()) {
            KiteUtils.info("ArticleDAOWrapper getFirstPageArticles si filtered");
            if (condition.isTypeRecOrHot()) {
                articleList = requestHttpArticleList(condition, appContext);
            } else {
                articleList = new ArticleList(-1, "无效请求！");
            }
        } else {
            ObjectListHolder holder = getObjectListHolder(condition.isOffline());
            articleList = (ArticleList) holder.getObjectList(type);
            boolean checkCachedObjectList = false;
            // The persisted cache is consulted only when memory has nothing and the caller did not
            // ask for a refresh.
            if (articleList == null) {
                checkCachedObjectList = !condition.isRefreshed();
            }
            if (checkCachedObjectList) {
                String cachedKey = getMyCachedKey(type, condition.isOffline());
                articleList = (ArticleList) CacheObjectManager.getInstance()
                        .getCachedObjectList(appContext,
                                cachedKey);

                // A non-empty persisted hit is treated as a full answer. hasNext is forced true
                // and the list is re-put into the holder so the next call hits memory, then it is
                // trimmed and returned without any network request.
                if (articleList != null && articleList.size() > 0) {
                    // 这种情况使用缓存
                    KiteUtils.info("hit cache " + articleList.size() + " for "
                            + cachedKey);
                    articleList.setHasNext(true);
                    putObjectListCache(type, articleList, appContext,
                            condition.isOffline());
                    articleList = returnCachedArticleList(articleList,
                            condition);
                    return articleList;
                } else if (condition.isBackground() && condition.isOffline()) {
                    articleList = new ArticleList();
                    return articleList;
                }
            }
            if (DAOFactory.isLogin() || condition.isTypeRecOrHot()) {
                // The network is hit when memory had nothing or a refresh was requested. Otherwise
                // the in-memory list is reused in the else branch below.
                if (articleList == null || condition.isRefreshed()) {
                    KiteUtils.info("start requestHttpArticleList");
                    ArticleList newArticleList = requestHttpArticleList(
                            condition, appContext);
                    boolean validList = newArticleList.isSuccess();
                    // A failed response is returned as is and nothing is cached, so the previous
                    // in-memory list survives for the next call.
                    if (!validList) {
                        KiteUtils.info("ArticleDAOWrapper getFirstPageArticles type="
                                + condition.getType() + " result emtpy");
                        articleList = newArticleList;
                    } else {
                        // Merging onto the old list happens only for foreground refreshes with a
                        // first condition. Background loads mark updatedNum -1 instead of
                        // reporting a merge count.
                        if (articleList != null && condition.hasFirstCondition()
                                && !condition.isBackground()) {
                            mergeObjectList(newArticleList, articleList,
                                    condition);
                        }
                        if (condition.isBackground()) {
                            newArticleList.setUpdatedNum(-1);
                        }
                        articleList = newArticleList;
                        if (articleList.isSuccess() && articleList.size() > 0) {
                            putObjectListCache(type, articleList, appContext,
                                    condition.isOffline());
                        }
                    }
                } else {
                    KiteUtils.info("ArticleDAOWrapper getFirstPageArticles type="
                            + type
                            + " in cache hit "
                            + condition.isOffline()
                            + " "
                            + getMyCachedKey(type, condition.isOffline()));
                    articleList = returnCachedArticleList(articleList, condition);
                }
            } else {
                // Guests asking for LIKE or LATE read the database on every first-page call. The
                // result is cached when non-empty but is still trimmed by returnCachedArticleList.
                ArticleList newArticleList = requestDbArticleList(condition,
                        appContext);
                if (newArticleList.isSuccess() && newArticleList.size() > 0) {
                    putObjectListCache(type, newArticleList, appContext,
                            condition.isOffline());
                }
                articleList = returnCachedArticleList(newArticleList, condition);
            }
        }
        return articleList;
    }

    /**
     * 把新获取的文章中未出现过且不早于旧列表首篇的文章合并到旧列表前面
     * 
     * @param result
     * @param objectList
     * @param condition
     */
    protected void mergeObjectList(BaseObjectList result,
            BaseObjectList objectList, ListCondition condition) {
        // With no previous data the whole new list counts as a fill, reported through
        // UPDATED_NUM_FILL.
        if (objectList == null || objectList.isEmpty()) {
            // 之前没数据 也算成功了
            result.setUpdatedNum(ArticleList.UPDATED_NUM_FILL);
            return;
        }

        KiteUtils.info("ArticleDAOWrapper mergeObjectList result size="
                + result.size() + " with objectList size=" + objectList.size());
        // Only new articles whose id is unseen and whose time is at or after the old head article
        // are inserted. A head time of 0 or less disables the time check.
        Set<String> idSet = objectList.getIdSet();
        List<Article> existingList = objectList.gets();
        List<Article> newObjectList = result.gets();
        int mergeNum = 0;

        long firstTime = existingList.get(0).getTime();

        // Walking backwards while inserting at index 0 keeps the new articles in their original
        // order. For example, old [A t=100, B t=90] and new [C t=120, A t=100, D t=80] give [C, A,
        // B] with mergeNum 1: D is older than A, and A is already present.
        for (int index = newObjectList.size() - 1; index >= 0; index--) {
            if (!idSet.contains(newObjectList.get(index).getId())) {
                if ((firstTime <= 0 || newObjectList.get(index).getTime() >= firstTime)) {
                    existingList.add(0, newObjectList.get(index));
                    mergeNum++;
                }
            }
        }
        // After inserting, the list is cut to the limit, e.g. [C, A, B] with limit 2 becomes [C,
        // A].
        if (existingList.size() > condition.getLimit()) {
            // 返回前几个
            existingList = new ArrayList(existingList.subList(0,
                    condition.getLimit()));
        }
        // The merged list replaces the contents of result, which is then what the caller returns.
        result.setAll(existingList);
        result.setUpdatedNum(mergeNum);
        result.setHasNext(true);
    }

    /**
     * Forces the LIKE type onto the caller's condition. Every returned article is added to the
     * favourite cache, and articles already in the read-later cache get their late flag set.
     */
    @Override
    public ArticleList getMyLikeArticles(ListCondition condition,
            AppContext appContext) {
        condition.setType(ListCondition.TYPE_LIKE);
        ArticleList articleList = getArticles(condition, appContext);
        if (!articleList.isEmpty()) {
            List<Article> list = articleList.gets();
            for (Article article : list) {
                ArticleCacheManager.getFavArticleCacheManager().add(
                        article.getId());
                if (ArticleCacheManager.getLateArticleCacheManager()
                        .contains(article.getId())) {
                    article.setLate(true);
                }
            }
        }
        return articleList;
    }

    @Override
    public ArticleList getLateArticles(ListCondition condition,
            AppContext appContext) {
        // Mutates the caller's condition to type LATE and to the LATE_ARTICLE_THRESHOLD limit, so
        // the read-later list is always fetched as one capped page.
        condition.setType(ListCondition.TYPE_LATE);
        condition.setLimit(ArticleList.LATE_ARTICLE_THRESHOLD);
        KiteUtils.info("call getLateArticles");
        ArticleList articleList = getArticles(condition, appContext);
        // hasNext is forced false even when a persisted hit set it true, so the read-later list
        // never pages.
        articleList.setHasNext(false);
        if (!articleList.isEmpty()) {
            List<Article> list = articleList.gets();
            for (Article article : list) {
                // 只管更新cache就好了
                ArticleCacheManager.getLateArticleCacheManager().add(
                        article.getId());
            }
        }
        return articleList;
    }

    @Override
    public ArticleList getRecArticles(ListCondition condition,
            AppContext appContext) {
        // Used for HOT, REC and NEWEST; the type already set on the condition picks the source.
        KiteUtils.info("start getArticles for " + condition.getParamString()
                + " with refresh=" + condition.isRefreshed());
        ArticleList articleList = getArticles(condition, appContext);
        if (articleList.size() > 0) {
            List<Article> list = articleList.gets();
            for (Article article : list) {
                if (ArticleCacheManager.getLateArticleCacheManager().contains(
                        article.getId())) {
                        article.setLate(true);
                }
            }
        }
        // Offline lists are a single stored page, so paging is switched off.
        if (condition.isOffline()) {
            articleList.setHasNext(false);
        }
        return articleList;
    }

    @Override
    public BaseObject doLikeArticle(Article article, AppContext appContext) {
        // Uses the tuikan id carried by the article itself.
        return doLikeArticle(article, article.getTuikanId(), appContext);
    }

    @Override
    public BaseObject doLikeArticle(Article likeArticle, String tuikanId,
            AppContext appContext) {
        // The like flag and favourite cache change before any I/O, regardless of the outcome.
        likeArticle.setLike(true);
        ArticleCacheManager.getFavArticleCacheManager().add(
                likeArticle.getId());
        BaseObject baseObject;
        if (DAOFactory.isLogin()) {
            favWorking = true;
            // The local record is written before HTTP. If the call fails it stays in the database
            // with hasFavUndo set, so redoUserArticles can replay it later.
            dbDAO.doLikeArticle(likeArticle, tuikanId, appContext);

            baseObject = httpDAO
                    .doLikeArticle(likeArticle, tuikanId, appContext);
            // On success the pending record is dropped and the persisted online LIKE list is
            // deleted, forcing the next like-list load to refetch.
            if (baseObject.isSuccess()) {
                dbDAO.removeFav(likeArticle.getId());
                CacheObjectManager.getInstance().removeCachedObjectList(
                        appContext,
                        getMyCachedKey(ListCondition.TYPE_LIKE, false));
            } else {
                // 错误
                hasFavUndo = true;

            }
            favWorking = false;
            DataUpdateNotifyHandler.setDirtyTuikanList(true);
        } else {
            // Guests keep favourites only in the local database.
            baseObject = dbDAO.doLikeArticle(likeArticle, appContext);
            KiteUtils.info("ArticleDAOWrapper doLikeArticle setUpdateLateArticles true");
        }

        return baseObject;
    }

    @Override
    public BaseObject doUnlikeArticle(Article article, AppContext appContext) {
        BaseObject baseObject;
        article.setLike(false);
        ArticleCacheManager.getFavArticleCacheManager().remove(
                article.getId());
        if (DAOFactory.isLogin()) {
            favWorking = true;
            // 本地也要undofav 用于数据同步至服务端
            dbDAO.doUnlikeArticle(article, appContext);
            baseObject = httpDAO.doUnlikeArticle(article, appContext);
            if (baseObject.isSuccess()) {
                dbDAO.removeFav(article.getId());
                CacheObjectManager.getInstance().removeCachedObjectList(
                        appContext,
                        getMyCachedKey(ListCondition.TYPE_LIKE, false));
                // Only a confirmed unlike is published, so listeners never drop an article the
                // server still lists.
                DataUpdateNotifyHandler.setUnfavArticleId(article.getId());
            } else {
                // 错误
                hasFavUndo = true;
            }
            DataUpdateNotifyHandler.setDirtyTuikanList(true);
            favWorking = false;

        } else {
            // For guests, removing the stored favourite is the whole unlike.
            baseObject = dbDAO.removeFav(article.getId());
        }

        return baseObject;
    }

    /**
     * Clears the late flag and id cache entry, and drops the in-memory LATE list so the next
     * read-later load rebuilds it.
     */
    @Override
    public BaseObject markRead(Article article, AppContext appContext) {
        BaseObject baseObject;
        // set late to false
        article.setLate(false);
        myArticleListHolder.remove(ListCondition.TYPE_LATE);
        ArticleCacheManager.getLateArticleCacheManager().remove(
                article.getId());

        DataUpdateNotifyHandler.setReadedArticleId(article.getId());
        DataUpdateNotifyHandler.setUpdateLate(true);
        if (DAOFactory.isLogin()) {
            lateWorking = true;
            // When logged in, the local record is written first and kept only if HTTP fails. The
            // persisted online LATE list is deleted whether or not the call succeeds.
            dbDAO.markRead(article, appContext);

            baseObject = httpDAO.markRead(article, appContext);
            if (baseObject.isSuccess()) {
                dbDAO.removeLate(article.getId());
            } else {
                // 错误
                hasLateUndo = true;
            }
            CacheObjectManager.getInstance().removeCachedObjectList(appContext,
                    getMyCachedKey(ListCondition.TYPE_LATE, false));

            lateWorking = false;
        } else {
            baseObject = dbDAO.removeLate(article.getId());
        }
        return baseObject;
    }

    /**
     * Same sequence as markRead but adding the id to the read-later cache. It also publishes a
     * null read article id, so no article is reported as read.
     */
    @Override
    public BaseObject markLate(Article article, AppContext appContext) {
        BaseObject baseObject;
        // set late to true

        article.setLate(true);
        ArticleCacheManager.getLateArticleCacheManager().add(
                article.getId());
        myArticleListHolder.remove(ListCondition.TYPE_LATE);

        DataUpdateNotifyHandler.setUpdateLate(true);
        DataUpdateNotifyHandler.setReadedArticleId(null);
        if (DAOFactory.isLogin()) {
            lateWorking = true;
            dbDAO.markLate(article, appContext);
            baseObject = httpDAO.markLate(article, appContext);
            if (baseObject.isSuccess()) {
                dbDAO.removeLate(article.getId());
            } else {
                // 错误
                hasLateUndo = true;
            }
            CacheObjectManager.getInstance().removeCachedObjectList(appContext,
                    getMyCachedKey(ListCondition.TYPE_LATE, false));
            lateWorking = false;
        } else {
            baseObject = dbDAO.markLate(article, appContext);
        }
        return baseObject;
    }

    /**
     * Replays local records left by failed logged-in late/read and like/unlike calls through the
     * public methods, which write, send and remove the record again. Each half is skipped while
     * its working flag is set, and an empty database result clears its undo flag so later calls
     * skip the query.
     */
    public void redoUserArticles(AppContext appContext) {
        ArticleListCondition articleListCondition = new ArticleListCondition();

        if (!lateWorking && hasLateUndo) {
            ArticleList lateList = dbDAO.getLateArticles(
                    articleListCondition, appContext);
            KiteUtils.info("getLateArticles size=" + lateList.size());
            if (!lateList.isEmpty()) {
                List<Article> list = lateList.gets();
                for (Article article : list) {
                    if (article.isLike()) {
                        markLate(article, appContext);
                    } else {
                        markRead(article, appContext);
                    }
                }
            } else {
                hasLateUndo = false;
            }

        }

        if (!favWorking && hasFavUndo) {
            ArticleList li = dbDAO.getMyLikeArticles(articleListCondition,
                    appContext);
            KiteUtils.info("getMyLikeArticles size=" + li.size());
            if (!li.isEmpty()) {
                List<Article> list = li.gets();
                for (Article article : list) {
                    if (article.isLike()) {
                        doLikeArticle(article, appContext);
                    } else {
                        doUnlikeArticle(article, appContext);
                    }

                }
            } else {
                hasFavUndo = false;
            }

        }

    }

    @Override
    public boolean isLateInCache(String articleId) {
        return ArticleCacheManager.getLateArticleCacheManager()
                .contains(articleId);
    }

    @Override
    public BaseObject log(String id, long accessTime) {
        return httpDAO.log(id, accessTime);

    }

    /**
     * Logged-in access is logged straight to HTTP; guest access is stored in the database instead.
     */
    @Override
    public void log(String id) {
        if (DAOFactory.isLogin()) {
            httpDAO.log(id);
        } else {
            // 放在数据库里面
            dbDAO.log(id);
        }
    }
}
