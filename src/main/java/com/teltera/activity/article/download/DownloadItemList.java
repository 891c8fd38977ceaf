/*
 * Keeps the rows of the offline download list: the constructor starts the inherited objects field
 * as an empty ArrayList, and both list-building overrides return null.
 */
package com.teltera.activity.article.download;

import com.teltera.core.BaseObjectList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DownloadItemList extends BaseObjectList<DownloadItem> {

	private static final long serialVersionUID = 3751766806528490938L;

	public DownloadItemList() {
		super();
		objects = new ArrayList<DownloadItem>();
	}

	@Override
	protected List<DownloadItem> getInitedList(JSONObject result) throws Exception {
		return null;
	}

	@Override
	protected List<DownloadItem> getInitedList() {
		return null;
	}

}
