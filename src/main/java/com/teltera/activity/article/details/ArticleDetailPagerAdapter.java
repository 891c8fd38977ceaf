/*
 * Pager adapter that builds one page per entry of an ArticleList and tracks the live page holders.
 * instantiateItem inflates the article body layout and builds its holder with
 * ArticleBodyViewBuilder, and destroyItem drops it. pageSelected moves the reading state: it ends
 * reading on the previously selected holder, saving deep scroll positions, records the new index,
 * loads that page's images and starts its timer. onPause, updateBg and refreshPage act on the
 * holders that are currently live.
 */
package com.teltera.activity.article.details;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.teltera.activity.R;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ArticleDetailPagerAdapter extends PagerAdapter {
  private ArticleList articleList;
  /**
   * Holds the page holders that the pager has instantiated and not yet destroyed, keyed by pager
   * position. viewHolderSelectedMap holds only the page currently being read.
   */
  private Map<Integer, ArticleFlipviewHolder> viewHolderMap = new ConcurrentHashMap<Integer, ArticleFlipviewHolder>();
  private Map<Integer, ArticleFlipviewHolder> viewHolderSelectedMap = new ConcurrentHashMap<Integer, ArticleFlipviewHolder>();
  private BasePagerActivity activity;
  /**
   * -1 means no page has been selected yet; getArticle then returns null.
   */
  private int currentIndex = -1;

  public ArticleDetailPagerAdapter(BasePagerActivity activity, ArticleList articleList) {
    KiteUtils.info("init ArticleDetailPagerAdapter");
    this.activity = activity;
    this.articleList = articleList;
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
    viewHolderMap.remove(position);
    KiteUtils.info("destroyItem " + position);
  }

  public Article getArticle(int index) {
    if (this.articleList != null) {
      // Out-of-range indexes and a null list both give null rather than an exception.
      if (this.articleList.size() > index && index >= 0) {
        return this.articleList.get(index);
      }
    }

    return null;
  }

  @Override
  public Object instantiateItem(View container, int position) {
    KiteUtils.info("instantiateItem index=" + position);
    View itemView = LayoutInflater.from(this.activity).inflate(R.layout.article_body, null);
    ArticleBodyViewBuilder articleBodyViewBuilder = new ArticleBodyViewBuilder(this.activity);
    ArticleFlipviewHolder holder = articleBodyViewBuilder.build(getArticle(position), itemView);
    // The first holder built into an empty map becomes the selected page, so it is tracked before
    // any pageSelected call.
    if (viewHolderMap.isEmpty()) {
      viewHolderSelectedMap.put(position, holder);
    }
    viewHolderMap.put(position, holder);
    ((ViewPager) container).addView(itemView, 0);
    return itemView;
  }

  /**
   * The holder is null when the pager has not instantiated that position; this is logged and the
   * null is returned to the caller.
   */
  public synchronized ArticleFlipviewHolder pageSelected(int index) {
    KiteUtils.info("pageSelected index=" + index);
    this.currentIndex = index;
    clearViewHolderSelectedMap();
    ArticleFlipviewHolder holder = viewHolderMap.get(index);
    if (holder != null) {
      viewHolderSelectedMap.put(index, holder);
      activity.loadImages(holder);
      holder.checkStartTime();
    } else {
      KiteUtils.error("null holder for index=" + index);
    }

    return holder;
  }

  public void refreshPage(int index) {
    ArticleFlipviewHolder holder = viewHolderMap.get(index);
    if (holder != null) {
      KiteUtils.info("refreshPage index=" + index + " articleid=" + getArticle(index));
      ArticleBodyViewBuilder articleBodyViewBuilder = new ArticleBodyViewBuilder(this.activity);
      articleBodyViewBuilder.loadArticle(holder, getArticle(index));
    }
  }

  /**
   * Ends reading on each selected holder and empties the selection.
   */
  public void clearViewHolderSelectedMap() {
    Collection<ArticleFlipviewHolder> holders = viewHolderSelectedMap.values();
    KiteUtils.info("clearViewHolderSelectedMap size=" + holders.size());
    for (ArticleFlipviewHolder holder : holders) {
      holder.endRead();
      if (holder.getView() != null) {
        int y = holder.getView().getScrollY();
        // Only scroll offsets above 2000 px are stored; at 1500 px the earlier stored value is
        // left as it was.
        if (y > 2000) {
          holder.setLastPosition(y);
        }
      }
      try {
        holder.getWebView();
      } catch (Exception e) {
        KiteUtils.error("", e);
      }
    }
    viewHolderSelectedMap.clear();
  }

  public void onPause() {
    Collection<ArticleFlipviewHolder> holders = viewHolderMap.values();
    KiteUtils.info("onPause webview size=" + holders.size());
    for (ArticleFlipviewHolder holder : holders) {
      // Each WebView is paused in its own try, so one failure does not stop the others.
      try {
        if (holder.getWebView() != null) {
          holder.getWebView().onPause();
        }
      } catch (Exception e) {
        KiteUtils.error("", e);
      }
    }
  }

  @Override
  public int getCount() {
    return this.articleList.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // The page key object is the inflated item view itself.
    return view == object;
  }


  public void end() {
    clearViewHolderSelectedMap();
  }


  public int getCurrentIndex() {
    return currentIndex;
  }

  public void setCurrentIndex(int currentIndex) {
    this.currentIndex = currentIndex;
  }

  public Article getCurrentArticle() {
    return getArticle(this.currentIndex);
  }

  public ArticleFlipviewHolder getCurrentArticleFlipviewHolder() {
    return viewHolderMap.get(currentIndex);
  }

  public void updateBg() {
    // Iterates over a copy of the live holders.
    List<ArticleFlipviewHolder> holders = new ArrayList<ArticleFlipviewHolder>(viewHolderMap.values());
    for (ArticleFlipviewHolder holder : holders) {
      holder.updateBg();
    }
  }

  public String getCurrentArticleId() {
    Article article = getCurrentArticle();
    return article == null ? null : article.getId();
  }
}
