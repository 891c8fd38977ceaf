package com.teltera.util;

/**
 * Base of the page builders that wrap article HTML (ArticleHtmlUtils).
 */
public class HtmlUtils {
}
