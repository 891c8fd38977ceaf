/*
 * Extends ListCondition with a settable Source; each subclass supplies getSourceUrl for its kind
 * of source.
 */
package com.teltera.core.source;

import com.teltera.core.ListCondition;

/**
 * Condition for the article list of one source (topic, site or kan): the source itself and the
 * web page that shows it.
 */
public abstract class SourceArticleListCondition extends ListCondition {

	private static final long serialVersionUID = -5313270349640226436L;

	/**
	 * Protected so subclasses can reach it directly.
	 */
	protected Source source;

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	/**
	 * 该源在网站上的地址，用于分享
	 */
	public abstract String getSourceUrl();

}
