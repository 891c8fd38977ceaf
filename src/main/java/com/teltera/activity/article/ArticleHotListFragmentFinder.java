package com.teltera.activity.article;

import com.teltera.util.KiteUtils;

public class ArticleHotListFragmentFinder {
	
	public static void updateLang(int lang){
		final HotArticleFragment activity = HotArticleFragment.getHotInstance();
		// No hot fragment instance exists yet, so the language change is logged and dropped.
		if (activity==null) {
			KiteUtils.error("null activity for updatelang");
		}else{
			activity.updateLang(lang);				
		}
	}
	
}
