/*
 * Rebuilds an HTML fragment into restricted markup: jsoup parses it, the first top-level element
 * is walked recursively, and only whitelisted tags are emitted again, with no attributes except
 * href on links and src on images. Text is trimmed and escaped, and a paragraph linking to the
 * article is added before the outer element closes. If parsing or the walk throws, the wrapped
 * input is returned.
 */
package com.teltera.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;

public class ENMLParser {
	private static String tagFormat = "a|abbr|b|blockquote|br|caption|center|cite|code|dd|div|dl|dt"
			+ "|em|font|h1|h2|h3|h4|h5|hr|i|img|li|ol|p|pre|small|span|strong" +
			"|sub|sup|table|tbody|td|tfoot|th|thead|tr|tt|ul";
	private static Set<String> tags = new HashSet<String>();
	static{
		// The separator is escaped because split takes a regex, and a bare | would be an empty
		// alternation that splits between every character.
		String[] strings = tagFormat.split("\\|");
		for(String string:strings){
			string = string.trim();
			if(!string.isEmpty()){
				tags.add(string);
			}
		}
		
	}
	public static String parse(String formatImageAndContent, String title,
			String articleURL) {
		String htmlResult=null;
		try {
			formatImageAndContent = "<html><head></head><body>"
					+ formatImageAndContent + "</body></html>";
			Document doc = Parser.parse(formatImageAndContent, articleURL);
			// Only the first element under body is rebuilt; later siblings are dropped, and input
			// with no element makes child(0) throw into the catch.
			Element element = doc.body().child(0);

			StringBuilder stringBuilder = new StringBuilder();
			buildHtml(element, stringBuilder, 0, title, articleURL);
			htmlResult = stringBuilder.toString();
			if (ConfigUtils.isDebugged()) {
				KiteUtils.info("parse result=" + htmlResult);
			}
		} catch (Exception e) {
			KiteUtils.error("",e);
			// The parameter was reassigned above, so this fallback includes the html, head and
			// body wrapper.
			htmlResult=formatImageAndContent;
		}
		return htmlResult;
	}

	private static void buildHtml(Element ele, StringBuilder stringBuilder,
			int num, String title, String articleURL) {
		String tagName = ele.nodeName();
		if(!tags.contains(tagName)){
			KiteUtils.info("not valid "+tagName);
			return;
		}
		if (tagName.equals("a")) {
			String link = ele.attr("href");
			if (link == null || link.isEmpty()) {
				return;
			}
			stringBuilder.append("<a href=\"" + escape(link, true) + "\">");
		} else if (tagName.equals("img")) {
			String link = ele.attr("src");
			if (link != null && !link.isEmpty())
				stringBuilder.append("<img src=\"" + escape(link, true) + "\"></img>");
			return;
		} else{
			stringBuilder.append("<"+tagName+">");
		}
		List<Node> nodes = ele.childNodes();
		if (nodes != null && !nodes.isEmpty())
			for (Node node : nodes) {
				if (node instanceof TextNode) {
					String text = ((TextNode) node).text().trim();
					if (!text.isEmpty())
						stringBuilder.append(escape(text, false));
				} else if (node instanceof Element) {
					buildHtml((Element) node, stringBuilder, num + 1, title,
							articleURL);
				}
			}
		if(num==0)
			stringBuilder.append("<p>文章链接： <a href=\"" + articleURL + "\">" + articleURL	+ "</a></p>");
		stringBuilder.append("</"+ele.nodeName()+">");
	}

	/**
	 * The parser decodes entities, so text and attribute values are escaped again and stay text in
	 * the output.
	 */
	private static String escape(String value, boolean attribute) {
		// The ampersand is replaced first; otherwise the & inside a freshly written &lt; would be
		// escaped again into &amp;lt;.
		value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return attribute ? value.replace("\"", "&quot;") : value;
	}
}
