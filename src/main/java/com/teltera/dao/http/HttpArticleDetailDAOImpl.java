/*
 * Loads full article detail, preferring the raw JSON stored in the local database and falling back
 * to the server. A successful server reply is written back to the database. Shared cache managers
 * track downloaded, favourite and zan ids, and these are used to correct the like flags on the
 * returned Article. checkContains is a prefetch path that marks ids as downloaded. Offline reads
 * and prefetches pass through RequestRateChecker before any network fetch, and every failure
 * becomes an Article carrying the exception.
 */
package com.teltera.dao.http;

import android.content.Context;

import com.teltera.core.article.Article;
import com.teltera.dao.ArticleDetailDAO;
import com.teltera.dao.db.ArticleDetailDAOBbImpl;
import com.teltera.dao.wrapper.ArticleCacheManager;
import com.teltera.util.KiteUtils;
import com.teltera.util.RequestRateChecker;

import org.json.JSONObject;

public class HttpArticleDetailDAOImpl extends HttpBaseDAO implements ArticleDetailDAO {

    /**
     * Created on first use with the first Context given; later contexts are not used to rebuild
     * it.
     */
    private ArticleDetailDAOBbImpl articleDetailDAOBbImpl = null;
    /**
     * Counts getArticleDetail calls on this instance; it only decides whether the first cached
     * read sleeps.
     */
    private int num = 0;

    private ArticleDetailDAOBbImpl getArticleDetailDAOBbImpl(Context context) {
        if (articleDetailDAOBbImpl == null) {
            articleDetailDAOBbImpl = new ArticleDetailDAOBbImpl(context);
        }
        return articleDetailDAOBbImpl;
    }

    @Override
    public void checkContains(String id, Context context) {

        // Fast path: an id already in the in-memory download set needs neither a database nor a
        // network check.
        if (ArticleCacheManager.getDownloadArticleCacheManager().contains(id)) {
            return;
        }
        if (contains(id, context)) {
            KiteUtils.info("hit article detail " + id);
            ArticleCacheManager.getDownloadArticleCacheManager().add(id);
            return;
        }
        // 如果database里面没有内容，则从网络获取
        RequestRateChecker.getInstance().check();
        // The id is marked downloaded only on success, so a failed fetch is tried again on the
        // next call.
        Article article = getHttpArticle(id, context);
        if (article.isSuccess())
            ArticleCacheManager.getDownloadArticleCacheManager().add(id);
    }

    @Override
    public boolean contains(String id, Context context) {
        return getArticleDetailDAOBbImpl(context).contains(id, context);
    }

    @Override
    public Article getOfflineArticleDetail(String id, Context context) {
        return getArticleDetail(id, true, context);
    }

    @Override
    public Article getArticleDetail(String id, Context context) {
        return getArticleDetail(id, false, context);
    }

    private Article getArticleDetail(String id, boolean isOffline, Context context) {
        Article article;
        try {
            num++;
            long startTime = System.currentTimeMillis();
            ArticleDetailDAOBbImpl articleDetailDAOBbImpl = getArticleDetailDAOBbImpl(context);
            article = articleDetailDAOBbImpl.getArticleDetail(id, context);
            long endTime = System.currentTimeMillis();
            KiteUtils.info("getArticleDetail db time cost:" + (endTime - startTime));
            // 先从本地数据库看下有没有缓存，但并不一定成功
            if (article == null || article.getContent() == null) {
                // 如果database里面没有内容，则从网络获取
                if (isOffline)
                    RequestRateChecker.getInstance().check();
                // Offline reads pass the rate check before going to the network, while online
                // reads fetch directly.
                article = getHttpArticle(id, context);
            } else {
                // The stored content is the raw server JSON saved by getHttpArticle, so parsing it
                // rebuilds the full Article.
                article = parseArticleDetail(article.getContent());
                // Cached copies report a comment count of -1 instead of a value from the stored
                // JSON.
                article.setCommentNum(-1);
                if (!article.isSuccess()) {
                    // 这说明，数据库里面内容有问题，仍旧从网络获取
                    if (isOffline)
                        RequestRateChecker.getInstance().check();
                    article = getHttpArticle(id, context);
                } else {
                    // The like flag on a cached copy comes only from the favourite cache,
                    // overriding the stored JSON. The zan flag is only ever set to true here.
                    if (ArticleCacheManager.getFavArticleCacheManager().contains(id)) {
                        article.setLike(true);
                    } else {
                        article.setLike(false);
                    }

                    if (ArticleCacheManager.getZanArticleCacheManager().contains(id)) {
                        article.setIsZaned(true);
                    }
                    // Only the first call on this instance (num is 1) sleeps 300 ms before
                    // returning a cached article.
                    if (num < 2)
                        Thread.sleep(300);
                    KiteUtils.info("getArticleDetail get cache " + id);
                }
            }
        } catch (Exception e) {
            article = new Article(e, "");
        }
        return article;
    }

    private int getDeviceType(Context context) {
        int deviceType;
        // Device type is 2 for large screens or for big images on Wi-Fi, 1 for big images without
        // Wi-Fi, and 0 otherwise.
        if (KiteUtils.isLargeScreen() || KiteUtils.isMoreLargeScreen())
            deviceType = 2;
        else {
            if (KiteUtils.isLoadBigImage())
                if (KiteUtils.isWifiEnabled(context))
                    deviceType = 2;
                else
                    deviceType = 1;
            else
                deviceType = 0;
        }
        return deviceType;
    }

    private Article getHttpArticle(String id, Context context) {
        Article article;
        String result = null;
        try {
            // need_image_meta=1 and the device type are sent on every detail request, so '&' is
            // always the right separator.
            String url = getRealUrl("/api/articles/" + id + ".json?need_image_meta=1");
            int deviceType = getDeviceType(context);
            url += "&type=" + deviceType;
            result = get(url);
            article = parseArticleDetail(result);

            if (article.isSuccess()) {
                // 只有成功了，才保存下来.
                ArticleDetailDAOBbImpl articleDetailDAOBbImpl = getArticleDetailDAOBbImpl(context);
                // The raw reply is inserted only when no row exists for the id, so an existing
                // stored copy is kept.
                if (!articleDetailDAOBbImpl.contains(article.getId(), context))
                    articleDetailDAOBbImpl.insert(article.getId(), result);

                // 更改收藏状态

                if (article.isLike())
                    ArticleCacheManager.getFavArticleCacheManager().add(id);
                else if (ArticleCacheManager.getFavArticleCacheManager().contains(
                        id)) {
                    // When the server says not liked but the local favourite cache has the id, the
                    // local flag wins. Favourite ids are never removed here.
                    article.setLike(true);
                }

                // The zan cache mirrors the server both ways: add when zaned, remove otherwise.
                if (article.isZaned())
                    ArticleCacheManager.getZanArticleCacheManager().add(id);
                else {
                    ArticleCacheManager.getZanArticleCacheManager().remove(id);
                }
            } else {
                KiteUtils.error(url + " " + article.getErrorMsg());
            }
        } catch (Throwable e) {
            KiteUtils.warn("getHttpArticle " + e);
            article = new Article(e, result);
        }
        return article;
    }

    private Article parseArticleDetail(String result) {
        Article article;
        try {
            JSONObject jsobj = new JSONObject(result);// 生成返回值的json对象
            article = new Article(jsobj);
        } catch (Throwable e) {
            // A parse failure yields an Article holding the exception and the raw text, whose
            // isSuccess the callers test.
            KiteUtils.error("result:" + result);
            article = new Article(e, result);

        }
        return article;
    }

    @Override
    public void clear(boolean full, Context context) {
        try {
            // Errors from the database are logged and swallowed, so clearing never throws.
            getArticleDetailDAOBbImpl(context).clear(full, context);
        } catch (Throwable e) {
            KiteUtils.warn("clear article detail" + e);
        }
    }

    @Override
    public void delete(String id, Context context) {
        try {
            getArticleDetailDAOBbImpl(context).delete(id, context);
        } catch (Throwable e) {
            KiteUtils.warn("clear article detail " + e);
        }
    }

}
