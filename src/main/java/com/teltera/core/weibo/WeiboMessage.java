/*
 * Holds one Weibo post parsed from a JSON object, with its author as a WeiboUser and an optional
 * reposted post nested as another WeiboMessage. The JSON constructor fills every field and
 * recurses into rtweet, and the text helpers derive display strings from the stored text.
 */
package com.teltera.core.weibo;

import com.teltera.core.BaseObject;

import org.json.JSONObject;

public class WeiboMessage extends BaseObject {
	
	private static final long serialVersionUID = 1L;

	private String id;

	private String pubtime_str;

	private String rtime_str;

	private String text;

	private String tnpic;

	private String opic;

	private String mpic;

	private String rt_num;

	private String cmt_num;

	private boolean liked;
	
	private WeiboMessage rtweet;

	private WeiboUser user;
	
	public WeiboMessage(){
		
	}
	
	
	/**
	 * Every key except rtweet must be present, because getString, getBoolean and getJSONObject
	 * throw on a missing key, so a message without user fails the whole parse. Counts such as
	 * rt_num and cmt_num are kept as strings.
	 */
	public WeiboMessage(JSONObject object) throws Exception{
		this.id = object.getString("id");
		this.pubtime_str = object.getString("pubtime_str");
		this.rtime_str = object.getString("rtime_str");
		this.text = object.getString("text");
		this.tnpic = object.getString("tnpic");
		this.opic = object.getString("opic");
		this.mpic = object.getString("mpic");
		this.rt_num = object.getString("rt_num");
		this.cmt_num = object.getString("cmt_num");
		this.liked = object.getBoolean("liked");
		// A missing rtweet and a JSON null rtweet both leave rtweet null; otherwise the nested
		// object goes through this same constructor, so it also needs its own user.
		if(object.has("rtweet")&&!object.isNull("rtweet")){
			this.rtweet = new WeiboMessage(object.getJSONObject("rtweet"));
		}
		JSONObject userObject = object.getJSONObject("user");
		this.user = new WeiboUser(userObject);
		
		
	}
	
	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getPubtime_str() {
		return pubtime_str;
	}

	public void setPubtime_str(String pubtime_str) {
		this.pubtime_str = pubtime_str;
	}

	public String getRtime_str() {
		return rtime_str;
	}

	public void setRtime_str(String rtime_str) {
		this.rtime_str = rtime_str;
	}

	public String getText() {
		// Null text reads as an empty string, so getPlainText and getDetailText never work on
		// null.
		return text==null?"":text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTnpic() {
		return tnpic;
	}

	public void setTnpic(String tnpic) {
		this.tnpic = tnpic;
	}

	public String getOpic() {
		return opic;
	}

	public void setOpic(String opic) {
		this.opic = opic;
	}

	public String getMpic() {
		return mpic;
	}
	
	public boolean hasPic(){
		// Only mpic is checked; a message with just tnpic or opic set does not count as having a
		// picture.
		return this.mpic!=null&&this.mpic.length()>0;
	}

	public void setMpic(String mpic) {
		this.mpic = mpic;
	}

	public String getRt_num() {
		return rt_num;
	}

	public void setRt_num(String rt_num) {
		this.rt_num = rt_num;
	}

	public String getCmt_num() {
		return cmt_num;
	}

	public void setCmt_num(String cmt_num) {
		this.cmt_num = cmt_num;
	}

	

	public WeiboMessage getRtweet() {
		return rtweet;
	}

	public void setRtweet(WeiboMessage rtweet) {
		this.rtweet = rtweet;
	}

	public WeiboUser getUser() {
		return user;
	}

	public void setUser(WeiboUser user) {
		this.user = user;
	}

	//清楚微薄的img标签，只保留纯文本
	public String getPlainText() {
		// The first alternative removes any tag whose second character is / or a, such as <a
		// href=x> and </a>; the other two remove an image tag's prefix up to alt=" and its closing
		// "/>, leaving the alt text inline, so hi<img src=x alt="smile"/> becomes hismile.
		return getText().replaceAll("<[/a]([^>]*)>|<img src=([^>]*)alt=\"|\"/>", "");
	}
	
	public String getDetailText(){
		return this.getText();
	}
	
	
	@Override
	public String toString() {
		return "WeiboMessage [id=" + id + ", pubtime_str=" + pubtime_str
				+ ", rtime_str=" + rtime_str +", text=" + text + ", liked="
				+ liked +  ", user="+user.getScreen_name() + "]";
	}

	

}
