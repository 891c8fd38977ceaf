/*
 * Runs the offline download of one DownloadState. A subclass supplies fetchArticles, and download
 * then fetches each listed article through ArticleDetailDownloadTask on a three-thread pool before
 * reporting the state to the download manager.
 */
package com.teltera.activity.article.download.fetch;

import android.util.Log;

import com.teltera.activity.article.download.DownloadState;
import com.teltera.activity.article.download.OfflineDownLoadActivity;
import com.teltera.activity.util.holder.ObjectListHolderFactory;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.dao.DAOFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DownloadStateFetcher {

    protected OfflineDownLoadActivity activity;

    public DownloadStateFetcher(OfflineDownLoadActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns false when the list fails (status FAILED), true for an empty list (status DONE), and
     * otherwise what doneDownloadState returns. The total is set before the success check.
     */
    public boolean download(DownloadState downloadState) {
        downloadState.setStatus(DownloadState.STATUS_RUNNING);
        ArticleList list = fetchArticles(downloadState);
        downloadState.setTotal(list.size());
        if (!list.isSuccess()) {
            downloadState.setStatus(DownloadState.STATUS_FAILED);
            return false;
        } else if (list.size() < 1) {
            downloadState.setStatus(DownloadState.STATUS_DONE);
        } else {
            downloadState.setTotal(list.size());
            // The list is kept in the article list holder under TYPE_HOT, whichever subclass
            // fetched it.
            ObjectListHolderFactory.getArticleListHolder().putObjectList(ListCondition.TYPE_HOT, list);

            ExecutorService executorService = Executors.newFixedThreadPool(3);
            List<ArticleDetailDownloadTask> tasks = new ArrayList<ArticleDetailDownloadTask>(list.gets().size());
            List<Article> articles = list.gets();
            for (Article article : articles) {
                tasks.add(new ArticleDetailDownloadTask(activity, article, downloadState));
            }
            try {
                // invokeAll blocks until every task is done; task exceptions stay in the returned
                // futures, so only an interruption reaches the catch.
                executorService.invokeAll(tasks);
            } catch (Exception e) {
                Log.d("executorService", "executorService:" + e.getMessage());
            }
            executorService.shutdown();
            // Copies the source image from a list that carries its own source.
            if (list instanceof SourceArticleList) {
                SourceArticleList articleList = (SourceArticleList) list;
                Source source = articleList.getSource();
                if (source != null && source.getImage() != null) {
                    downloadState.getSource().setImage(source.getImage());
                }
            }
            // list.get(0) is safe here because this branch needs at least one article. Its time,
            // when positive, is stored on the source before the source is saved for offline
            // reading.
            if (downloadState.isDone()) {
                Source source = downloadState.getSource();
                if (list.get(0).getTime() > 0) {
                    source.setTime(list.get(0).getTime());
                }
                DAOFactory.getOfflineReadDAO().save(source);
            }
            return activity.getOfflineDownLoadManager().doneDownloadState(downloadState);
        }
        return true;
    }

    protected abstract ArticleList fetchArticles(DownloadState downloadState);

}
