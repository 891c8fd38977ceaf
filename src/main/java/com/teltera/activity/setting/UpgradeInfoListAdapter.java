/*
 * Shows each UpgradeInfo item as three text fields, reusing recycled row views through a
 * ViewHolder kept in each view's tag.
 */
package com.teltera.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.core.BaseObjectList;
import com.teltera.core.UpgradeInfo;
import com.teltera.util.KiteUtils;

public class UpgradeInfoListAdapter extends ListBaseAdapter {

	public UpgradeInfoListAdapter(Context context, BaseObjectList upgradeInfoList,
			int layoutID) {
		super(context, upgradeInfoList, layoutID);
	}

	/**
	 * Inflates the item layout and caches its three labels only when no recycled view is given;
	 * the position argument is not used.
	 */
	private View getConvertView(View convertView, ViewGroup parent, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.upgrade_info_item, parent, false);
			holder.version = (TextView) convertView.findViewById(R.id.version);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.log = (TextView) convertView.findViewById(R.id.log);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = getConvertView(convertView, parent, position);
		// Each item is cast to UpgradeInfo, so the list must hold only that type; the version
		// label receives the record's name.
		UpgradeInfo info = (UpgradeInfo) objectList.get(position);
		KiteUtils.info("log:" + info);
		// getConvertView sets this tag whenever it inflates a new row, so reused rows carry the
		// same holder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.version.setText(info.getName());
		holder.date.setText(info.getDate());
		holder.log.setText(info.getLog());
		return convertView;
	}

	/**
	 * Holds one row's labels and is stored as the row view's tag.
	 */
	public final class ViewHolder {
		public TextView version;
		public TextView date;
		public TextView log;
	}
}
