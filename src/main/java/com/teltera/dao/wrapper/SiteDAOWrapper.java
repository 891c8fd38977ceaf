/*
 * Site-specific layer over SourceDAOWrapper. It fills the inherited dbDAO and httpDAO fields and
 * forwards site queries to the HTTP DAO cast to SiteDAO. It keeps the hot site layout in memory
 * after the first non-empty success, and passes guest hot lists through checkedFollowed. It
 * overrides the list key, article-list cache key and change notification inherited from
 * SourceDAOWrapper.
 */
package com.teltera.dao.wrapper;

import com.teltera.core.site.HotSiteLayout;
import com.teltera.core.site.SiteListCondition;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.dao.SiteDAO;
import com.teltera.dao.SourceDAO;
import com.teltera.dao.db.SourceDAODbImpl;
import com.teltera.util.DataUpdateNotifyHandler;

public class SiteDAOWrapper extends SourceDAOWrapper implements SiteDAO {

    private HotSiteLayout hotSiteLayout;

    public SiteDAOWrapper(SourceDAODbImpl dbDAO, SourceDAO httpDAO) {
        this.dbDAO = dbDAO;
        this.httpDAO = httpDAO;
    }

    /**
     * The cast requires the HTTP DAO given to the constructor to implement SiteDAO; otherwise
     * every hot-site call throws ClassCastException.
     */
    private SiteDAO getHttpSiteDAO() {
        return (SiteDAO) httpDAO;
    }

    /**
     * One list key per user id, e.g. "my_site_<userId>".
     */
    @Override
    protected String getMySourceListKey() {
        return "my_site_" + DAOFactory.getUserId();
    }

    @Override
    public int getUnreadNum(String siteId) {
        return httpDAO.getUnreadNum(siteId);
    }

    @Override
    public long getLastTime(String siteId) {
        return httpDAO.getLastTime(siteId);
    }

    /**
     * Once a successful non-empty layout is stored it is returned for the life of this wrapper.
     * Failed or empty responses are returned but not stored, so the next call asks HTTP again.
     */
    @Override
    public HotSiteLayout getHotSiteLayout() {
        HotSiteLayout hotSiteLayout;
        if (this.hotSiteLayout != null) {
            hotSiteLayout = this.hotSiteLayout;
        } else {
            hotSiteLayout = getHttpSiteDAO().getHotSiteLayout();
            if (hotSiteLayout.isSuccess() && hotSiteLayout.size() > 0) {
                this.hotSiteLayout = hotSiteLayout;
            }
        }
        return hotSiteLayout;
    }

    @Override
    public SourceList getHotSiteList(SiteListCondition condition) {
        SourceList sourceList = getHttpSiteDAO().getHotSiteList(condition);
        // checkedFollowed is applied only to successful lists and only for guests.
        if (sourceList.isSuccess() && !DAOFactory.isLogin()) {
            checkedFollowed(sourceList);
        }
        return sourceList;
    }

    @Override
    public SourceList getHotSiteLayout2() {
        SourceList sourceList = getHttpSiteDAO().getHotSiteLayout2();
        if (sourceList.isSuccess() && !DAOFactory.isLogin()) {
            checkedFollowed(sourceList);
        }
        return sourceList;
    }

    @Override
    public void markAllRead() {
        httpDAO.markAllRead();

    }

    @Override
    protected void notifySourceChanged() {
        DataUpdateNotifyHandler.setUpdateMySites(true);

    }

    @Override
    public void markRead(String siteId, long time) {
        httpDAO.markRead(siteId, time);
    }

    /**
     * Offline and online article lists for one site use different prefixes,
     * "site_articlelist_<id>" and "site_alist_<id>", so they never share an entry.
     */
    @Override
    protected String getSourceArticleListCacheKey(String sourceId,
            boolean isOffline) {
        return isOffline ? "site_articlelist_" + sourceId : "site_alist_"
                + sourceId;
    }
}
