/*
 * Splits user info work between two stores. Saving, reading and removing go to the local cache
 * DAO. Profile upload, field updates and the server check go to the remote DAO. Results of the
 * remote calls are returned as they are and are not written to the local cache here, so a caller
 * that wants the local copy current must call saveUserInfo itself.
 */
package com.teltera.dao.wrapper;

import com.teltera.core.BaseObject;
import com.teltera.core.UserInfo;
import com.teltera.dao.UserInfoDao;
import com.teltera.dao.http.HttpUserInfoDaoImpl;
import com.teltera.dao.property.CacheUserInfoDaoImpl;

/**
 * 用户信息的封装类，本地数据以缓存为准
 */
public class UserInfoDaoWrapper implements UserInfoDao {

    private HttpUserInfoDaoImpl httpDAO;
    private CacheUserInfoDaoImpl dbDAO;

    public HttpUserInfoDaoImpl getHttpDAO() {
        return httpDAO;
    }

    public void setHttpDAO(HttpUserInfoDaoImpl httpDAO) {
        this.httpDAO = httpDAO;
    }

    public CacheUserInfoDaoImpl getDbDAO() {
        return dbDAO;
    }

    public void setDbDAO(CacheUserInfoDaoImpl dbDAO) {
        this.dbDAO = dbDAO;
    }

    @Override
    public void saveUserInfo(UserInfo ui) {
        dbDAO.saveUserInfo(ui);
    }

    @Override
    public UserInfo getUserInfo() {
        return dbDAO.getUserInfo();
    }

    @Override
    public void removeUserInfo() {
        dbDAO.removeUserInfo();
    }

    @Override
    public UserInfo uploadProfile(byte[] datas, String fileType) {
        return httpDAO.uploadProfile(datas, fileType);
    }

    @Override
    public UserInfo updateInfo(UserInfo ui) {
        return httpDAO.updateInfo(ui);
    }

    @Override
    public UserInfo updateUserName(String uName) {
        return httpDAO.updateUserName(uName);
    }

    @Override
    public BaseObject updateEmail(String email) {
        return httpDAO.updateEmail(email);
    }

    @Override
    public BaseObject updatePassword(String oPW, String nPW) {
        return httpDAO.updatePassword(oPW, nPW);
    }

    @Override
    public UserInfo checkUserInfo() {
        // This asks the server, unlike getUserInfo, which reads only the local cache.
        return httpDAO.checkUserInfo();
    }
}
