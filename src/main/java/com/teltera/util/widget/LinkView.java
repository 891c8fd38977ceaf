/*
 * Shows text with its web addresses turned into tappable links.
 */
package com.teltera.util.widget;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose web addresses can be tapped. A tap elsewhere still reaches the list row.
 */
public class LinkView extends TextView {

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLinkText(String text) {
		setText(text);
		Linkify.addLinks(this, Linkify.WEB_URLS);
		// Linkify installs a movement method that sets these three back to true, so they must be
		// cleared after it.
		setFocusable(false);
		setClickable(false);
		setLongClickable(false);
	}
}
