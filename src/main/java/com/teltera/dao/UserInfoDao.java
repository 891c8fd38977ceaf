/*
 * Contract for the current user's UserInfo: saving, reading, checking and removing it, and
 * updating the password, name, email or profile image from bytes and a file name.
 */
package com.teltera.dao;

import com.teltera.core.BaseObject;
import com.teltera.core.UserInfo;

public interface UserInfoDao {

	void saveUserInfo(UserInfo info);

	UserInfo updateInfo(UserInfo info);

	UserInfo getUserInfo();

	void removeUserInfo();

	UserInfo checkUserInfo();

	BaseObject updatePassword(String oldPassword, String newPassword);

	UserInfo updateUserName(String userName);

	UserInfo uploadProfile(byte[] bytes, String fileName);

	BaseObject updateEmail(String email);

}
