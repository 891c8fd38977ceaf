/*
 * Groups named topics parsed from one JSON object. Its "name" is required, and its topics come
 * from "topics" or else "items". getTopicList wraps the topics in a SourceList for list-based
 * callers.
 */
package com.teltera.core.topic;

import com.teltera.core.BaseObject;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListCategory extends BaseObject {

	private static final long serialVersionUID = 7981882445970120273L;

	private String name;
	private List<Source> topics;

	public TopicListCategory(JSONObject object) throws Exception {
		super();
		this.name = object.getString("name");

		JSONArray jsarr = null;

		if (object.has("topics")) {
			jsarr = object.getJSONArray("topics");
		} else if (object.has("items")) {
			jsarr = object.getJSONArray("items");
		}

		topics = new ArrayList<Source>();
		// The null check in the loop condition turns a missing array into an empty list instead of
		// an exception.
		for (int i = 0; jsarr != null && i < jsarr.length(); i++) {
			Source topic = new Source(jsarr.getJSONObject(i));
			topics.add(topic);
		}
	}

	public TopicListCategory(String name, List<Source> topics) {
		super();
		this.name = name;
		// Keeps the caller's list itself, so later changes to that list show here.
		this.topics = topics;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SourceList getTopicList() {
		return new SourceList(topics);
	}

	public List<Source> getTopics() {
		return topics;
	}

	public void setTopics(List<Source> topics) {
		this.topics = topics;
	}

	@Override
	public String toString() {
		return "TopicListCategory [name=" + name + ", topics=" + topics + "]";
	}

}
