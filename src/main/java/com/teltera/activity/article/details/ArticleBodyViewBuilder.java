/*
 * Builds one article detail page into an ArticleFlipviewHolder: build() inserts a theme-chosen
 * head view at the top of the content layout, initArticleBodyView() finds the WebView, text views
 * and action buttons and stores them in the holder, and setContent() fills them from the Article
 * before ArticleDetailLoader loads the body. Colors, head layout and font size all come from the
 * activity's current theme. The retry action of the loading layout and the like, zan and share
 * buttons call back into the BasePagerActivity.
 */
package com.teltera.activity.article.details;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.teltera.activity.R;
import com.teltera.activity.util.ProgressEmptyResultLayout;
import com.teltera.core.article.Article;
import com.teltera.util.AppManager;
import com.teltera.util.KiteUtils;
import com.teltera.util.UIHelper;
import com.umeng.analytics.MobclickAgent;

public class ArticleBodyViewBuilder {

	private BasePagerActivity activity;

	public BasePagerActivity getActivity() {
		return activity;
	}

	public void setActivity(BasePagerActivity activity) {
		this.activity = activity;
	}

	public ArticleBodyViewBuilder(BasePagerActivity activity) {
		this.activity = activity;
	}

	public ArticleFlipviewHolder build(Article article, View view) {

		ArticleFlipviewHolder viewHolder = new ArticleFlipviewHolder();

		// 取出Main View
		View bodyView = view.findViewById(R.id.article_body);
		LinearLayout contentLayout = (LinearLayout) bodyView.findViewById(R.id.article_content_layout);

		// 根据主题,设置头部布局
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Inflated without a parent, then added at index 0 so the themed head sits above the
		// existing article content.
		View headView = inflater.inflate(ArticleDetailThemeUtils.getHeadLayout(activity), null);
		headView.setBackgroundColor(bodyView.getResources().getColor(
				ArticleDetailThemeUtils.getCurrentDetailHeadBackground(activity)));

		// 添加头部布局
		contentLayout.addView(headView, 0);

		// 初始化布局 界面
		initArticleBodyView(viewHolder, bodyView);

		view.setBackgroundColor(view.getResources().getColor(ArticleDetailThemeUtils.getCurrentDetailBackground(activity)));

		// 设置view
		viewHolder.setMainView(view);
		viewHolder.setId(article.getId());
		viewHolder.setTitleLayout(headView);
		viewHolder.resetHeadLayout();

		// 加载,空白,错误布局
		ProgressEmptyResultLayout progressEmptyResultLayout = new ProgressEmptyResultLayout(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry action asks the activity to reload the page.
				activity.refreshPage();
			}
		});
		viewHolder.setProgressEmptyResultLayout(progressEmptyResultLayout);

		// setContent is public, so an existing holder can be refilled without rebuilding its
		// views.
		setContent(viewHolder, article);
		return viewHolder;
	}

	/**
	 * Configures the layout's WebView: no zoom, no caching, JavaScript on, default font size from
	 * KiteUtils, and UIHelper's image handling added.
	 */
	private WebView createWebView(View view) {
		WebView webView = (WebView) view.findViewById(R.id.article_web_view);

		// 设置不能缩放
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);

		// 不使用缓存
		webView.getSettings().setAppCacheEnabled(false);

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 是否允许访问文件
		webView.getSettings().setAllowFileAccess(true);

		// 启用JavaScript,设置默认字号
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultFontSize(KiteUtils.getWebviewDefaultFontSize(false, activity));

		webView.setBackgroundColor(activity.getResources().getColor(ArticleDetailThemeUtils.getCurrentDetailBackground(activity)));
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setBackgroundResource(R.drawable.logo_trans);
		UIHelper.addWebImageShow(activity, webView);

		return webView;
	}

	/**
	 * The first parameter is the holder it fills and returns; the second is the body view searched
	 * for widgets. Font size is applied here once, from the same KiteUtils setting the WebView
	 * uses.
	 */
	public ArticleFlipviewHolder initArticleBodyView(ArticleFlipviewHolder bodyView, View view) {

		view.setBackgroundColor(view.getResources().getColor(ArticleDetailThemeUtils.getCurrentDetailBackground(activity)));

		// 创建WebView
		WebView webView = createWebView(view);

		bodyView.setWebView(webView);

		// 文章抬头标题
		TextView feedTitle = (TextView) view.findViewById(R.id.feed_title);

		// 文章发布时间
		TextView article_time = (TextView) view.findViewById(R.id.article_time);

		// 文章标题
		TextView title = (TextView) view.findViewById(R.id.article_title);
		title.setTextColor(title.getResources().getColor(ArticleDetailThemeUtils.getDetailTitleColor(activity)));

		bodyView.setFeedTitle(feedTitle);
		bodyView.setPubTime(article_time);
		bodyView.setTitle(title);
		bodyView.setView(view);

		// 相关频道
		RleatedChannelsViewHolder rleatedChannelsViewHolder = new RleatedChannelsViewHolder();
		// Built against this body view and then kept in the holder.
		rleatedChannelsViewHolder.build(view);
		bodyView.setRelatedViewHolder(rleatedChannelsViewHolder);

		// 设置字号
		int fontSize = KiteUtils.getWebviewDefaultFontSize(false, activity);
		updateViewFontSize(bodyView, fontSize);

		// 喜欢,赞图片
		RoundedImageView btnLike = (RoundedImageView) view.findViewById(R.id.btn_article_fav);
		// The like, zan, weibo and weixin buttons all take the same theme border color.
		btnLike.setBorderColor(view.getResources().getColor(ArticleDetailThemeUtils.getArticleDetailShareImageBorder(activity)));
		bodyView.setBtnLike(btnLike);

		RoundedImageView btnZan = (RoundedImageView) view.findViewById(R.id.btn_article_zan);
		btnZan.setBorderColor(view.getResources().getColor(ArticleDetailThemeUtils.getArticleDetailShareImageBorder(activity)));
		bodyView.setBtnZan(btnZan);

		// 设置微博,微信图片
		RoundedImageView btnShareWeibo = (RoundedImageView) view.findViewById(R.id.btn_article_weibo);
		btnShareWeibo.setBorderColor(view.getResources()
				.getColor(ArticleDetailThemeUtils.getArticleDetailShareImageBorder(activity)));
		RoundedImageView btnShareWeixin = (RoundedImageView) view.findViewById(R.id.btn_article_weixin);
		btnShareWeixin.setBorderColor(view.getResources().getColor(
				ArticleDetailThemeUtils.getArticleDetailShareImageBorder(activity)));

		bodyView.setBtnShareWeibo(btnShareWeibo);
		bodyView.setBtnShareWeixin(btnShareWeixin);

		bodyView.setShareLayout(view.findViewById(R.id.article_body_fav_share_layout));
		return bodyView;
	}

	public void setContent(final ArticleFlipviewHolder viewHolder, Article article) {
		ArticleFlipviewHolder bodyView = viewHolder;
		// Clears any loading state first; a holder from build() always has this layout, but one
		// from elsewhere may not.
		if (bodyView.getProgressEmptyResultLayout() != null) {
			bodyView.getProgressEmptyResultLayout().showLoadedState();
		}

		// A null article is treated as unrecoverable: the error is reported, every activity is
		// finished and the main activity is started again.
		if (article == null) {
			MobclickAgent.reportError(this.activity, "FlipContent null article ");
			AppManager.getAppManager().finishAllActivity();
			Intent intent = new Intent();
			intent.setClass(this.activity, KiteUtils.getMainActivityClass());
			KiteUtils.startActivity(intent, this.activity);
		} else {
			bodyView.getView().setTag(article.getId());

			bodyView.getFeedTitle().setText(ArticleHtmlUtils.getRealTitle(article.getSiteTitle()));

			// 设置发布时间
			bodyView.getPubTime().setText(article.getPubTime());

			// 设置 标题
			bodyView.getTitle().setText(article.getTitle());

			// 设置抬头背景
			int color = ArticleHtmlUtils.getFeedTitleBgColorId();
			// A positive resource id colors the head background; otherwise the title, feed title
			// and time take theme text colors instead.
			if (color > 0) {
				bodyView.getTitleLayout().setBackgroundColor(this.activity.getResources().getColor(color));
			} else {
				bodyView.getTitle().setTextColor(
						bodyView.getTitle().getResources()
								.getColor(ArticleDetailThemeUtils.getDetailTitleColor(this.activity)));
				bodyView.getFeedTitle().setTextColor(
						bodyView.getTitle().getResources().getColor(ArticleDetailThemeUtils.getFeedTitleColor(this.activity)));
				bodyView.getPubTime().setTextColor(
						bodyView.getTitle().getResources().getColor(ArticleDetailThemeUtils.getFeedTitleColor(this.activity)));
			}

			// Like and zan states are shown only when the article marks them valid; otherwise the
			// buttons keep their current look.
			if (article.isValidLiked()) {
				bodyView.updateFavState(article.isLike(), null);
			}

			if (article.isValidZan()) {
				bodyView.updateZanState(article.isZaned(), null);
			}

			// 设置 点击事件
			bodyView.getBtnLike().setOnClickListener(new FavShareArticleOnClickListener());
			bodyView.getBtnZan().setOnClickListener(new FavShareArticleOnClickListener());
			bodyView.getBtnShareWeibo().setOnClickListener(new FavShareArticleOnClickListener());
			bodyView.getBtnShareWeixin().setOnClickListener(new FavShareArticleOnClickListener());

			// WebView
			bodyView.getWebView().setTag(article.getId());

			// Re-measures after the texts change, then starts loading the body.
			viewHolder.getView().requestLayout();
			loadArticle(bodyView, article);
		}
	}

	public void loadArticle(ArticleFlipviewHolder viewHolder, Article article) {
		// Loading of the article body is left to ArticleDetailLoader, using this builder's
		// activity.
		ArticleDetailLoader.loadArticle(activity, viewHolder, article);
	}

	/**
	 * Worked example with fontSize 16: on a large screen fontSize becomes 17 and titleSize 19, so
	 * the title gets 21 and the feed title and time 14; otherwise the title gets 19 and the others
	 * 13.
	 */
	public static void updateViewFontSize(ArticleFlipviewHolder bodyView, int fontSize) {

		if (KiteUtils.isLargeScreen()) {
			++fontSize;
		}
		int titleSize = fontSize + 2;

		if (KiteUtils.isLargeScreen()) {
			bodyView.getFeedTitle().setTextSize(fontSize - 3);
			bodyView.getTitle().setTextSize(titleSize + 2);
			bodyView.getPubTime().setTextSize(fontSize - 3);
		} else {
			bodyView.getFeedTitle().setTextSize(fontSize - 3);
			bodyView.getTitle().setTextSize(titleSize + 1);
			bodyView.getPubTime().setTextSize(fontSize - 3);
		}
	}

	/**
	 * Shared handler for the like, zan and share buttons, dispatching by view id to the activity.
	 */
	class FavShareArticleOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The button stays unclickable while its action runs and is re-enabled in finally,
			// even if the action throws.
			v.setClickable(false);
			try {
				if (v.getId() == R.id.btn_article_fav) {
					activity.handleFavArticle();
				} else if (v.getId() == R.id.btn_article_zan) {
					activity.handleZanArticle();
				} else if (v.getId() == R.id.btn_article_weibo) {
					activity.getShareArticleHandler().handleShareWeibo(activity);
				} else if (v.getId() == R.id.btn_article_weixin) {
					activity.getShareArticleHandler().handleShareWeixin(activity);
				}
			} catch (Exception e) {
				// Failures are reported to analytics and logged, never thrown out of the click.
				MobclickAgent.reportError(ArticleBodyViewBuilder.this.activity, "FlipContent" + e.toString());
				KiteUtils.warn("" + e);
			} finally {
				v.setClickable(true);
			}
		}
	}
}
