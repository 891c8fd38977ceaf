/*
 * Represents a page of articles: it builds Article objects from the response's "articles" array
 * and, on success, records the lang, pn and st values of the response in a new
 * ArticleListCondition. Error pages are made with the code/message constructors or the two static
 * factories.
 */
package com.teltera.core.article;

import android.util.Log;

import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleList extends BaseObjectList<Article> {
    private static final long serialVersionUID = -6098484552098183752L;
    public static int LATE_ARTICLE_THRESHOLD = 200;
    public static int UPDATED_NUM_FILL = -2;

    protected ListCondition condition;

    public static ArticleList getDefaultErrorList() {
        return new ArticleList(ERROR_SHIT,
                Constants.ERROR_MESSAGE_SHIT);
    }

    public static ArticleList getBadNetWorkList() {
        return new ArticleList(ERROR_BAD_NETWORK,
                Constants.ERROR_MESSAGE_BAD_NETWORK);
    }

    /**
     * Copies the reference, so the copy and the source share one condition object. Changing paging
     * on one also changes it on the other.
     */
    public ArticleList(ArticleList articles) {
        super();
        this.condition = articles.condition;
        super.colone0(articles);
    }

    public ArticleList() {

    }

    public ArticleList(Throwable t, String data) {
        super(t, data);
    }

    public ArticleList(int code, String message) {
        super(code, message);
    }

    public ArticleList(JSONObject result) throws Exception {
        super(result);
        // The condition is created only for a successful response. For an error response it stays
        // null, so getCondition can return null.
        if (isSuccess()) {
            condition = new ArticleListCondition();
            if (result.has("lang")) {
                this.condition.setLang(result.getInt("lang"));
            }
            if (result.has("pn")) {
                this.condition.setPn(result.getInt("pn"));
            }
            if (result.has("st")) {
                this.condition.setSt(result.getInt("st"));
            }
        }
    }

    @Override
    protected List<Article> getInitedList(JSONObject result) throws Exception {
        // Throws if "articles" is missing. One article that fails to parse aborts the whole list,
        // unlike a bad image inside an Article, which is only skipped.
        JSONArray arr = result.getJSONArray("articles");
        List<Article> results = new ArrayList<Article>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Article article = new Article(o);
            results.add(article);
        }
        Log.d("getInitedList", "topic articles size=" + results.size());
        return results;
    }

    @Override
    protected List<Article> getInitedList() {
        return new ArrayList<Article>(0);
    }

    public ListCondition getCondition() {
        return condition;
    }

    public void setCondition(ListCondition condition) {
        this.condition = condition;
    }

    @Override
    public String toString() {
        return "ArticleList [hasNext=" + hasNext + ", condition=" + condition
                + ", objects=" + size() + ", code=" + code + ", errorMsg="
                + errorMsg + "]";
    }

}
