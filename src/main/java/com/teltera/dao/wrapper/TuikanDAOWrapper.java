/*
 * Caches the user's tuikan list in front of a remote DAO, both in memory and through
 * CacheObjectManager. Reads try the memory copy, then the stored cache, then the server, and a
 * dirty flag in DataUpdateNotifyHandler forces a refresh. After each successful update, remove or
 * create, the returned list is stored in the cache and the memory copy is dropped. The next read
 * then loads that stored list. Article lists go straight to the remote DAO.
 */
package com.teltera.dao.wrapper;

import android.content.Context;

import com.teltera.activity.AppContext;
import com.teltera.core.ListCondition;
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanArticleList;
import com.teltera.core.kan.TuikanList;
import com.teltera.dao.TuikanDAO;
import com.teltera.util.CacheObjectManager;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;

/**
 * 推看的封装包装类
 */
public class TuikanDAOWrapper implements TuikanDAO {

    private TuikanDAO httpDAO;
    /**
     * The in-memory copy of the list. Null means the next read falls back to the stored cache or
     * the server.
     */
    private TuikanList list;

    public TuikanDAOWrapper(TuikanDAO httpDAO) {
        this.httpDAO = httpDAO;
    }

    @Override
    public TuikanList getMyTuikanList(Context context, boolean refresh) {
        TuikanList result;
        // The dirty flag is cleared before loading, so only this call is forced to refresh, even
        // if the load fails.
        if (DataUpdateNotifyHandler.isDirtyTuikanList()) {
            refresh = true;
            DataUpdateNotifyHandler.setDirtyTuikanList(false);
        }
        if (list == null && !refresh) {
            // The context is cast to AppContext, so callers must pass an AppContext or a
            // ClassCastException is thrown.
            result = (TuikanList) CacheObjectManager.getInstance().getCachedTuikanList((AppContext) context);
            if (result != null) {
                list = result;
                KiteUtils.info("getMyTuikanList hit refresh return cache");
                result = list;
                return result;
            }
        }
        if (list == null || refresh) {
            result = httpDAO.getMyTuikanList(context, refresh);
            if (result.isSuccess()) {
                list = result;
                CacheObjectManager.getInstance().updateCachedTuikanList((AppContext) context, list);
            } else {
                KiteUtils.info("getMyTuikanList remote " + result.getErrorTip() + " success:" + result.isSuccess());
            }
        } else {
            KiteUtils.info("getMyTuikanList no refresh return cache");
            result = list;
        }
        return result;

    }

    @Override
    public TuikanList update(Context context, Tuikan tuikan) {
        TuikanList result = httpDAO.update(context, tuikan);
        if (result.isSuccess()) {
            CacheObjectManager.getInstance().updateCachedTuikanList((AppContext) context, result);
            list = null;
        }
        return result;
    }

    @Override
    public TuikanList remove(Context context, String id, String newId) {
        TuikanList result = httpDAO.remove(context, id, newId);
        if (result.isSuccess()) {
            CacheObjectManager.getInstance().updateCachedTuikanList((AppContext) context, result);
            list = null;
        }
        return result;
    }

    @Override
    public TuikanList create(Context context, Tuikan tuikan) {
        TuikanList result = httpDAO.create(context, tuikan);
        if (result.isSuccess()) {
            CacheObjectManager.getInstance().updateCachedTuikanList((AppContext) context, result);
            list = null;
        }
        return result;
    }

    @Override
    public TuikanArticleList getTuikanArticleList(Context context, ListCondition condition) {
        return httpDAO.getTuikanArticleList(context, condition);
    }

}
