/*
 * Rewrites the img tags of article HTML: GIF files and images whose URL lacks a fixed host marker
 * are removed, and the rest keep their URL in ori_link and are registered on the article. Images
 * whose stored width is already known get a local placeholder src chosen by night mode, plus a
 * width.
 */
package com.teltera.util;

import com.teltera.core.ImageInfo;
import com.teltera.core.article.Article;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlParser {

	public static String getDefaultImageName() {
		return ThemeUtils.isNightMode() ? "article_image_night.png"
				: "article_image.png";
	}

	public static String parse(Article article, String content) {
		try {
			Document doc = Jsoup.parse(content);
			Elements es = doc.getElementsByTag("img");
			for (Element e : es) {
				String imgUrl = e.attr("src");
				File file = new File(imgUrl);
				// The name is the last path segment, so a/b.gif is removed, but b.gif?x=1 does not
				// end with .gif and is kept.
				if (file.getName().endsWith(".gif")
						|| !imgUrl.contains("tuicool")) {
					e.remove();
					continue;
				}
				e.attr("ori_link", imgUrl);
				ImageInfo imageInfo = null;
				String imageId = ImageInfo.getTuicoolImageId(imgUrl);
				if (imageId != null) {
					imageInfo = article.getImageInfo(imageId);
				}
				if (imageInfo == null) {
					imageInfo = new ImageInfo(imgUrl);
					article.addImageInfo(imageInfo);
				} else if (imageInfo.getWidth() > 0) {
					imageInfo.setUrl(imgUrl);
					e.attr("src",
							"file:///android_asset/" + getDefaultImageName());
					// E.g. width 150 is set as 150 pixels; 640 becomes 90% on large screens or 95%
					// otherwise, shown as a block.
					if (imageInfo.getWidth() < 200) {
						e.attr("width", imageInfo.getWidth() + "");
						continue;
					}
					if (KiteUtils.isLargeScreen()) {
						e.attr("width", "90%");
					} else {
						e.attr("width", "95%");
					}
					e.attr("style", "display:block;clear:both;");
				}
			}
			content = doc.html();

		} catch (Exception e) {
			KiteUtils.error(content, e);
		}
		return content;
	}

}
