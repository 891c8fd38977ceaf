/*
 * Row model that carries either header text or a DownloadState, depending on which constructor
 * built it. type decides which of the two toString prints.
 */
package com.teltera.activity.article.download;

import com.teltera.core.BaseObject;

/**
 * One row of the offline download list: a section header (type 1, with its text) or a source to
 * download (type 0, with its state), and its section and list positions.
 */
public class DownloadItem extends BaseObject {

	private static final long serialVersionUID = -2877693151370004312L;

	public int type;
	public String text;
	public DownloadState state;
	public int sectionPosition;
	public int listPosition;

	public DownloadItem(int type, String text) {
		super();
		this.type = type;
		this.text = text;
	}

	public DownloadItem(int type, DownloadState state) {
		super();
		this.type = type;
		this.state = state;
	}

	@Override
	public String toString() {
		// Type 1 prints the header text. Any other type prints the state, which String.valueOf
		// turns into "null" when it is unset.
		return type == 1 ? text : String.valueOf(state);
	}

}
