/*
 * Holds the views and state of one article page and applies theme, font, favorite and like changes
 * to them. Setters are called first to wire the page's views. updateBg then reads colors from
 * ArticleDetailThemeUtils, reloads the HTML into the WebView and calls resetHeadLayout to restyle
 * the buttons and the title block. Scroll offsets live in a static cache keyed by article id and
 * shared by all holders, so the id must be set before setLastPosition or updatePosition.
 * Reading-time logging goes through one ArticleLogInfoHanlder per holder.
 */
package com.teltera.activity.article.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.teltera.activity.R;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.article.Article;
import com.teltera.util.ConfigUtils;
import com.teltera.util.HtmlParser;
import com.teltera.util.KiteUtils;
import com.teltera.util.LRUCache;

public class ArticleFlipviewHolder {
		/**
		 * The page's scrolling body (R.id.article_body) and the page root.
		 */
		private View view;

		/**
		 * Page root; updateBg paints it with the same background color as the body and the
		 * WebView.
		 */
		private View mainView;

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public void setMainView(View mainView) {
			this.mainView = mainView;
		}

		/**
		 * Related-channels block; resetHeadLayout calls requestLayout on it, so it has to be set
		 * before any theme update.
		 */
		private RleatedChannelsViewHolder relatedViewHolder;


		private View shareLayout;


		public RleatedChannelsViewHolder getRelatedViewHolder() {
			return relatedViewHolder;
		}

		public void setRelatedViewHolder(
				RleatedChannelsViewHolder relatedViewHolder) {
			this.relatedViewHolder = relatedViewHolder;
		}

		public View getShareLayout() {
			return shareLayout;
		}



		/**
		 * On small devices this replaces the row's margins with 15dp on both sides and 12dp below;
		 * if the layout params are not LinearLayout params, they are left as they are.
		 */
		public void setShareLayout(View shareLayout) {
			this.shareLayout = shareLayout;
			if (KiteUtils.isSmallDevice(shareLayout.getContext())) {
				ViewGroup.LayoutParams lp = shareLayout.getLayoutParams();
				if (lp instanceof LinearLayout.LayoutParams) {					
					LinearLayout.LayoutParams llp = (android.widget.LinearLayout.LayoutParams) lp;
					llp.setMargins(KiteUtils.dip2px(shareLayout.getContext(), 15), 0, KiteUtils.dip2px(shareLayout.getContext(), 15), KiteUtils.dip2px(shareLayout.getContext(), 12));
					shareLayout.setLayoutParams(lp);
				}
			}
		}

		public ImageView getBtnShareWeibo() {
			return btnShareWeibo;
		}

		public void setBtnShareWeibo(RoundedImageView btnShareWeibo) {
			this.btnShareWeibo = btnShareWeibo;
		}

		public ImageView getBtnShareWeixin() {
			return btnShareWeixin;
		}

		public void setBtnShareWeixin(RoundedImageView btnShareWeixin) {
			this.btnShareWeixin = btnShareWeixin;
		}

		public ImageView getBtnLike() {
			return btnLike;
		}

		public void setBtnLike(RoundedImageView btnLike) {
			this.btnLike = btnLike;
		}

		public ImageView getBtnZan() {
			return btnZan;
		}

		public void setBtnZan(RoundedImageView btnZan) {
			this.btnZan = btnZan;
		}

		public Article getArticleDetail() {
			return articleDetail;
		}

		public void setArticleDetail(Article articleDetail) {
			this.articleDetail = articleDetail;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		private String id;

		private Article articleDetail;

		private RoundedImageView btnShareWeibo;

		private RoundedImageView btnShareWeixin;

		private RoundedImageView btnLike;

		private RoundedImageView btnZan;

		/**
		 * Each holder has its own logger, so reading times of different pages are tracked
		 * separately.
		 */
		private  ArticleLogInfoHanlder articleLogInfoHanlder = new ArticleLogInfoHanlder();


		public ProgressEmptyResultLayout getProgressEmptyResultLayout() {
			return progressEmptyResultLayout;
		}

		public void setProgressEmptyResultLayout(
				ProgressEmptyResultLayout progressEmptyResultLayout) {
			this.progressEmptyResultLayout = progressEmptyResultLayout;
		}

		private ProgressEmptyResultLayout progressEmptyResultLayout;

		public View getTopSep() {
			return topSep;
		}

		public void setTopSep(View topSep) {
			this.topSep = topSep;
		}

		public View getTitleLayout() {
			return titleLayout;
		}

		public void setTitleLayout(View titleLayout) {
			this.titleLayout = titleLayout;
		}

		public WebView getWebView() {
			return webView;
		}

		public void setWebView(WebView webView) {
			this.webView = webView;
		}

		public TextView getFeedTitle() {
			return feedTitle;
		}

		public void setFeedTitle(TextView feedTitle) {
			this.feedTitle = feedTitle;
		}

		public int getFeedTitleFontSize() {
			return 0;
		}

		public TextView getPubTime() {
			return pubTime;
		}

		public void setPubTime(TextView pubTime) {
			this.pubTime = pubTime;
		}

		public TextView getTitle() {
			return title;
		}

		public void setTitle(TextView title) {
			this.title = title;
		}

		private View topSep;

		private View titleLayout;

		private WebView webView;

		private TextView feedTitle;

		private TextView pubTime;

		private TextView title;

		/**
		 * Swaps the favorite icon and shows a confirmation toast only when a Context is passed, so
		 * callers can restore state silently with null.
		 */
		public void updateFavState(boolean fav, Context con) {
			
			int resid = R.drawable.article_detail_fav_un;
			if (fav) {
				resid = R.drawable.article_detail_fav_on;
			} 
			this.btnLike.setImageResource(resid);
			if (con != null) {
				if (fav) {
					KiteUtils.showShortToast(con, "已收藏");
				} else {
					KiteUtils.showShortToast(con, "已取消收藏");
				}
			} 
		}

		/**
		 * Follows the same pattern as updateFavState for the like button; a null Context updates
		 * the icon without a toast.
		 */
		public void updateZanState(boolean fav, Context con) {
			int resid = R.drawable.article_detail_like;
			if (fav) {
				resid = R.drawable.article_detail_like_on;
			}
			this.btnZan.setImageResource(resid);
			if (con != null) {
				if (fav) {
					KiteUtils.showShortToast(con, "已赞过");
				} else {
					KiteUtils.showShortToast(con, "已取消赞");
				}
			} 
		}
 

		
		/**
		 * Nothing is loaded while the article has no content; otherwise the generated HTML passes
		 * through HtmlParser and is loaded as UTF-8 text/html with no base URL.
		 */
		public void updateHtml() {
			if (this.articleDetail.getContent() != null) {	
				String html = ArticleHtmlUtils
						.getHtml(getArticleDetail(), getWebView().getContext());
				html = HtmlParser.parse(articleDetail, html);
				getWebView().loadDataWithBaseURL(null, html,
						"text/html", "UTF-8", null);
			}
		}

	
		 
		/**
		 * Sets the WebView default font size, then resets the body's bottom margin to 0px through
		 * JavaScript. It then relayouts and returns to the top before resizing the native views
		 * through ArticleBodyViewBuilder.
		 */
		public void updateFontSize(int fontSize) {
			this.getWebView().getSettings().setDefaultFontSize(fontSize);
			this.getWebView().loadUrl(
					"javascript:document.getElementsByTagName('body')[0].style.marginBottom = '"
							+'0'+ "px'");
			this.getWebView().requestLayout();
			this.getWebView().scrollTo(0, 0);
			ArticleBodyViewBuilder.updateViewFontSize(this, fontSize);
		}
	 


		/**
		 * Static, so offsets outlive any one holder and are shared by all pages, keyed by article
		 * id.
		 */
		private static LRUCache<String, Float> positionCache = new LRUCache<String, Float>(
				100, 100);
		/**
		 * Ignored while the id is null, because the cache is keyed by it; the float is truncated
		 * to an int when restored.
		 */
		public void setLastPosition(float position) {
			if (this.id != null) {
				positionCache.put(this.id, position);
				KiteUtils.info("setLastPosition id=" + this.id + " pos=" + position);
			}
		}

		public void updatePosition() {
			// Failures while restoring are logged, not thrown, so a bad entry or an unset view
			// does not break page display.
			try {
				Float pos = positionCache.get(this.id);
				if (pos != null) {
					this.view.scrollTo(0, pos.intValue());
					KiteUtils.info("scroll to " + pos.intValue());
				}
			} catch (Exception e) {
				KiteUtils.error("", e);
			}
		}
		
		/**
		 * Does nothing until the WebView is set. The background color is resolved once and reused
		 * for the WebView, body and root so they match.
		 */
		public void updateBg() {
			try {
				if (webView != null) {
					int color = ArticleDetailThemeUtils.getCurrentDetailBackground(webView.getContext());
					int bgColor = webView.getResources().getColor(color);
					webView.setBackgroundColor(bgColor);
					if (titleLayout != null) {
						// The title block may get the random head color instead of the page
						// background, as decided by getCurrentDetailHeadBackground.
						titleLayout.setBackgroundColor(titleLayout.getResources().getColor(ArticleDetailThemeUtils.getCurrentDetailHeadBackground(titleLayout.getContext())));
					}
					if (this.view != null) {
						this.view.setBackgroundColor(bgColor);
					} 
					if (this.mainView != null) {
						this.mainView.setBackgroundColor(bgColor);
					}
					if (this.title != null) {						
						this.title.setTextColor(this.title.getResources().getColor(ArticleDetailThemeUtils.getDetailTitleColor(title.getContext())));
					}
					// The feed title and the publish time share one color; pubTime is expected to
					// be set whenever feedTitle is.
					if (this.feedTitle != null) {						
						this.feedTitle.setTextColor(this.title.getResources().getColor(ArticleDetailThemeUtils.getFeedTitleColor(feedTitle.getContext())));
						this.pubTime.setTextColor(this.title.getResources().getColor(ArticleDetailThemeUtils.getFeedTitleColor(feedTitle.getContext())));
					}
					// The HTML is rebuilt after the native colors are set, and then the head
					// layout is restyled; an exception in any step is logged and the remaining
					// steps are skipped.
					updateHtml();
					resetHeadLayout();
				}
			} catch (Exception e) {
				KiteUtils.error("", e);
			}
		}
		/**
		 * Reads resources and contexts from the title view, so title must be set before this runs.
		 */
		public void resetHeadLayout() {
			if (btnLike != null) {						
				// Each action button gets the deep background tone as its border.
				btnLike.setBorderColor(this.title.getResources().getColor(ArticleDetailThemeUtils.getArticleDetailShareImageBorder(this.title.getContext())));
			}
			if (btnZan != null) {						
				btnZan.setBorderColor(this.title.getResources().getColor(ArticleDetailThemeUtils.getArticleDetailShareImageBorder(this.title.getContext())));
			}
			if (btnShareWeibo != null) {						
				btnShareWeibo.setBorderColor(this.title.getResources().getColor(ArticleDetailThemeUtils.getArticleDetailShareImageBorder(this.title.getContext())));
			}
			if (btnShareWeixin != null) {						
				btnShareWeixin.setBorderColor(this.title.getResources().getColor(ArticleDetailThemeUtils.getArticleDetailShareImageBorder(this.title.getContext())));
			}
			if (shareLayout != null) {						
				shareLayout.setBackgroundResource(ArticleDetailThemeUtils.getArticleDetailOtherBg(shareLayout.getContext()));
				shareLayout.requestLayout();
			}
			relatedViewHolder.requestLayout();
			if (titleLayout != null) {
				// With a colored head, the block gets an 8dp bottom margin and 20dp top and 32dp
				// bottom padding, each plus 8dp on a pad (28 and 40). With a plain head, the
				// margin is zero except 8dp on top on a pad. The padding is 16dp on top, with 8dp
				// below on phones and nothing below on a pad.
				boolean mColorHead = ArticleDetailThemeUtils.needColorHeadBg(titleLayout.getContext());
				ViewGroup.LayoutParams ll = titleLayout.getLayoutParams();
				if (ll instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) ll;
					if (mColorHead) {
						lp.setMargins(0, 0, 0, KiteUtils.dip2px(titleLayout.getContext(), 8));
					} else {
						if (ConfigUtils.isPad()) {
							lp.setMargins(0, KiteUtils.dip2px(titleLayout.getContext(), 8), 0, 0);
						} else {
							lp.setMargins(0, 0, 0, 0);
						}
					}
					titleLayout.setLayoutParams(ll);
				}
				if (mColorHead) {
					int pad = 0;
					if (ConfigUtils.isPad()) {
						pad = 8;
					}
					titleLayout.setPadding(0, KiteUtils.dip2px(titleLayout.getContext(), 20 + pad), 0, KiteUtils.dip2px(titleLayout.getContext(), 32 + pad));
				} else {
					if (ConfigUtils.isPad()) {
						titleLayout.setPadding(0, KiteUtils.dip2px(titleLayout.getContext(), 16), 0, 0);
					} else {
						titleLayout.setPadding(0, KiteUtils.dip2px(titleLayout.getContext(), 16), 0, KiteUtils.dip2px(titleLayout.getContext(), 8));
					}
				}
				titleLayout.requestLayout();
			}
		}

		public void resetRead() {
			articleLogInfoHanlder.reset();
		}

		public void startRead() {
			articleLogInfoHanlder.startRead();
		}

		/**
		 * Records the current wall-clock time as the article time; checkStartTime treats a
		 * positive value as permission to restart reading.
		 */
		public void articleTime() {
			articleLogInfoHanlder.setArticleTime(System.currentTimeMillis());
		}
		/**
		 * Needs the WebView only for its Context; without it the read is not reported.
		 */
		public void endRead() {
			if (webView != null) {				
				articleLogInfoHanlder.endRead(this.id, webView.getContext());
			}
		}
		/**
		 * Restarts the read timer only when an article time has been recorded, that is, when
		 * getArticleTime() is above zero.
		 */
		public void checkStartTime() {
			if (articleLogInfoHanlder.getArticleTime() > 0) {
				startRead();
			}
		}

		/**
		 * Scrolls the body view, not the WebView, back to the top; it has no effect before
		 * setView.
		 */
		public void backToTop() {
			if (this.view != null) {
				this.view.scrollTo(0, 0);
				KiteUtils.info("scroll to top");
			}
		}
    	
}
