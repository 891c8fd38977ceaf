/*
 * Extends SourceDAO with calls returning recommended topics, all hot topics by category, and the
 * hot topics for one integer category.
 */
package com.teltera.dao;

import com.teltera.activity.AppContext;
import com.teltera.core.source.SourceList;
import com.teltera.core.topic.TopicListCategoryList;

public interface TopicDAO extends SourceDAO {

	SourceList getRecTopics(AppContext viewContext);

	TopicListCategoryList getAllHotTopics(AppContext viewContext);

	SourceList getHotTopics(int category,  AppContext viewContext);

}
