/*
 * Loads an article's images off the UI thread and points the already rendered WebView at the
 * cached files. load starts a DownloadWebImgTask on all images. Its background step fetches each
 * image synchronously through KiteImageLoader and publishes every one that got a cache path. The
 * UI-thread progress step then injects JavaScript that swaps that image's src. When all are done,
 * the WebView is asked to lay out again, since replaced images can change the page height.
 */
package com.teltera.activity.article.details;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.ImageInfo;
import com.teltera.util.KiteUtils;

import java.util.Collection;
import java.util.Locale;

public class ArticleImageLoader {

    public void load(WebView webView, Collection<ImageInfo> images, Activity act, boolean isOffline) {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once; the field keeps only the latest one.
        downloadWebImgTask = new DownloadWebImgTask(webView, act, isOffline);
        downloadWebImgTask.execute(images.toArray(new ImageInfo[images.size()]));
    }

    private DownloadWebImgTask downloadWebImgTask;

    public class DownloadWebImgTask extends AsyncTask<ImageInfo, ImageInfo, Void> {

        public static final String TAG = "DownloadWebImgTask";

        private final WebView webView;

        private boolean isOffline;

        public DownloadWebImgTask(WebView webView, Activity act, boolean isOffline) {
            super();
            this.webView = webView;
            this.isOffline = isOffline;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            KiteUtils.isWifiEnabled(this.webView.getContext());
        }

        @Override
        protected void onProgressUpdate(ImageInfo... values) {
            super.onProgressUpdate(values);
            updateImageInfoAttr(values[0], null);
        }

        private void updateImageInfoAttr(ImageInfo imageInfo, Activity act) {
            String imageUrl = "file://" + imageInfo.getCacheUrl();
            try {
                String condition = "  if(imgOriSrc == \""+toJsString(String.valueOf(imageInfo.getUrl()))+"\"){ ";
                String childBodyStr1 = "    objs[i].setAttribute(\"src\",\"" + toJsString(imageUrl) + "\");";
                String childBodyStr2 = "    objs[i].setAttribute(\"src_link\",\"" + toJsString(imageUrl) + "\");";
                String url = "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++){  var imgOriSrc = objs[i].getAttribute(\"ori_link\"); " + condition + childBodyStr1 + childBodyStr2 + "}}})()";
                webView.loadUrl(url);
            } catch (Exception e) {
            }
        }

        private String toJsString(String value) {
            StringBuilder sb = new StringBuilder(value.length());
            for (char c : value.toCharArray()) {
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                    sb.append(c);
                } else {
                    sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                }
            }
            return sb.toString();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            webView.computeScroll();
            webView.requestLayout();
        }

        @Override
        protected Void doInBackground(ImageInfo... params) {
            KiteUtils.isWifiEnabled(this.webView.getContext());
            boolean showImg = KiteUtils.showImage(this.webView.getContext());
            // When reading offline, images are shown only if KiteUtils.isSimpleWifiEnabled is
            // true, overriding the showImage setting; the loader receives the inverse of showImg.
            if (isOffline && !KiteUtils.isSimpleWifiEnabled(this.webView.getContext())) {
                showImg = false;
            }
            for (ImageInfo imageInfo : params) {
                KiteUtils.info("imageInfo:" + imageInfo + " showImage:" + showImg);
                String imgCachePath = KiteImageLoader.getInstance().loadSyncWithPath(this.webView.getContext(), imageInfo.getUrl(), ImageType.HTML, !showImg);
                // Images whose load returns a null path are skipped, so their img elements keep
                // their original src.
                if (imgCachePath != null) {
                    imageInfo.setCacheUrl(imgCachePath);
                    publishProgress(imageInfo);
                }
            }

            return null;
        }
    }
}
