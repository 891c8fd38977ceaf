/*
 * Contract to list weekly sources and one source's articles, each with optional refresh, and to
 * open or cancel weekly.
 */
package com.teltera.dao;

import com.teltera.activity.AppContext;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.source.SourceList;

public interface WeeklyDAO {

	SourceList getWeeklyList(boolean refresh, AppContext viewContext);

	SourceArticleList getWeeklyArticleList(String sourceId, boolean refresh,
			AppContext viewContext);

	int openWeekly();

	void cancelWeekly();

}
