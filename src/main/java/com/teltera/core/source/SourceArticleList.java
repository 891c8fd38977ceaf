/*
 * Pairs an article list with the Source it belongs to. After ArticleList parses the response, a
 * successful response supplies the source from "site", else from "weekly", else from the root
 * object itself. A failed response keeps an empty Source.
 */
package com.teltera.core.source;

import com.teltera.core.article.ArticleList;
import com.teltera.util.Constants;

import org.json.JSONObject;

public class SourceArticleList extends ArticleList {

	private static final long serialVersionUID = 2104212156655203038L;

	public static ArticleList getDefaultErrorList() {
		return getDefaultErrorList_2();
	}

	public static SourceArticleList getDefaultErrorList_2() {
		return new SourceArticleList(ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
	}

	public static SourceArticleList getBadNetWorkList() {
		return new SourceArticleList(ERROR_BAD_NETWORK,
				Constants.ERROR_MESSAGE_BAD_NETWORK);
	}

	private Source source = new Source();

	public SourceArticleList() {
		super();
	}

	public SourceArticleList(int code, String errorMsg) {
		super(code, errorMsg);
	}

	public SourceArticleList(SourceArticleList list) {
		super(list);
		// Both lists share the same Source instance, so a change made through either list's
		// getSource shows in both.
		this.source = list.source;
	}

	public SourceArticleList(Throwable e, String content) {
		super(e, content);
	}

	public SourceArticleList(JSONObject object) throws Exception {
		super(object);
		if (isSuccess()) {
			if (object.has("site")) {
				source = new Source(object.getJSONObject("site"));
			} else if (object.has("weekly")) {
				source = new Source(object.getJSONObject("weekly"));
				// Replaces any parsed name with the month-and-week label built from the weekly
				// entry's "time".
				source.buildWeeklyName();
			} else {
				source = new Source(object);
			}
		}
	}

	public Source getSource() {
		return source;
	}

	@Override
	public String toString() {
		return "TopicArticleList [topic=" + source + ", hasNext=" + hasNext
				+ ", condition=" + condition + " size=" + size() + "]";
	}

}
