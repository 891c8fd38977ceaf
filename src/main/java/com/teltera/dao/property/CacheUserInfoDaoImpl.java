/*
 * Wraps another UserInfoDao and keeps the last saved or loaded UserInfo in memory, so repeated
 * reads skip the wrapped store. Saves and removals update both the field and the delegate, while
 * reads consult the field first.
 */
package com.teltera.dao.property;

import com.teltera.core.BaseObject;
import com.teltera.core.UserInfo;
import com.teltera.dao.UserInfoDao;

public class CacheUserInfoDaoImpl implements UserInfoDao {
	/**
	 * Null means not yet loaded or cleared by removeUserInfo, and makes the next getUserInfo
	 * reload from the delegate.
	 */
	private UserInfo userInfo;

	private final UserInfoDao userInfoDao;

	public CacheUserInfoDaoImpl(UserInfoDao userInfoDao) {
		super();
		this.userInfoDao = userInfoDao;
	}

	@Override
	public void saveUserInfo(UserInfo user) {
		// Set before delegating so later reads return this same object.
		this.userInfo = user;
		userInfoDao.saveUserInfo(user);
	}

	@Override
	public UserInfo checkUserInfo() {
		return null;
	}

	@Override
	public UserInfo getUserInfo() {

		if (userInfo == null) {
			synchronized (this) {
				userInfo = userInfoDao.getUserInfo();
			}

		}
		return userInfo;
	}

	@Override
	public void removeUserInfo() {
		userInfo = null;
		userInfoDao.removeUserInfo();
	}

	@Override
	public UserInfo uploadProfile(byte[] imgs, String filedName) {
		return null;
	}

	@Override
	public UserInfo updateInfo(UserInfo user) {
		return null;
	}

	@Override
	public UserInfo updateUserName(String name) {
		return null;
	}

	@Override
	public BaseObject updateEmail(String email) {
		return null;
	}

	@Override
	public BaseObject updatePassword(String oldOassword, String newPassword) {
		return null;
	}

}
