/*
 * Builds the query string for article-list requests from the inherited paging fields, and decides
 * whether a list is cached and under which key.
 */
package com.teltera.core.article;

import com.teltera.core.ListCondition;

public class ArticleListCondition extends ListCondition {

    private static final long serialVersionUID = -4183745552743187938L;

    /**
     * Passing null resets lastId to null and lastTime to 0, so getParamString then leaves out both
     * cursor parameters.
     */
    public void setLastArticle(Article article) {
        if (article == null) {
            setLastId(null);
            setLastTime(0L);
        } else {
            setLastId(article.getId());
            setLastTime(article.getTime());
        }
    }

    @Override
    public String getParamString() {
        // Example: limit 20, pn 2, a type other than late, lastId "x", lastTime 100, and no
        // rec/hot/newest or cache part gives "?size=20&pn=2&last_id=x&last_time=100" once the
        // final "&" is cut.
        int size = limit;
        StringBuilder result = new StringBuilder();
        result.append("?size=" + size + "&");
        // The first page (pn 0) sends no paging or cursor parameters. Late lists send pn but never
        // the last-article cursor.
        if (pn > 0) {
            result.append("pn=" + pn + "&");
            if (type != TYPE_LATE) {
                if (lastId != null) {
                    result.append("last_id=" + lastId + "&");
                }
                if (lastTime > 0) {
                    result.append("last_time=" + lastTime + "&");
                }
            }
        }
        if (isRecType() || isHotType() || isNewestType()) {
            result.append("lang=" + getParamLang() + "&cid=" + cid + "&");
        }
        // The first_id/first_time pair is sent only when caching applies, the list is not late,
        // and a first id is known.
        if (needCache() && type != ListCondition.TYPE_LATE
                && firstId != null) {
            result.append("first_id=" + firstId + "&first_time=" + firstTime
                    + "&");
        }
        // Drop the trailing separator
        return result.length() == 1 ? "" : result.substring(0,
                result.length() - 1);
    }

    @Override
    public boolean hasFirstCondition() {
        // Only hot and recommended lists carry a first-item condition.
        return type == TYPE_HOT || type == TYPE_REC;
    }

    @Override
    public boolean isCachedList() {
        // Only an unfiltered first page with no cid is cached. For example, pn 1 or cid 3 is never
        // cached.
        return !isFiltered && pn < 1 && cid < 1;
    }

    @Override
    public String getCacheKey(String userId) {
        // One key per list type and user. For example, type 3 with user "u1" gives
        // "articlelist_3_u1".
        return "articlelist_" + type + "_" + userId;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
