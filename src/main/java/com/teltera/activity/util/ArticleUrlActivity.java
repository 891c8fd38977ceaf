/*
 * Activity that reads the link and referer from its intent, loads the link in a WebView and
 * mirrors the page state in the progress and error layouts. A page start shows loading, a finish
 * hides it, and an error shows a retry tip whose tap calls load again. The title starts as the URL
 * and is replaced by the page title once the chrome client reports it.
 */
package com.teltera.activity.util;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltera.activity.R;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.util.KiteUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a link from an article in a WebView. Extras: "url", the link, and "tuicool_url", the
 * article's page, sent as the referer.
 */
public class ArticleUrlActivity extends BaseActionbarActivity {
	private WebView webView;
	private String url;
	private String refererUrl;

	@Override
	protected int getLayoutResource() {
		return R.layout.article_url;
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getIntent().getStringExtra("url");
		refererUrl = getIntent().getStringExtra("tuicool_url");
		setTopTitle(url);
		webView = (WebView) findViewById(R.id.article_url_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressEmptyResultLayout.showLoadingState();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressEmptyResultLayout.showLoadedState();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				KiteUtils.error("ArticleUrlActivity " + failingUrl + " " + description);
				progressEmptyResultLayout.showErrorResult(ArticleUrlActivity.this, "网页加载失败，点击重试");
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTopTitle(title);
			}
		});
		load();
	}

	private void load() {
		// The error tip is hidden before each load, so a retry does not leave it over the page.
		progressEmptyResultLayout.hideEmptyLayout();
		Map<String, String> headers = new HashMap<String, String>();
		// Without a referer extra, loadUrl gets an empty header map.
		if (refererUrl != null) {
			headers.put("Referer", refererUrl);
		}
		webView.loadUrl(url, headers);
	}

	/**
	 * Back goes back in the page history first.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// webView is null only before onCreate sets it. Once the page history is empty, back falls
		// through to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
