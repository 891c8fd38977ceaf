/*
 * Downloads one article for offline reading: its detail, its abstract image and, when image
 * download is on, the images found in its HTML. DownloadStateFetcher runs one task per article on
 * a shared pool. All tasks for one list share the same DownloadState, and each bumps its
 * downloaded or failed counter when it finishes.
 */
package com.teltera.activity.article.download.fetch;

import com.teltera.activity.article.details.ArticleHtmlUtils;
import com.teltera.activity.article.download.DownloadState;
import com.teltera.activity.article.download.OfflineDownLoadActivity;
import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.ImageInfo;
import com.teltera.core.article.Article;
import com.teltera.dao.DAOFactory;
import com.teltera.util.HtmlParser;
import com.teltera.util.KiteUtils;

import java.util.Collection;
import java.util.concurrent.Callable;

public class ArticleDetailDownloadTask implements Callable<Boolean> {

    private final Article article;
    private final String name;
    private final DownloadState downloadState;
    private final OfflineDownLoadActivity activity;

    public ArticleDetailDownloadTask(OfflineDownLoadActivity activity, Article article, DownloadState downloadState) {
        this.article = article;
        this.downloadState = downloadState;
        this.name = downloadState.getSource().getName();
        this.activity = activity;
    }

    /**
     * Checked before each network step, so stopping the manager makes the task return false
     * without further tries.
     */
    private boolean isRunning() {
        return activity.getOfflineDownLoadManager().isRunning();
    }

    @Override
    public Boolean call() throws Exception {
        // Only a success notifies the manager with the source name; a failure is just counted.
        if (download(article)) {
            downloadState.incDownloadedNum();
            activity.getOfflineDownLoadManager().notifyDownloadState(downloadState, name);
            return true;
        } else {
            downloadState.incFailedNum();
            return false;
        }
    }

    /**
     * Up to three tries; a failed detail or any exception moves to the next try, while a stop
     * returns false at once. The result is true once the detail loads, even if images are skipped
     * because image download is off or there is no external storage.
     */
    private boolean download(Article article) {
        for (int i = 0; i < 3; i++) {
            if (!isRunning()) {
                return false;
            }
            try {
                Article detail = DAOFactory.getArticleDetailDAO().getOfflineArticleDetail(article.getId(), activity.getApplicationContext());
                if (!detail.isSuccess()) {
                    continue;
                }
                if (!isRunning()) {
                    return false;
                }
                // The abstract image is fetched whatever the image setting is, as long as external
                // storage exists.
                if (article.hasPic() && KiteImageLoader.getInstance().hasExternalStorage(activity)) {
                    KiteImageLoader.getInstance().loadSync(activity.getApplicationContext(),
                            article.getImg(), ImageType.ARTICLE_ABSTRACT, false);
                }


                if (!activity.getOfflineDownLoadManager().getOfflineDownloadConfig().isDownloadImg()) {
                    return true;
                }
                if (!KiteImageLoader.getInstance().hasExternalStorage(activity)) {
                    return true;
                }
                if (!isRunning()) {
                    return false;
                }
                // Rendering then parsing the HTML fills the detail's image infos read just below.
                String html = ArticleHtmlUtils.getHtml(detail, activity);
                HtmlParser.parse(detail, html);
                Collection<ImageInfo> images = detail.getImageInfos();
                for (ImageInfo imageInfo : images) {
                    if (!isRunning()) {
                        return false;
                    }
                    // Images without a positive width are skipped.
                    if (imageInfo.getWidth() <= 0) {
                        continue;
                    }
                    KiteImageLoader.getInstance().loadSync(activity.getApplicationContext(), imageInfo.getUrl(), ImageType.HTML, false);
                }

                return true;
            } catch (Exception e) {
                KiteUtils.error("", e);
            }
        }
        return false;
    }

}
