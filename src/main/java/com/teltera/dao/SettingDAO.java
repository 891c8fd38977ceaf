/*
 * Contract to read RecLangRatios and write them back, returning a BaseObject result.
 */
package com.teltera.dao;

import com.teltera.core.BaseObject;
import com.teltera.core.RecLangRatios;

public interface SettingDAO {

	RecLangRatios getRecLangRatios();

	BaseObject updateRecLangRatios(RecLangRatios ratio);
}
