/*
 * Holds SourceCount entries, either parsed from the "items" array of a response or built directly
 * from one entry or a list. The JSON constructor hands parsing to the base class, and the
 * getInitedList overrides supply the parsed entries and an empty default.
 */
package com.teltera.core.source;

import com.teltera.core.BaseObjectList;
import com.teltera.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SourceCountList extends BaseObjectList<SourceCount> {

	private static final long serialVersionUID = -6491201267927304108L;

	public static SourceList getDefaultErrorList() {
		return new SourceList(ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
	}

	public static SourceList getBadNetWorkList() {
		return new SourceList(ERROR_BAD_NETWORK,
				Constants.ERROR_MESSAGE_BAD_NETWORK);
	}

	public SourceCountList(SourceCount topic) {
		super();
		this.objects = new ArrayList<SourceCount>(1);
		objects.add(topic);
	}

	public SourceCountList(List<SourceCount> topicList) {
		super();
		// Copies into a fresh ArrayList, so later changes to the caller's list do not reach this
		// one.
		this.objects = new ArrayList<SourceCount>(topicList);
	}

	public SourceCountList() {
		super();
		this.objects = new ArrayList<SourceCount>(1);
	}

	public SourceCountList(Throwable e, String content) {
		super(e, content);
	}

	public SourceCountList(int code, String errorMsg) {
		super(code, errorMsg);
	}

	public SourceCountList(JSONObject object) throws Exception {
		super(object);
	}

	@Override
	protected List<SourceCount> getInitedList(JSONObject object)
			throws Exception {
		// A missing "items" key makes getJSONArray throw, which fails the whole construction. Each
		// element must itself be a JSON object.
		JSONArray jsarr = object.getJSONArray("items");
		List<SourceCount> topics = new ArrayList<SourceCount>(jsarr.length());
		for (int i = 0; i < jsarr.length(); i++) {
			topics.add(new SourceCount(jsarr.getJSONObject(i)));
		}
		return topics;
	}

	@Override
	protected List<SourceCount> getInitedList() {
		return new ArrayList<SourceCount>(0);
	}

}
