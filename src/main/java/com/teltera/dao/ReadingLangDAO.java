/*
 * Contract that stores and returns an integer language value keyed by aid.
 */
package com.teltera.dao;

public interface ReadingLangDAO {

	int getLang(String aid);

	void setLang(String aid, int lang);
}
