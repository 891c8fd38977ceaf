/*
 * Fetches the article list of the one site behind a DownloadState, trying up to three times with a
 * pause after each failure and returning the last failed list when all fail.
 */
package com.teltera.activity.article.download.fetch;

import com.teltera.activity.AppContext;
import com.teltera.activity.article.download.DownloadState;
import com.teltera.activity.article.download.OfflineDownLoadActivity;
import com.teltera.activity.article.download.OfflineDownloadConfig;
import com.teltera.core.article.ArticleList;
import com.teltera.core.site.SiteArticleListCondition;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

public class SiteDownloadStateFetcher extends DownloadStateFetcher {

    public SiteDownloadStateFetcher(OfflineDownLoadActivity activity) {
        super(activity);
    }

    @Override
    protected ArticleList fetchArticles(DownloadState downloadState) {

        SiteArticleListCondition listCondition = new SiteArticleListCondition();
        // The site id comes from the state's source. The limit is the configured download limit
        // itself, not doubled as in the hot and rec fetchers.
        listCondition.setId(downloadState.getSource().getId());
        listCondition.setLimit(OfflineDownloadConfig.getOfflineDownloadConfig().getDownloadLimit());
        // Unlike the hot, late and rec conditions, no background flag is set here.
        listCondition.setRefreshed(true);
        listCondition.setOffline(true);

        ArticleList list = null;
        for (int i = 0; i < 3; i++) {

            list = DAOFactory.getSiteDAO().getArticleList(listCondition, (AppContext) activity.getApplicationContext());

            if (list.isSuccess()) {
                return list;
            }

            KiteUtils.sleep(1500);
        }
        return list;
    }
}
