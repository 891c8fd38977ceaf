/*
 * Contract over messages identified by mid: paging a message list and a user's liked messages by
 * ListCondition, reposting with text and a mode, checking a repost, and favoriting or liking a
 * message. Every call takes an AppContext.
 */
package com.teltera.dao;

import com.teltera.activity.AppContext;
import com.teltera.core.CheckRepostMessageResult;
import com.teltera.core.LikeResult;
import com.teltera.core.ListCondition;
import com.teltera.core.SimpleResult;
import com.teltera.core.weibo.WeiboMessageList;

public interface WeiboDAO {

	WeiboMessageList getWeiboMessageList(ListCondition lc, AppContext viewContext);

	WeiboMessageList getUserLikeMessageList(ListCondition lc, AppContext viewContext);

	SimpleResult repost(String mid, String text, String mode, AppContext viewContext);

	CheckRepostMessageResult checkRepost(String mid, AppContext viewContext);

	LikeResult doFavoriteMessage(String mid, AppContext viewContext);

	LikeResult doLikeMessage(String mid, AppContext viewContext);

}
