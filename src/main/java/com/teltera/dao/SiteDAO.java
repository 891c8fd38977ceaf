/*
 * Extends SourceDAO with calls returning site lists, either by a SiteListCondition or as a
 * HotSiteLayout.
 */
package com.teltera.dao;

import com.teltera.core.site.HotSiteLayout;
import com.teltera.core.site.SiteListCondition;
import com.teltera.core.source.SourceList;

public interface SiteDAO extends SourceDAO {

	SourceList getHotSiteList(SiteListCondition c);

	HotSiteLayout getHotSiteLayout();

	SourceList getHotSiteLayout2();
}
