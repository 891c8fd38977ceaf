/*
 * Holds one followable source read from JSON: display name, image, follow flag, language, type,
 * description and cover. The JSON constructor delegates to parseData, which accepts alternative
 * key names. Static helpers derive the follow limit and its tip from the login state. Equality and
 * hashing use only id, so two instances with the same id are interchangeable in sets and lookups.
 */
package com.teltera.core.source;

import com.teltera.core.BaseObject;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class Source extends BaseObject {

	private static final long serialVersionUID = 2572858648504509451L;

	public static int TYPE_TOPIC = 1;
	public static int TYPE_SITE = 2;
	public static int TYPE_REC = 3;
	public static int TYPE_HOT = 4;
	public static int TYPE_LATE = 5;

	/**
	 * Stays -1 when the JSON has no "lang". The initializer runs before the constructor body calls
	 * parseData, so a parsed value is not overwritten.
	 */
	private int lang = -1;

	private String name;
	private String image;
	private String cover;

	private boolean followed;// 是否订阅
	private int type;
	private String desc;
	private int times;

	public Source() {
	}

	public Source(String id, String name, String image, boolean followed) {
		this.id = id;
		this.name = name;
		this.image = image;
		this.followed = followed;
	}

	/**
	 * Throws if "id" is missing, because parseData reads it without a has() check.
	 */
	public Source(JSONObject object) throws Exception {
		super();
		parseData(object);
	}

	/**
	 * 获取频道订阅已经超过限制数量后的提示字符窜
	 */
	public static String getBeyondFollowLimitTip() {
		if (!DAOFactory.isLogin()) {
			return "订阅数达到上限，请登录订阅更多频道";
		} else {
			return "订阅数达到上限，请整理不感兴趣的订阅频道";
		}
	}

	/**
	 * 是否已经超过频道订阅的限制数字
	 */
	public static boolean isBeyondFollowLimit(int count) {
		// Compares with >=, so reaching the limit already counts: a logged-out user with 200
		// follows gets true.
		int limit = getFollowLimit();
		return count >= limit;
	}

	/**
	 * 频道订阅数量限制，未登录的用户只允许部分订阅
	 */
	private static int getFollowLimit() {
		// Logged-in users get 600, and logged-out users get 600 / 3 = 200.
		int FOLLOW_COUNT_LIMIT = 600;
		if (!DAOFactory.isLogin()) {
			FOLLOW_COUNT_LIMIT = FOLLOW_COUNT_LIMIT / 3;
		}
		return FOLLOW_COUNT_LIMIT;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	/**
	 * "name" wins over "title", and "image" wins over "img". Every key except "id" is optional,
	 * and an absent key leaves the field's current value in place.
	 */
	@Override
	protected void parseData(JSONObject object) throws Exception {
		id = object.getString("id");
		if (object.has("name")) {
			name = object.getString("name");
		} else if (object.has("title")) {
			name = object.getString("title");
		}
		if (object.has("image")) {
			image = object.getString("image");
		} else if (object.has("img")) {
			image = object.getString("img");
		}

		if (object.has("followed")) {
			followed = object.getBoolean("followed");
		}
		if (object.has("cover")) {
			cover = object.getString("cover");
		}

		if (object.has("lang")) {
			lang = object.getInt("lang");
		}

		if (object.has("time")) {
			this.time = object.getLong("time");
		}

		if (object.has("desc")) {
			this.desc = object.getString("desc");
		}

		if (object.has("type")) {
			this.type = object.getInt("type");
		}

	}

	public boolean isValid() {
		return id != null && name != null;
	}

	public boolean isLangEn() {
		return lang == 2;
	}

	public int getLang() {
		return lang;
	}

	public void setLang(int lang) {
		this.lang = lang;
	}

	public boolean isTypeTopic() {
		return type == TYPE_TOPIC;
	}

	public boolean isTypeSite() {
		return type == TYPE_SITE;
	}

	public boolean isTypeRec() {
		return type == TYPE_REC;
	}

	public boolean isTypeHot() {
		return type == TYPE_HOT;
	}

	public boolean isTypeLate() {
		return type == TYPE_LATE;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	/**
	 * Returns the stripped original URL when KiteUtils says big images should load, and otherwise
	 * the stored URL, which may carry a size suffix.
	 */
	public String getValidImage() {
		return KiteUtils.isLoadBigImage() ? getBigImage() : getImage();
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBigImage() {
		if (image == null) {
			return null;
		} else {
			// strip the size suffix after "!" to get the original image
			int index = image.indexOf("!");
			String str = image;
			// The check is index > 0, so a URL that starts with "!" is kept whole. For example,
			// "a.jpg!small" becomes "a.jpg", and a URL without "!" is returned unchanged.
			if (index > 0) {
				str = image.substring(0, index);
			}
			return str;
		}
	}

	/**
	 * 构建 周榜topic 名称
	 */
	public void buildWeeklyName() {
		// Needs time set first, e.g. by parseData from "time". The week follows the default
		// Calendar locale's rules. The month is 0-based, hence +1, and the week is WEEK_OF_MONTH
		// minus one.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		String month = (calendar.get(Calendar.MONTH) + 1) + "";
		String week = (calendar.get(Calendar.WEEK_OF_MONTH) - 1) + "";

		setName(month + "月第" + week + "周");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only id, matching equals, so a null id hashes to 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Source other = (Source) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Source [name=" + name + ", image=" + image + ", cover="
				+ cover + ", followed=" + followed + ", type=" + type
				+ ", lang=" + lang + ", times=" + times + "]";
	}

}
