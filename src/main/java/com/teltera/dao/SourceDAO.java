/*
 * Contract for a followable collection of sources: listing, searching and updating SourceLists,
 * following and unfollowing a Source with a LikeResult, and paging its articles by a
 * ListCondition. It also covers unread counts, per source or checked across a SourceList. Read
 * state is keyed by source id with a long time, as markRead takes and getLastTime returns. Most
 * list and follow calls take an AppContext alongside their arguments.
 */
package com.teltera.dao;

import com.teltera.activity.AppContext;
import com.teltera.core.BaseObject;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceArticleList;
import com.teltera.core.source.SourceCountList;
import com.teltera.core.source.SourceList;

public interface SourceDAO {

	BaseObject update(SourceList list, AppContext viewContext);

	SourceList search(String keyword, AppContext viewContext);

	int getUnreadNum(String sourceId);

	LikeResult unfollow(AppContext viewContext, Source source);

	LikeResult follow(AppContext viewContext, Source source);

	boolean isFollowed(String sourceId);

	void clear();

	SourceList getMySourceList(boolean wholeList,
			AppContext viewContext);

	SourceArticleList getArticleList(ListCondition c,
			AppContext viewContext);

	SourceCountList checkUnreadNum(SourceList sourceList);

	SourceList getUserDefaultList(boolean fresh, AppContext viewContext);

	int getFollowedNum();

	void clearCache();

	void markAllRead();

	void markRead(String sourceId, long time);

	long getLastTime(String sourceId);

}
