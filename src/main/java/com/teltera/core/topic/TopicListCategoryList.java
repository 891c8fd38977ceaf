/*
 * Parses the "items" array of a response into named topic categories. It offers two flattened
 * views as SourceLists: every category's topics in one list, and one navigation entry per
 * category. Navigation positions line up with category positions, so getCategoryName(pos) names
 * the entry at the same index.
 */
package com.teltera.core.topic;

import com.teltera.core.BaseObjectList;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListCategoryList extends BaseObjectList<TopicListCategory> {

	private static final long serialVersionUID = -8306173899913847517L;

	public static TopicListCategoryList getDefaultErrorList() {
		return new TopicListCategoryList(ERROR_SHIT,
				Constants.ERROR_MESSAGE_SHIT);
	}

	public static TopicListCategoryList getBadNetWorkList() {
		return new TopicListCategoryList(ERROR_BAD_NETWORK,
				Constants.ERROR_MESSAGE_BAD_NETWORK);
	}

	public TopicListCategoryList(Throwable e, String content) {
		super(e, content);
	}

	public TopicListCategoryList(int code, String errorMsg) {
		super(code, errorMsg);
	}

	public String getCategoryName(int pos) {
		TopicListCategory category = get(pos);
		return category.getName();
	}

	public TopicListCategoryList(JSONObject object) throws Exception {
		super(object);

	}

	public SourceList getAllSourceList() {
		SourceList sourceList = new SourceList();
		List<TopicListCategory> categories = gets();
		if (categories != null) {
			for (TopicListCategory category : categories) {
				// Topics are appended in category order and not de-duplicated, so a topic that
				// appears in two categories appears twice.
				sourceList.addAll(category.getTopics());
			}
		} else {
			return sourceList;
		}

		return sourceList;
	}

	@Override
	protected List<TopicListCategory> getInitedList(JSONObject object)
			throws Exception {
		// A missing "items" key throws, which fails the whole construction.
		JSONArray jsarr = object.getJSONArray("items");
		List<TopicListCategory> topics = new ArrayList<TopicListCategory>(
				jsarr.length());
		for (int i = 0; i < jsarr.length(); i++) {
			topics.add(new TopicListCategory(jsarr.getJSONObject(i)));
		}
		return topics;
	}

	public SourceList getNaviList() {
		SourceList sourceList = new SourceList();
		List<TopicListCategory> categories = gets();
		if (categories != null) {
			int index = 0;
			for (TopicListCategory category : categories) {
				// These entries are placeholders with only id and name set. The id is the
				// category's position as a string, e.g. "0", "1", "2" for three categories.
				Source source = new Source();
				source.setId((index++) + "");
				source.setName(category.getName());
				sourceList.add(source);
			}
		} else {
			return sourceList;
		}

		return sourceList;
	}

	@Override
	protected List<TopicListCategory> getInitedList() {
		return new ArrayList<TopicListCategory>(0);
	}

}
