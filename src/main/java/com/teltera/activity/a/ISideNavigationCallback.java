/*
 * Contract for handling a click on a side navigation list item.
 */
package com.teltera.activity.a;

import android.view.View;
import android.widget.AdapterView;

public interface ISideNavigationCallback {

	
	public void onSideNavigationItemClick(int itemId, View itemView,
			AdapterView<?> parent, long id);
}
