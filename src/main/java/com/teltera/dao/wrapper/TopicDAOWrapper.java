/*
 * Uses the source wrapper for topics. Followed topics are cached under a key for each user, and a
 * topic's article lists are cached under separate keys for offline and online use. Topic-only
 * calls, such as recommended and hot topics, read markers and unread counts, go to the remote DAO.
 * Before articles are loaded, a reading language stored for the topic is applied to the condition.
 * After a successful load that is not empty, the condition's language is stored for that topic.
 * For a logged-out user, hot topic lists are marked against the ids followed locally.
 */
package com.teltera.dao.wrapper;

import com.teltera.activity.AppContext;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicListCategory;
import com.teltera.core.topic.TopicListCategoryList;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SourceDAO;
import com.teltera.dao.TopicDAO;
import com.teltera.dao.db.SourceDAODbImpl;
import com.teltera.util.DataUpdateNotifyHandler;

import java.util.List;

/**
 * Topic作为一个特殊的订阅源
 */
public class TopicDAOWrapper extends SourceDAOWrapper implements TopicDAO {


    /**
     * topicDAO must also implement TopicDAO, because getHttpTopicDAO casts it.
     */
    public TopicDAOWrapper(SourceDAODbImpl dbDAO, SourceDAO topicDAO) {
        this.dbDAO = dbDAO;
        this.httpDAO = topicDAO;
    }

    private TopicDAO getHttpTopicDAO() {
        return (TopicDAO) httpDAO;
    }

    @Override
    protected String getMySourceListKey() {
        // The key includes the current user id, so each user's topic list is cached apart from the
        // others.
        return "my_topic_" + DAOFactory.getUserId();
    }


    /**
     * 获取推荐的topic的列表
     */
    @Override
    public SourceList getRecTopics(AppContext context) {
        return getHttpTopicDAO().getRecTopics(context);
    }

    @Override
    public long getLastTime(String id) {
        return httpDAO.getLastTime(id);
    }

    @Override
    public SourceList getHotTopics(int type, AppContext context) {
        SourceList sl = getHttpTopicDAO().getHotTopics(type, context);
        if (sl.isSuccess()) {
            // Logged-in results are returned unmarked. Only logged-out results get followed flags
            // from the local set.
            if (!DAOFactory.isLogin()) {
                checkedFollowed(sl);
            }
        }
        return sl;
    }

    @Override
    public TopicListCategoryList getAllHotTopics(AppContext context) {
        TopicListCategoryList list = getHttpTopicDAO().getAllHotTopics(context);
        if (list.isSuccess()) {
            if (!DAOFactory.isLogin()) {
                List<TopicListCategory> listCategories = list.gets();
                // Each category's topic list is marked in place, so the returned object carries
                // the flags.
                for (TopicListCategory listCategory : listCategories) {
                    List<Source> sl = listCategory.getTopics();
                    checkedFollowed(sl);
                }
                return list;
            }
        }
        return list;
    }


    @Override
    protected void notifySourceChanged() {
        // Sets a flag in DataUpdateNotifyHandler saying the followed topics have changed.
        DataUpdateNotifyHandler.setUpdateMyTopics(true);
    }

    @Override
    protected String getSourceArticleListCacheKey(String id, boolean offline) {
        // Example: id 42 gives topic_articlelist_42 when offline and topic_alist_42 otherwise, so
        // the two lists of one topic never share a cache entry.
        return offline ? "topic_articlelist_" + id : "topic_alist_" + id;
    }

    @Override
    public SourceArticleList getArticleList(ListCondition condition, AppContext context) {
        // A negative stored language means none is set, and the condition is left as it was.
        int lang = DAOFactory.getReadingLangDAO().getLang(condition.getId());
        if(lang >=0){
            condition.setOlang(lang);
        }
        SourceArticleList result = super.getArticleList(condition, context);

        handleFilteredArticleListResult(condition, result);

        return result;
    }

    private void handleFilteredArticleListResult(ListCondition condition, SourceArticleList result) {
        if (result.isSuccess()) {
            if (!result.isEmpty()) {
                // The language is stored only after a successful load that is not empty, so a
                // language that returns no articles is never stored for the topic.
                if (condition.getLang() >= 0) {
                    DAOFactory.getReadingLangDAO().setLang(condition.getId(), condition.getLang());
                }
            }
        }
    }

    @Override
    public int getUnreadNum(String topicId) {
        return httpDAO.getUnreadNum(topicId);
    }

    @Override
    public void markRead(String id, long time) {
        httpDAO.markRead(id, time);
    }

    @Override
    public void markAllRead() {
        httpDAO.markAllRead();
    }

}
