/*
 * Plain bean for one sign-in: type holds one of the TYPE_ constants, and the other fields are
 * filled in by setters.
 */
package com.teltera.core;

import java.io.Serializable;

/**
 * Sign-in result of a social platform (Sina weibo, QQ weibo, QQ, WeChat), posted to the server to
 * connect or register the account.
 */
public class OauthToken implements Serializable {

	private static final long serialVersionUID = -3563911536232357004L;

	public static int TYPE_SINA = 1;
	public static int TYPE_QQ_WEIBO = 2;
	public static int TYPE_QQ = 3;
	public static int TYPE_WEIXIN = 4;

	/**
	 * type defaults to 0, which matches none of the TYPE_ constants, until setType is called.
	 */
	private int type;
	private String uid;
	private String name;
	private String token;
	private String image;
	private long expireTime;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	@Override
	public String toString() {
		// The token field is not part of this text, so a logged OauthToken shows who signed in but
		// not the token.
		return "OauthToken [type=" + type + ", uid=" + uid + ", name=" + name + ", image=" + image
				+ ", expireTime=" + expireTime + "]";
	}

}
