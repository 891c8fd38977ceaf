/*
 * Forwards a language change to the hot-article fragment instance, and logs an error instead when
 * that instance is null.
 */
package com.teltera.activity.article;

import com.teltera.util.KiteUtils;

public class ArticleHotListFragmentFinder {
	
	public static void updateLang(int lang){
		final HotArticleFragment fragment = HotArticleFragment.getHotInstance();
		if (fragment==null) {
			KiteUtils.error("null activity for updatelang");
		}else{
			fragment.updateLang(lang);				
		}
	}
	
}
