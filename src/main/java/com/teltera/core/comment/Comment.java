/*
 * Parses one comment from JSON, or builds an empty or failed one. The JSON constructor first
 * checks for an error result, then unwraps "comment" if it is present, then reads the fields.
 * Getters and a few setters expose the fields, and hasAvatar tells callers whether avatar holds
 * any text.
 */
package com.teltera.core.comment;

import com.teltera.core.BaseObject;

import org.json.JSONObject;

/**
 * 文章的一条评论。Like Article, an "error" key marks a failed result, and the comment may come
 * wrapped in "comment" (the answer to a post) or bare (an item of a CommentList).
 */
public class Comment extends BaseObject {

	private static final long serialVersionUID = -2236011829467735129L;

	private String articleId;
	private String content;
	private int type;
	private String username;
	private String timestamp;
	private String avatar;

	public Comment() {
		super();
	}

	/**
	 * These two constructors build failed comments through BaseObject, the first from a code and a
	 * message, the second from a throwable and the raw content.
	 */
	public Comment(int code, String error) {
		super(code, error);
	}

	public Comment(Throwable t, String content) {
		super(t, content);
	}

	/**
	 * "id" and "content" are required; the other keys are optional.
	 */
	public Comment(JSONObject result) throws Exception {
		if (result.has("error")) {
			parseErrorInfo(result);
			// A failed result keeps every comment field null and type at 0.
			return;
		}
		if (result.has("comment")) {
			result = result.getJSONObject("comment");
		}
		id = result.getString("id");
		content = result.getString("content");
		if (result.has("user_name")) {
			username = result.getString("user_name");
		}
		if (result.has("avatar")) {
			avatar = result.getString("avatar");
		}
		if (result.has("time")) {
			timestamp = result.getString("time");
		}
		if (result.has("type")) {
			// Without a "type" key, type stays 0.
			type = result.getInt("type");
		}
		if (result.has("article_id")) {
			articleId = result.getString("article_id");
		}
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getAvatar() {
		return avatar;
	}

	public boolean hasAvatar() {
		// False for both null and the empty string.
		return avatar != null && avatar.length() > 0;
	}

	@Override
	public String toString() {
		return "Comment [id=" + id + ", articleId=" + articleId + ", username=" + username
				+ ", content=" + content + ", time=" + timestamp + ", type=" + type + "]";
	}

}
