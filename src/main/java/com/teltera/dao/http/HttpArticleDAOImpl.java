/*
 * Sends article requests to the server and turns each JSON reply into a result object. The
 * requests cover likes (zan), favourites, read and late marks, share and view logging, article
 * lists, search and upgrade info, all through the inherited get and Post helpers. Every call
 * catches any Throwable and returns an object built from the exception and whatever raw text
 * arrived, so callers check success on the returned object instead of catching. List endpoints
 * build a URL from the condition's param string plus an optional pad flag, then share
 * getArticleList. The log methods use the article log DAO to drop a pending view entry once the
 * server answers, or to keep it when the send fails.
 */
package com.teltera.dao.http;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.UpgradeInfo;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.dao.ArticleDAO;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpArticleDAOImpl  extends HttpBaseDAO  implements ArticleDAO {

    @Override
    public int getLateArticleCount(AppContext context) {
        // Always -1, because this class keeps no local late list to count.
        return -1;
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void clearUnLoginUserInfos() {
    }

    @Override
    public boolean isLateInCache(String id) {
        // Always false, because nothing is cached in this class.
        return false;
    }

    @Override
    public BaseObject doZan(Article article, AppContext context) {
        LikeResult likeResult;
        // Stays null if Post throws before returning, so the failure object then carries null
        // text. If only the JSON parse fails, it carries the server's reply.
        String result = null;
        try {
            String url = getRealUrl("/api/articles/do_zan.json");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", article.getId()));
            result = Post(url, params);
            JSONObject jsobj = new JSONObject(result);
            // On success a plain BaseObject is returned, while a failure returns a LikeResult;
            // both fit the BaseObject return type.
            return new BaseObject(jsobj);
        } catch (Throwable e) {
            KiteUtils.warn("doZan " + e.toString());
            likeResult = new LikeResult(e, result);
        }
        return likeResult;

    }

    @Override
    public BaseObject doUnZan(Article article, AppContext context) {
        LikeResult likeResult;
        String result = null;
        try {
            // Same flow as doZan, posting the article id to the cancel endpoint.
            String url = getRealUrl("/api/articles/cancel_zan.json");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", article.getId()));
            result = Post(url, params);
            JSONObject jsobj = new JSONObject(result);
            return new BaseObject(jsobj);
        } catch (Throwable e) {
            KiteUtils.warn("doUnZan " + e.toString());
            likeResult = new LikeResult(e, result);
        }
        return likeResult;
    }

    @Override
    public BaseObject logShare(String id, int type) {
        BaseObject baseObject;
        String result = null;
        try {
            String url = getRealUrl("/api/articles/log_share.json");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", id));
            // The type goes as its decimal string, for example 3 becomes "3".
            params.add(new BasicNameValuePair("type", type + ""));
            result = Post(url, params);
            JSONObject jsobj = new JSONObject(result);
            return new BaseObject(jsobj);
        } catch (Throwable e) {
            KiteUtils.error("", e);
            baseObject = new BaseObject(e, result);
        }
        return baseObject;
    }

    @Override
    public UpgradeInfo getUpgradeInfo(String id)

    {
        UpgradeInfo android_upgrade;
        String result = null;
        try {
            // The id travels in the GET query rather than a form body; the get helper still adds
            // the Authorization header.
            String url = getRealUrl("/api/home/upgrade_info.json?id=" + id);
            result = get(url);
            JSONObject jsobj = new JSONObject(result);
            android_upgrade = new UpgradeInfo(jsobj);
            return android_upgrade;

        } catch (Throwable e) {
            KiteUtils.error("", e);
            android_upgrade = new UpgradeInfo(e, result);

        }
        return android_upgrade;
    }

    @Override
    public ArticleList getMyLikeArticles(ListCondition condition,
            AppContext context) {
        // The param string is appended verbatim after the path. getPadUrl then adds is_pad with
        // '?' or '&', depending on whether a '?' is already present.
        String params = condition.getParamString();
        String url = getRealUrl("/api/articles/my.json");
        url = url + params;
        // When canShowMiddleImage is true, the pad flag is forced regardless of screen size.
        url = getPadUrl(url, KiteUtils.canShowMiddleImage(context), context);
        return getArticleList(url, context);
    }

    @Override
    public LikeResult checkLiked(String id, AppContext context) {
        LikeResult like_result;
        try {
            String url = getRealUrl("/api/articles/check_liked.json?id=" + id);
            String content = get(url);
            JSONObject jsobj = new JSONObject(content);
            like_result = new LikeResult(jsobj);
        } catch (Throwable e) {
            KiteUtils.warn(id + " checkLiked " + e);
            // Failure here returns a default LikeResult with no exception attached, so the error
            // shows only in the log.
            like_result = new LikeResult();
        }
        return like_result;
    }

    @Override
    public BaseObject doUnlikeArticle(Article article, AppContext context) {
        LikeResult likeResult;
        String result = null;
        try {
            String url = getRealUrl("/api/articles/undo_fav.json");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", article.getId()));
            result = Post(url, params);
            JSONObject jsobj = new JSONObject(result);
            // Unlike doZan, a successful reply here is wrapped as a LikeResult.
            return new LikeResult(jsobj);
        } catch (Throwable e) {
            KiteUtils.warn("doLikeArticle " + e.toString());
            likeResult = new LikeResult(e, result);
        }
        return likeResult;

    }

    @Override
    public ArticleList getRecArticles(ListCondition condition, AppContext context) {
        String params = condition.getParamString();
        String url = null;
        // Endpoint choice: rec type is checked first, then newest; any other condition falls
        // through to hot.
        if (condition.isRecType()) {
            url = getRealUrl("/api/articles/rec.json");
        } else if (condition.isNewestType()) {
            url = getRealUrl("/api/articles/newest.json");
        } else {
            url = getRealUrl("/api/articles/hot.json");
        }
        url = url + params;
        url = getPadUrl(url, KiteUtils.canShowMiddleImage(context), context);
        ArticleList articleList = getArticleList(url, context);
        // size() is read even when getArticleList returned a failure list built from an exception.
        KiteUtils.info("get article list "+articleList.size());
        return articleList;
    }

    @Override
    public ArticleList getLateArticles(ListCondition condition,
            AppContext context) {
        String url = getRealUrl("/api/articles/late.json");
        String params = condition.getParamString();
        url = url + params;
        url = getPadUrl(url, KiteUtils.canShowMiddleImage(context), context);
        return getArticleList(url, context);
    }

    /**
     * Shared GET-and-parse for every list endpoint. It never throws and always returns an
     * ArticleList, either parsed or holding the error.
     */
    private ArticleList getArticleList(String url, AppContext context) {
        ArticleList article_list;
        String result = null;
        try {
            result = get(url);
            JSONObject jsobj = new JSONObject(result);
            article_list = new ArticleList(jsobj);
            return article_list;

        } catch (Throwable e) {
            // result is null here when the request itself failed, rather than the parse.
            KiteUtils.warn("getArticleList " + result + e);
            article_list = new ArticleList(e, result);
            return article_list;
        }
    }

    @Override
    public BaseObject doLikeArticle(Article article, AppContext context) {

        // Passes a null catId, so no cat parameter is sent.
        return doLikeArticle(article, null, context);
    }

    @Override
    public BaseObject doLikeArticle(Article article, String catId,
            AppContext context) {
        LikeResult like_result;
        String result = null;
        try {
            String url = getRealUrl("/api/articles/do_fav.json");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", article.getId()));
            // The cat field is added only when a category is given.
            if (catId != null) {
                params.add(new BasicNameValuePair("cat", catId));
            }
            result = Post(url, params);
            JSONObject jsobj = new JSONObject(result);// 生成返回值的json对象
            like_result = new LikeResult(jsobj);
        } catch (Throwable e) {
            KiteUtils.warn("doLikeArticle " + e.toString());
            like_result = new LikeResult(e, result);
        }
        return like_result;
    }

    @Override
    public BaseObject markRead(Article article, AppContext context) {
        String result = null;
        BaseObject baseObject;
        try {
            String url = getRealUrl("/api/articles/mark_read.json");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The read and late marks send the key article_id, whereas the like and favourite
            // endpoints send id.
            params.add(new BasicNameValuePair("article_id", article.getId()));
            result = Post(url, params);
            JSONObject jsobj = new JSONObject(result);// 生成返回值的json对象
            return new BaseObject(jsobj);
        } catch (Throwable e) {
            KiteUtils.warn("markRead " + e.toString());
            baseObject = new BaseObject(e, result);
        }
        return baseObject;
    }

    @Override
    public BaseObject markLate(Article article, AppContext context) {
        BaseObject baseObject;
        String result = null;
        try {
            String url = getRealUrl("/api/articles/mark_late.json");

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("article_id", article.getId()));
            result = Post(url, params);
            JSONObject jsobj = new JSONObject(result);// 生成返回值的json对象
            return new BaseObject(jsobj);
        } catch (Throwable e) {
            KiteUtils.warn("markLate " + e.toString());
            baseObject = new BaseObject(e, result);
        }
        return baseObject;
    }

    @Override
    public ArticleList search(ListCondition condition, AppContext context) {
        String url;
        ArticleList al;
        try {
            // Search builds its own query from lang, pn and a keyword taken from
            // condition.getId(). The keyword is URL-encoded as UTF-8, so "a b" becomes "a+b". No
            // pad flag is added here.
            url = getRealUrl("/api/articles/search.json?lang=" + condition.getLang() +
                    "&pn=" + condition.getPn() + "&kw=" +
                    URLEncoder.encode(condition.getId(), "UTF-8"));
            al = getArticleList(url, context);
            // Sets updatedNum to -3 on whatever list came back, including a failure list from
            // getArticleList.
            al.setUpdatedNum(-3);
        }
        catch (Exception e) {
            KiteUtils.error("", e);
            // Reached when URLEncoder.encode throws, for example on a null keyword, giving an
            // empty ArticleList.
            al = new ArticleList();
        }
        return al;
    }

    @Override
    public BaseObject log(String id, long logTime) {
        String url, result = null;
        BaseObject base;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", id));
        url = getRealUrl("/api/articles/log.json");
        try {
            result = Post(url, params);
            KiteUtils.info("统计 " + result);
            JSONObject jsobj = new JSONObject(result);// 生成返回值的json对象

            // A reply carrying an error field is only logged, and still counts as delivered.
            if (!jsobj.isNull("error")) {
                KiteUtils.info("统计 " + jsobj.getString("error"));
            }
            // The pending entry is removed only after the reply parses as JSON, meaning the server
            // answered.
            DAOFactory.getArticleLogDAO().remove(id);
            base = new BaseObject(jsobj);
        } catch (Throwable e) {
            // keep the entry so it can be sent again later
            DAOFactory.getArticleLogDAO().save(id, logTime);
            base = new BaseObject(e, result);
        }
        return base;
    }

    @Override
    public void log(String id) {
        // Stamps the current time, so a failed send is saved together with when the view happened.
        log(id, System.currentTimeMillis());

    }
}
