/*
 * Declares comment access: fetching a CommentList by condition, counting comments by article id,
 * and posting a Comment that returns the resulting Comment.
 */
package com.teltera.dao;

import com.teltera.core.Count;
import com.teltera.core.comment.Comment;
import com.teltera.core.comment.CommentList;
import com.teltera.core.comment.CommentListCondition;

public interface CommentDAO {
	CommentList getCommentList(CommentListCondition condition);
	Count count(String articleId);
	Comment postComment(Comment comment);
}
