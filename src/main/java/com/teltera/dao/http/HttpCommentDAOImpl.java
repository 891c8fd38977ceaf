/*
 * Fetches an article's comments and their count, and posts a comment or a reply. Each call sends
 * one request, parses the reply as a JSON object and wraps it in the result type. Any failure,
 * whether in the network or in parsing, is logged and turned into the same type built from the
 * error and the raw reply. That reply stays null when the request itself failed, so callers always
 * get an object and never an exception.
 */
package com.teltera.dao.http;

import com.teltera.core.Count;
import com.teltera.core.comment.Comment;
import com.teltera.core.comment.CommentList;
import com.teltera.core.comment.CommentListCondition;
import com.teltera.dao.CommentDAO;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 文章评论：列表、数目和发表
 */
public class HttpCommentDAOImpl extends HttpBaseDAO implements CommentDAO {

	@Override
	public CommentList getCommentList(CommentListCondition condition) {
		CommentList list;
		// The article id goes into the path, and the condition's getParamString output is appended
		// unchanged after the .json suffix.
		String url = getRealUrl("/api/comments/" + condition.getId() + ".json")
				+ condition.getParamString();
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			list = new CommentList(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("getCommentList " + e.toString());
			list = new CommentList(e, result);
		}
		return list;
	}

	@Override
	public Count count(String articleId) {
		Count count;
		String url = getRealUrl("/api/comments/count.json?id=" + articleId);
		String result = null;
		try {
			result = get(url);
			JSONObject jsobj = new JSONObject(result);
			count = new Count(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("count comment " + e.toString());
			// Both the error and any reply text received go into the count, so the caller can see
			// why it is empty.
			count = new Count(e, result);
		}
		return count;
	}

	/**
	 * A comment with an id is a reply to that comment, and its id and type are sent as well.
	 */
	@Override
	public Comment postComment(Comment comment) {
		Comment newComment;
		String result = null;
		try {
			String url = getRealUrl("/api/comments.json");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("article_id", comment.getArticleId()));
			params.add(new BasicNameValuePair("content", comment.getContent()));
			if (comment.getId() != null) {
				params.add(new BasicNameValuePair("reply_id", comment.getId()));
				params.add(new BasicNameValuePair("type", comment.getType() + ""));
			}
			// The fields are sent as a form POST, in the order they were added.
			result = Post(url, params);
			JSONObject jsobj = new JSONObject(result);
			newComment = new Comment(jsobj);
		} catch (Throwable e) {
			KiteUtils.warn("postComment " + e.toString());
			newComment = new Comment(e, result);
		}
		return newComment;
	}

}
