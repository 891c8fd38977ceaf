/*
 * Fetches the hot article list for offline download, trying up to three times with a pause between
 * tries; after three failures the last failed list is returned so the caller sees the failure.
 */
package com.teltera.activity.article.download.fetch;

import com.teltera.activity.AppContext;
import com.teltera.activity.article.download.DownloadState;
import com.teltera.activity.article.download.OfflineDownLoadActivity;
import com.teltera.activity.article.download.OfflineDownloadConfig;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

public class HotArticleDownloadStateFetcher extends DownloadStateFetcher {

    public HotArticleDownloadStateFetcher(OfflineDownLoadActivity activity) {
        super(activity);
    }

    @Override
    protected ArticleList fetchArticles(DownloadState downloadState) {
        ArticleListCondition listCondition = new ArticleListCondition();
        listCondition.setType(ListCondition.TYPE_HOT);
        listCondition.setRefreshed(true);
        listCondition.setBackground(true);
        listCondition.setOffline(true);
        // The limit is twice the configured download limit, e.g. a limit of 20 asks for 40
        // articles.
        listCondition.setLimit(OfflineDownloadConfig.getOfflineDownloadConfig().getDownloadLimit() * 2);

        ArticleList list = null;
        for (int i = 0; i < 3; i++) {

            // The hot list is requested through getRecArticles and told apart by the TYPE_HOT
            // condition.
            list = DAOFactory.getArticleDAO().getRecArticles(listCondition, (AppContext) activity.getApplicationContext());

            if (list.isSuccess()) {
                return list;
            }

            KiteUtils.sleep(1500);
        }
        return list;
    }
}
