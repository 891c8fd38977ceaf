/*
 * Fetches the latest article list for offline download, trying up to three times with a pause
 * between tries and returning the last failed list when all fail.
 */
package com.teltera.activity.article.download.fetch;

import com.teltera.activity.AppContext;
import com.teltera.activity.article.download.DownloadState;
import com.teltera.activity.article.download.OfflineDownLoadActivity;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

public class LateArticleDownloadStateFetcher extends DownloadStateFetcher {

    public LateArticleDownloadStateFetcher(OfflineDownLoadActivity activity) {
        super(activity);
    }

    @Override
    protected ArticleList fetchArticles(DownloadState downloadState) {
        ArticleListCondition listCondition = new ArticleListCondition();
        listCondition.setType(ListCondition.TYPE_LATE);
        listCondition.setRefreshed(true);
        listCondition.setBackground(true);
        listCondition.setOffline(true);
        // Unlike the other fetchers, the limit is a fixed 200 and is not taken from the download
        // config.
        listCondition.setLimit(200);

        ArticleList list = null;
        for (int i = 0; i < 3; i++) {

            list = DAOFactory.getArticleDAO().getLateArticles(listCondition, (AppContext) activity.getApplicationContext());

            // A successful list ends the loop at once; only failures wait before the next try.
            if (list.isSuccess()) {
                return list;
            }

            KiteUtils.sleep(1500);
        }
        return list;
    }
}
