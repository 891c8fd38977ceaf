/*
 * Loads one article's full detail in the background and renders it into a pager page holder.
 * doInBackground fetches the detail through the detail DAO and turns any failure into an error
 * article. onPostExecute, on the UI thread, either shows the error state or fills the page: it
 * installs a WebView client and copies like, zan, images, content and comment count back onto the
 * list article. It then reveals the page, and later the related-sources and share area, after
 * delays. The static loadTimes counter is shared by every loader, and the static openBrowser
 * helpers route tapped links.
 */
package com.teltera.activity.article.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltera.activity.util.ArticleUrlActivity;
import com.teltera.activity.util.ServiceStateChecker;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.Count;
import com.teltera.core.article.Article;
import com.teltera.core.source.Source;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailLoader extends AsyncTask<String, Void, Article> {
  private final ArticleFlipviewHolder bodyView;
  private final Article article;
  private final BasePagerActivity contentActivity;
  /**
   * Counts successful loads across all loader instances in the process; after the first one, later
   * pages are revealed sooner.
   */
  private static int loadTimes = 0;
  /**
   * Per-instance flag so the activity is told to update position at most once for this page.
   */
  private boolean isScrolled;

  /**
   * An AsyncTask instance can execute only once, so every load builds a new loader and runs it on
   * the executor from KiteUtils.
   */
  public static void loadArticle(BasePagerActivity contentActivity, ArticleFlipviewHolder view, Article article) {
    new ArticleDetailLoader(contentActivity, view, article).executeOnExecutor(KiteUtils.getTaskExecutor());
  }

  public ArticleDetailLoader(BasePagerActivity contentActivity, ArticleFlipviewHolder view, Article article) {
    this.bodyView = view;
    this.article = article;
    this.contentActivity = contentActivity;
  }

  @Override
  protected void onPreExecute() {
    // The progress layout may be absent, so every use of it is null-checked.
    if (bodyView.getProgressEmptyResultLayout() != null) {
      bodyView.getProgressEmptyResultLayout().showLoadingState();
    }
  }

  @Override
  protected Article doInBackground(String... params) {
    Article articleDetail = null;
    try {
      long time = System.currentTimeMillis();
      // The fetch runs off the UI thread and is timed for the log.
      articleDetail = DAOFactory.getArticleDetailDAO().getArticleDetail(this.article.getId(), contentActivity.getApplicationContext());
      long delay = System.currentTimeMillis() - time;
      KiteUtils.info("getArticleDetailDAO time cost:" + delay);
    } catch (Throwable e) {
      KiteUtils.warn("article_request error", e);
      articleDetail = Article.getDefaultErrorList();
    }
    return articleDetail;
  }

  /**
   * A preference chooses between an external ACTION_VIEW with the raw url and the in-app
   * ArticleUrlActivity, which gets a cleaned url plus the source in the "tuicool_url" extra.
   */
  public static void openBrowser(Activity context, String url, String source) {
    if (SharedPreferenceManager.isArticleUrlExtBrowser(context)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(intent);
    } else {
      Intent intent = new Intent(context, ArticleUrlActivity.class);
      String _url = url.replace("utm_source=tuicool", "");
      intent.putExtra("url", _url.charAt(_url.length() - 1) == '?' ? _url.substring(0, _url.length() - 1) : _url);
      intent.putExtra("tuicool_url", source);
      KiteUtils.startActivity(intent, context);
    }
  }

  /**
   * Any exception from parsing or starting the activity, such as no app able to view the url, is
   * logged, and a short toast says the page cannot be browsed.
   */
  public static void openBrowser1(Context context, String url) {
    try {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(intent);
    } catch (Exception e) {
      KiteUtils.error(url, e);
      KiteUtils.showShortToast(context, "无法浏览此网页");
    }
  }

  private void updatePosition() {
    // onPageFinished can fire more than once per page, so the flag keeps notifyUpdatePosition to a
    // single call.
    if (!isScrolled) {
      isScrolled = true;
      contentActivity.notifyUpdatePosition(bodyView);
    }
  }

  private void setWebViewClient(final Article result) {
    this.bodyView.getWebView().setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        openBrowser(contentActivity, url, result.getTuicoolUrl());
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        updatePosition();
        // Images are loaded only when this page's article is the activity's current article, so
        // pages off screen do not load them.
        if (contentActivity.getArticleId().equals(result.getId())) {
          contentActivity.loadImages(bodyView);
        }
      }
    });
    // The default font size depends on whether the article is English.
    this.bodyView.getWebView().getSettings().setDefaultFontSize(KiteUtils.getWebviewDefaultFontSize(result.isEnglish(), contentActivity));
  }

  @Override
  protected void onPostExecute(final Article result) {
    super.onPostExecute(result);
    try {
      // A missing id is filled from the list article so the later id comparisons, such as the one
      // in onPageFinished, work.
      if (result.getId() == null) {
        result.setId(article.getId());
      }
      KiteUtils.info("result topics:" + result.getTopics());
      bodyView.setArticleDetail(result);
      // On failure the spinner is replaced by the error message, the page body is hidden and the
      // service state is checked.
      if (!result.isSuccess()) {
        if (bodyView.getProgressEmptyResultLayout() != null) {
          bodyView.getProgressEmptyResultLayout().showLoadedState();
        }
        if (bodyView.getProgressEmptyResultLayout() != null) {
          bodyView.getProgressEmptyResultLayout().showErrorResult(this.contentActivity, result.getErrorTip());
        }
        bodyView.getView().setVisibility(View.GONE);
        ServiceStateChecker.check(contentActivity);
      } else {
        if (!contentActivity.isFinishLoad()) {
          contentActivity.setFinishLoad(true);
        }
        contentActivity.setObject(result);
        setWebViewClient(result);
        bodyView.updateHtml();

        // The list article takes the fetched like flag; the activity's favourite icons change only
        // when its current article is this one.
        if (article.getLiked() != result.getLiked()) {
          article.setLike(result.isLike());
          if (contentActivity.getArticle() != null && contentActivity.getArticle().getId().equals(article.getId())) {
            contentActivity.updateFavFlags(article.isLike(), false);
          }
        }

        if (article.getZaned() != result.getZaned()) {
          article.setZaned(result.getZaned());
          if (contentActivity.getArticle() != null && contentActivity.getArticle().getId().equals(article.getId())) {
            contentActivity.updateZanFlags(article.isZaned(), false);
          }
        }

        // Images and content are stored on the list article, so it holds the fetched detail as
        // well.
        article.setImageInfos(result.getImageInfoMap());
        article.setContent(result.getContent());

        if (result.getCommentNum() >= 0) {//有效的评论数
          KiteUtils.info("ArticleDetailLoader isValidCommmentNum for " + result.getId());
          article.setCommentNum(result.getCommentNum());
          contentActivity.updateCommentNum(article);
        } else {
          // A negative count is passed on: the count is fetched on its own and posted through the
          // comment-count handler.
          updateCommentNum(result);
        }
        contentActivity.markReaded(article);

        bodyView.articleTime();
        contentActivity.postPageLoad();
        buildSite(result);
        loadTimes++;
        // Example: the first load waits 1000 ms, or 800 ms with article flip on; later loads wait
        // 600 ms, or 400 ms with flip on.
        long delay = 1000L;
        if (loadTimes > 1) {
          delay = 600L;
        }
        if (SharedPreferenceManager.isArticleFlipOn(contentActivity)) {
          delay -= 200;
        }
        KiteUtils.info("delay time = " + delay);
        // The Handler is made on the UI thread in onPostExecute, so the reveal runs on the main
        // looper.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            if (bodyView.getProgressEmptyResultLayout() != null) {
              bodyView.getProgressEmptyResultLayout().showLoadedState();
            }
            bodyView.getView().setVisibility(View.VISIBLE);
          }
        }, delay);
      }
    } catch (Throwable e) {
      this.bodyView.resetRead();
      if (bodyView.getProgressEmptyResultLayout() != null) {
        bodyView.getProgressEmptyResultLayout().showErrorResult(this.contentActivity, "系统出错，请刷新重试！");
      }
      KiteUtils.warn("FlipContent", e);
      MobclickAgent.reportError(contentActivity, "FlipContent" + e.toString());
    }
  }

  /**
   * True only when the activity enables site display and the result has a non-null, valid site.
   */
  private boolean needShowSite(Article result) {
    boolean showSite = false;
    if (contentActivity.isShowSite()) {
      Source site = result.getSite();
      if (site != null && site.isValid()) {
        showSite = true;
      }
    }
    return showSite;
  }

  private void buildSite(Article result) {
    try {
      final boolean flag = needShowSite(result);
      // Example: the base is 1500 ms, or 1800 with a smart bar; 3000 chars of content add 1500 ms,
      // giving 3000; 6000 chars would give 4500, capped at 4000.
      int artileCost = 1500;
      if (KiteUtils.hasSmartBar()) {
        artileCost = 1800;
      }
      int htmlLen = 0;
      if (result.getContent() != null) {
        htmlLen = result.getContent().length();
      }

      if ((htmlLen > 1000)) {
        artileCost += htmlLen / 2;
      }
      if (artileCost > 4000) {
        artileCost = 4000;
      }

      // The site, when shown, comes first, followed by the topics.
      List<Source> sources = new ArrayList<Source>();
      if (flag) {
        sources.add(result.getSite());
      }
      List<Source> topics = result.getTopics();
      if (!topics.isEmpty()) {
        sources.addAll(topics);
      }
      // Both branches reveal the share layout after the same delay; the related section is filled
      // and shown only when there are sources.
      if (sources.size() > 0) {
        bodyView.getRelatedViewHolder().setSources(sources, this.contentActivity);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            bodyView.getRelatedViewHolder().show();
            bodyView.getShareLayout().setVisibility(View.VISIBLE);
          }
        }, artileCost);
      } else {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            bodyView.getShareLayout().setVisibility(View.VISIBLE);
          }
        }, artileCost);
      }
    } catch (Exception e) {
      KiteUtils.error("", e);
    }
  }

  /**
   * The article travels as the message object to the activity's comment-count handler.
   */
  private void postCommentNum(Article article) {
    Message msg = new Message();
    msg.obj = article;
    contentActivity.getCommentNumHandler().sendMessage(msg);
  }

  /**
   * Only a successful count is applied. It is then passed to the comment-count handler as the
   * message object.
   */
  private void updateCommentNum(final Article article) {
    AsyncCallBack asyncCallBack = new AsyncCallBack() {
      @Override
      public Object request() {
        return DAOFactory.getCommentDAO().count(article.getId());
      }

      @Override
      public void callback(Object result) {
        // The callback assumes the request returned a Count.
        Count count = (Count)result;
        if (count.isSuccess()) {
          article.setCommentNum(count.getNum());
          postCommentNum(article);
          KiteUtils.info("updateCommentNum get " + count.getNum());
        }
      }
    };
    AsyncRequestHandler handler = new AsyncRequestHandler(contentActivity.getApplicationContext(), asyncCallBack);
    handler.handle();
  }
}
