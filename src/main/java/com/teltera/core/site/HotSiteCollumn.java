/*
 * A Source parsed by its parent constructor and always typed TYPE_SITE.
 */
package com.teltera.core.site;

import com.teltera.core.source.Source;

import org.json.JSONObject;

/**
 * One cell of a hot-site layout row: a site, read like any Source ("id" required).
 */
public class HotSiteCollumn extends Source {

	private static final long serialVersionUID = -6929330962385813505L;

	public HotSiteCollumn(JSONObject object) throws Exception {
		super(object);
		// This runs after super, so any type Source read from the JSON is overwritten.
		setType(TYPE_SITE);
	}

}
