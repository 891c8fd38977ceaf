/*
 * Wires article WebViews to the image viewer and clears the image cache off the UI thread.
 */
package com.teltera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.teltera.activity.util.ImageZoomDialog;
import com.teltera.common.KiteImageLoader;

/**
 * Screen-level helpers: the article image viewer and the cache clean-up.
 */
public class UIHelper {

	/**
	 * Registers mWebViewImageListener, whose onImageClick the article page calls for a tapped
	 * image; the image then opens in the zoom viewer.
	 */
	public static void addWebImageShow(final Activity activity, WebView webView) {
		// The page's script must call this exact interface name; onImageClick runs on a WebView
		// background thread, and only the intent is built and started there.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void onImageClick(String url) {
				Intent intent = new Intent(activity, ImageZoomDialog.class);
				intent.putExtra("img_url", url);
				activity.startActivity(intent);
			}
		}, "mWebViewImageListener");
	}

	/**
	 * Empties the image disk cache in the background (article pages load without a WebView cache).
	 */
	public static void clearAppCache(Activity activity) {
		// The application context is what the task holds, so a finished activity is not kept alive
		// while the disk is cleared.
		final Context context = activity.getApplicationContext();
		KiteUtils.getTaskExecutor().execute(new Runnable() {
			public void run() {
				KiteImageLoader.getInstance().clearDiskCache(context);
			}
		});
	}
}
