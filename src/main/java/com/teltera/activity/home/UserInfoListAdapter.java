/*
 * Adapts a list of Source items to rows with a tip and a value text, reusing inflated rows through
 * a ViewHolder kept in the view tag.
 */
package com.teltera.activity.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.core.BaseObjectList;
import com.teltera.core.source.Source;

public class UserInfoListAdapter extends ListBaseAdapter {

	public UserInfoListAdapter(Context context, BaseObjectList objectList,
			int layoutID) {
		super(context, objectList, layoutID);
	}

	/**
	 * Inflates only when no recycled view is given, and attaches a holder so reused rows skip
	 * findViewById.
	 */
	private View getConvertView(View convertView, ViewGroup parent) {

		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attach false gives the row the list's layout params without
			// adding it to the list.
			convertView = li.inflate(layoutID, parent, false);
			holder.tip = (TextView) convertView.findViewById(R.id.tip);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}
		return convertView;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = getConvertView(convertView, parent);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Every item must be a Source. The name view shows getImage() and the tip view shows
		// getName(), matching the edit handlers, which treat getImage() as the current value.
		Source source = (Source) getItem(position);
		holder.name.setText(source.getImage());
		holder.tip.setText(source.getName());
		return convertView;
	}

	public final class ViewHolder {
		public TextView tip;
		public TextView name;
	}

}
