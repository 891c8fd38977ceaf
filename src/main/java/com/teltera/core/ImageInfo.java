/*
 * Holds one image's url, local cache path and size. The two constructors differ in where the id
 * comes from, and getTuicoolImageId is the shared rule that makes a bare url and a meta entry
 * agree on an id.
 */
package com.teltera.core;

import org.json.JSONObject;

/**
 * An image of an article: its url and size from the image meta of the detail, and the local file
 * once it is downloaded. The id is the one getTuicoolImageId takes from the url, so an <img> in
 * the content finds its meta.
 */
public class ImageInfo extends BaseObject {

	private static final long serialVersionUID = -7373409911962946178L;

	private String url;
	/**
	 * cacheUrl stays null until setCacheUrl is called.
	 */
	private String cacheUrl;
	/**
	 * Width and height stay 0 when unknown: the url constructor never sets them, and the JSON one
	 * sets them only when the key is present.
	 */
	private int width;
	private int height;

	/**
	 * An image with no meta; its id is taken from the url, or is the url itself.
	 */
	public ImageInfo(String url) {
		super();
		this.url = url;
		this.id = getTuicoolImageId(url);
		// For a url from another host getTuicoolImageId returns null, so the whole url serves as
		// the id.
		if (this.id == null) {
			this.id = url;
		}
	}

	/**
	 * "id" and "url" are required; "width" and "height" are optional.
	 */
	public ImageInfo(JSONObject object) throws Exception {
		super();
		id = object.getString("id");
		url = object.getString("url");
		if (object.has("width")) {
			width = object.getInt("width");
		}
		if (object.has("height")) {
			height = object.getInt("height");
		}
	}

	/**
	 * The id of an image on the image host: the last path segment, cut at "!" or "?", without
	 * its extension. "http://img.tuicool.example/a1b2.jpg!web" gives "a1b2". Null for any other
	 * url.
	 */
	public static String getTuicoolImageId(String url) {
		if (url == null || !url.contains("tuicool")) {
			return null;
		}
		String name = url;
		int index = name.indexOf('?');
		if (index >= 0) {
			name = name.substring(0, index);
		}
		index = name.indexOf('!');
		if (index >= 0) {
			name = name.substring(0, index);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		index = name.lastIndexOf('.');
		// index > 0 keeps a name that starts with the dot, so ".jpg" stays ".jpg" rather than
		// becoming empty.
		if (index > 0) {
			name = name.substring(0, index);
		}
		// A url ending in "/" leaves an empty name and gives null.
		return name.length() > 0 ? name : null;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCacheUrl() {
		return cacheUrl;
	}

	public void setCacheUrl(String cacheUrl) {
		this.cacheUrl = cacheUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return "ImageInfo [id=" + id + ", url=" + url + ", width=" + width + ", height=" + height
				+ ", cacheUrl=" + cacheUrl + "]";
	}

}
