/*
 * Serializable holder for a Weibo author's id, screen_name, domain and proimg, filled either from
 * a JSON object or through setters after the no-arg constructor.
 */
package com.teltera.core.weibo;

import java.io.Serializable;

import org.json.JSONObject;

public class WeiboUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	private String screen_name;

	private String domain;

	private String proimg;
	
	/**
	 * All four keys are required: getString throws on a missing key, and that exception also makes
	 * the enclosing WeiboMessage parse fail.
	 */
	public WeiboUser(JSONObject object) throws Exception{
		this.id = object.getString("id");
		this.screen_name = object.getString("screen_name");
		this.domain = object.getString("domain");
		this.proimg = object.getString("proimg");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getProimg() {
		return proimg;
	}

	public void setProimg(String proimg) {
		this.proimg = proimg;
	}

	public WeiboUser() {
	}

}
