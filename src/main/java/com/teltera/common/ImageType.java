/*
 * Image categories that KiteImageLoader maps to a loader and to display options.
 */
package com.teltera.common;

public enum ImageType {
	TOPIC, ARTICLE_ABSTRACT, USER_PROFILE, HOT_SITE_CAT, HTML, COMMENT,TUIKAN;
}
