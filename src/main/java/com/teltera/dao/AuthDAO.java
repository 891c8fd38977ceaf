/*
 * Declares login by email and password and lookup of the current UserInfo.
 */
package com.teltera.dao;

import com.teltera.core.UserInfo;

public interface AuthDAO {
	public UserInfo login(String email,String password);
	public UserInfo getUserInfo();
}
