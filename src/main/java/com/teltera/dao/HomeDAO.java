/*
 * Contract that returns an UpgradeInfoList and applies an integer state to an aid.
 */
package com.teltera.dao;

import com.teltera.core.BaseObject;
import com.teltera.core.UpgradeInfoList;

public interface HomeDAO {

	UpgradeInfoList getUpgradeInfoList();

	BaseObject doArticleCorrect(String aid, int state);
}
