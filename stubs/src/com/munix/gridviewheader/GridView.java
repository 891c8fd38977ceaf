// Stand-in for the munix GridViewHeader library (com.munix.gridviewheader.GridView), which Maven Central does not serve.
package com.munix.gridviewheader;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The grid that the source screens show. The app adds no header to it, so it is a plain grid.
 */
public class GridView extends android.widget.GridView {

	public GridView(Context context) {
		super(context);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
