/*
 * Holds the page number, language and st for a topic request and renders them as a query string.
 * For example, pn 2, lang 1, st 0 gives "?pn=2&lang=1&st=0".
 */
package com.teltera.core.topic;

@Deprecated
public class TopicParams {

	// pn 页码
	private int pn;
	// lang 语言 1 中文 2 英文
	private int lang;
	private int st;

	public TopicParams(int st, int pn, int lang) {
		this.st = st;
		this.pn = pn;
		this.lang = lang;
	}

	public int getSt() {
		return st;
	}

	public void setSt(int st) {
		this.st = st;
	}

	public int getPn() {
		return pn;
	}

	public void setPn(int pn) {
		this.pn = pn;
	}

	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public String convert() {
		return "?pn=" + getPn() + "&lang=" + getLang() + "&st="
				+ getSt();
	}
}
