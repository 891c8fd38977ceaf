/*
 * Holds a list of Source entries plus a navigation list of sources and a list id. The base class
 * parses the main entries through getInitedList, which accepts one of three array keys. For
 * successful responses only, the JSON constructor then reads "navi" and "id". updateSelected uses
 * the followed flag as a single-selection marker.
 */
package com.teltera.core.source;

import com.teltera.core.BaseObjectList;
import com.teltera.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourceList extends BaseObjectList<Source> {

	private static final long serialVersionUID = -4818620505061705515L;

	public static SourceList getDefaultErrorList() {
		return new SourceList(ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
	}

	public static SourceList getBadNetWorkList() {
		return new SourceList(ERROR_BAD_NETWORK,
				Constants.ERROR_MESSAGE_BAD_NETWORK);
	}

	/**
	 * Starts empty and is only ever replaced by a parsed list, so getNavList and toString never
	 * see null.
	 */
	private List<Source> navList = new ArrayList<Source>(0);

	public SourceList() {
		super();
		this.objects = new ArrayList<Source>(1);
	}

	public SourceList(int code, String errorMsg) {
		super(code, errorMsg);
	}

	public SourceList(Source topic) {
		super();
		this.objects = new ArrayList<Source>(1);
		objects.add(topic);
	}

	public SourceList(Throwable e, String content) {
		super(e, content);
	}

	public SourceList(List<Source> topics) {
		super();
		this.objects = new ArrayList<Source>(topics);
	}

	public SourceList(JSONObject object) throws Exception {
		super(object);
		if (isSuccess()) {
			if (object.has("navi")) {
				JSONArray naviArray = object.getJSONArray("navi");
				navList = new ArrayList<Source>(naviArray.length());
				for (int i = 0; i < naviArray.length(); i++) {
					navList.add(new Source(naviArray.getJSONObject(i)));
				}
			}

			if (object.has("id")) {
				this.id = object.getString("id");
			}
		}
	}

	public void addTopic(Source topic) {
		objects.add(topic);
	}

	@Override
	protected List<Source> getInitedList(JSONObject object) throws Exception {
		// Checks "topics", then "items", then "sites". The first key present wins, and a response
		// with none of them throws.
		JSONArray jsarr = null;
		if (object.has("topics")) {
			jsarr = object.getJSONArray("topics");
		} else if (object.has("items")) {
			jsarr = object.getJSONArray("items");
		} else if (object.has("sites")) {
			jsarr = object.getJSONArray("sites");
		} else {
			throw new RuntimeException("无效的数据格式！");
		}

		List<Source> topics = new ArrayList<Source>(jsarr.length());
		for (int i = 0; i < jsarr.length(); i++) {
			topics.add(new Source(jsarr.getJSONObject(i)));
		}
		return topics;
	}

	/**
	 * Clears followed on every entry, then sets it on the entry at index. An out-of-range index
	 * throws after all the flags have already been cleared.
	 */
	public void updateSelected(int index) {
		if (objects != null) {
			for (Source topic : objects) {
				topic.setFollowed(false);
			}
			objects.get(index).setFollowed(true);
		}
	}

	@Override
	protected List<Source> getInitedList() {
		return new ArrayList<Source>(0);
	}

	public List<Source> getNavList() {
		return navList;
	}

	public SourceList getNavSourceList() {
		// Copies the list but not its Source objects, so changes to the returned list's membership
		// leave navList unchanged.
		return new SourceList(navList);
	}

	@Override
	public String toString() {
		return "TopicList [navList=" + navList.size() + ", objects="
				+ objects.size() + ", hasNext=" + hasNext + ", code=" + code
				+ ", errorMsg=" + errorMsg + "]";
	}

}
