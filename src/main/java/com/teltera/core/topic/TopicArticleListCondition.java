/*
 * Describes a topic's article-list request: the URL built from the topic id, the query string and
 * the caching rules.
 */
package com.teltera.core.topic;

import com.teltera.core.source.SourceArticleListCondition;

public class TopicArticleListCondition extends SourceArticleListCondition {

	private static final long serialVersionUID = 1790702432770400956L;

	@Override
	public String getSourceUrl() {
		return "http://www.articles.example/topics/" + id;
	}

	@Override
	public boolean isCachedList() {
		// Caches only the unfiltered first page (pn below 1) of a known topic id.
		return !isFiltered && pn < 1 && id != null;
	}

	@Override
	public String getCacheKey(String uid) {
		// The uid is ignored, so all users share one cache entry per topic.
		return "topic_articlelist_" + id;
	}

	@Override
	public String getParamString() {
		// "size" is appended only when limit is positive.
		return limit > 0 ? ("?pn=" + pn + "&lang=" + this.getParamLang()
				+ "&st=" + st + "&size=" + limit) : ("?pn=" + pn + "&lang="
				+ this.getParamLang() + "&st=" + st);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
