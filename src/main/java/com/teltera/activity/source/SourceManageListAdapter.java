/*
 * Adapter over a SourceList that binds each row's image and name and reuses inflated rows through
 * a ViewHolder kept in the view tag. change and remove edit the underlying list directly and then
 * call notifyDataSetChanged, so the list view redraws from it. get casts the shared objectList to
 * SourceList, so the adapter must be built with one.
 */
package com.teltera.activity.source;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;

/**
 * Rows of the drag-sort manage list. The row layout also holds R.id.drag_handle and
 * R.id.click_remove, which the DragSortController finds by itself; change and remove apply its
 * drops and removals to the list.
 */
public class SourceManageListAdapter extends ListBaseAdapter {

	public SourceManageListAdapter(Context context, SourceList list, int layoutID) {
		super(context, list, layoutID);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the list view has none to recycle. A recycled row keeps its
		// holder, and every field is bound again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInfo.inflate(layoutID, null);
			holder.proimg = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Source c = get(position);

		BitmapDrawable bd = (BitmapDrawable) holder.proimg.getResources().getDrawable(R.drawable.topic);
		KiteImageLoader.getInstance().load(c.getImage(), holder.proimg, ImageType.TOPIC, false, bd);
		holder.name.setText(c.getName());
		return convertView;
	}

	/**
	 * Moves the item at from to the index to.
	 */
	public void change(int from, int to) {
		Source source = get(from);
		SourceList list = (SourceList) objectList;
		// The removal happens first, so to is applied to the list with the moved item already
		// gone.
		list.remove(from);
		list.replace(source, to);
		notifyDataSetChanged();
	}

	public void remove(int which) {
		((SourceList) objectList).remove(which);
		notifyDataSetChanged();
	}

	public Source get(int position) {
		return ((SourceList) objectList).get(position);
	}

	public final class ViewHolder {
		public TextView name;
		public ImageView proimg;
	}
}
