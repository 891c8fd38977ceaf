/*
 * Stores the logged-in user's details as string properties in the AppConfig instance for the given
 * Context, and rebuilds a UserInfo from them. saveUserInfo builds one Properties set and writes it
 * in a single call. getUserInfo reads each key back with a default, and removeUserInfo deletes the
 * listed keys. Key names in these methods must match for a saved user to read back.
 */
package com.teltera.dao.property;

import android.content.Context;

import com.teltera.core.BaseObject;
import com.teltera.core.UserInfo;
import com.teltera.dao.UserInfoDao;
import com.teltera.util.AppConfig;
import com.teltera.util.CyptoUtils;
import com.teltera.util.StringUtils;

import java.util.Properties;

public class UserInfoDaoImpl implements UserInfoDao {
	private final Context context;

	

	public UserInfoDaoImpl(Context context) {
		super();
		this.context = context;
	}

	@Override
	public UserInfo checkUserInfo() {
		return null;
	}

	@Override
	public void saveUserInfo(final UserInfo user) {
		// 保存用户登陆信息
		Properties ps = new Properties() {
			{
				// The id is stored as decimal text so getUserInfo can turn it back into a long.
				// The optional fields below are written only when present, because a Properties
				// entry cannot hold null.
				setProperty("user.uid", String.valueOf(user.getId()));
				setProperty("user.email", user.getEmail());
				setProperty("user.name", user.getName());
				if(user.getUid()!=null){
					setProperty("user.uid2", user.getUid());
				}
				if(user.getToken()!=null){
					setProperty("user.token", user.getToken());
				}
				// The password is stored only in CyptoUtils.encode form, and getUserInfo decodes
				// it with the same first argument, so both places must change together.
				if (user.hasPassword()) {
					setProperty("user.pwd",
							CyptoUtils.encode("MyTuiCool", user.getPassword()));
				}
				if (user.getProfilePic() != null) {
					setProperty("user.profile", user.getProfilePic());
				}
				if (user.hasQqName()) {
					setProperty("user.qq_name", user.getQqName());
				}
				if (user.hasWeiboName()) {
					setProperty("user.weibo_name", user.getWeiboName());
				}
				if (user.hasWeixinName()) {
					setProperty("user.weixin_name", user.getWeixinName());
				}
			}
		};
		this.setProperties(ps);
	}

	@Override
	public UserInfo uploadProfile(final byte[] imgs, final String filedName) {
		return null;
	}

	@Override
	public UserInfo updateInfo(final UserInfo user) {
		return null;
	}

	@Override
	public UserInfo updateUserName(final String name) {
		return null;
	}

	@Override
	public BaseObject updateEmail(final String email) {
		return null;
	}

	@Override
	public BaseObject updatePassword(final String oldOassword,
			final String newPassword) {
		return null;
	}

	@Override
	public UserInfo getUserInfo() {
		final UserInfo lu = new UserInfo();

		// A missing uid falls back to "0", so an empty store yields id 0.
		lu.setId(StringUtils.toLong(getProperty("user.uid", "0")));
		lu.setName(getProperty("user.name", ""));
		
		// UNLOGIN_PASSWORD doubles as the missing-value marker. When the key is absent the marker
		// comes back unchanged and decode is skipped.
		String password = getProperty("user.pwd", UserInfo.UNLOGIN_PASSWORD);
		if(!password.equals(UserInfo.UNLOGIN_PASSWORD)){
			password = CyptoUtils.decode("MyTuiCool",
					password);
		}
		
		lu.setPassword(password);
		
		lu.setEmail(getProperty("user.email", UserInfo.UNLOGIN_EMAIL));
		
		// A null default means an absent key leaves the UserInfo field at whatever the constructor
		// set, instead of calling the setter.
		final String profile = getProperty("user.profile", null);
		if (null != profile) {
			lu.setProfile(profile);
		}
		
		final String uid = getProperty("user.uid2", null);
		if (null != uid) {
			lu.setUid(uid);
		}
		
		final String token = getProperty("user.token", null);
		if (null != token) {
			lu.setToken(token);
		}
		
		final String weibo = getProperty("user.weibo_name", null);
		if (weibo != null) {
			lu.setWeiboName(weibo);
		}
		
		final String qq = getProperty("user.qq_name", null);
		if (qq != null) {
			lu.setQqName(qq);
		}
		
		final String weixin = getProperty("user.weixin_name", null);
		if (weixin != null) {
			lu.setWeixinName(weixin);
		}
		return lu;
	}

	@Override
	public void removeUserInfo() {
		// 清理用户登陆信息
		removeProperty("user.uid", "user.name", "user.pwd", "user.profile",
				"user.token", "user.uid2", "user.qq_name", "user.weibo_name",
				"user.weixin_name");
	}

	private void setProperties(Properties ps) {
		AppConfig.getAppConfig(context).set(ps);
	}

	/**
	 * 获取Configuration对应的属性
	 */
	private String getProperty(String key, String defaultValue) {
		String value = AppConfig.getAppConfig(context).get(key);
		// With a null default the raw stored value is returned, possibly null. Otherwise the
		// default replaces only a missing value: an absent "user.name" with default "" gives "".
		return null == defaultValue || null != value ? value : defaultValue;
	}

	private void removeProperty(String... key) {
		AppConfig.getAppConfig(context).remove(key);
	}

}
