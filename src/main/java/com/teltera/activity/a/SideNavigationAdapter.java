/*
 * Adapts side navigation items to list rows that each show an icon and text, and highlights the
 * row whose item id equals the checker's checked id. getView inflates or reuses a row, binds it,
 * paints its look through setBackground and records it in viewMap. updateBackground1 repaints
 * every recorded row without rebinding. The items list is stored as passed in, not copied.
 */
package com.teltera.activity.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.util.ThemeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SideNavigationAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the item's menu resource id, and it reaches the list's click listener as
		// the id argument.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// A new row gets a ViewHolder kept in its tag, so a recycled row skips the findViewById
		// lookups.
		if (convertView == null) {
			view = inflater.inflate(R.layout.left_menu_view_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view
					.findViewById(R.id.side_navigation_item_icon);
			holder.text = (TextView) view
					.findViewById(R.id.side_navigation_item_text);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SideNavigationItem item = items.get(position);

		// Get the UI components
		if (holder.image != null && item.getIcon() > 0) {
				holder.image.setImageResource(item.getIcon());
		}
		
		view.setId(item.getId());
		holder.text.setText(items.get(position).getText());

		// Check the state of view for any modifications (repositioning, etc)
		setBackground(position, view);
		
		// Keeps the last view bound at each position for updateBackground1; a recycled view leaves
		// the position it showed before.
		viewMap.values().remove(view);
		viewMap.put(position, view);

		// Return the view
		return view;
	}

	
	/**
	 * 设置背景
	 * @param position
	 * @param view
	 */
	protected void setBackground(int position, View view) {
		SideNavigationItem item = items.get(position);
		// An item is checked only when its id equals the checker's current id; with checkedId 0
		// every row is unchecked.
		if (item.getId() == this.sideNavigationItemChecker.getCheckedId()) {// 选中
			if (ThemeUtils.isNightMode()){
				// In night mode a checked row gets the same empty background as an unchecked one,
				// so only the icon and text colour mark it.
				view.setBackgroundDrawable(new BitmapDrawable());
			}
			else
				view.setBackgroundColor(context.getResources().getColor(
					R.color.list_item_checked));
			// 取图标控件
			ViewHolder holder = (ViewHolder) view.getTag();
				holder.image.setImageResource(item.getCheckedIcon());
			
			// All three states use the core colour, so checked text keeps that colour whether
			// pressed, focused or idle.
			ColorStateList csl = createColorStateList(view.getResources()
					.getColor(ThemeUtils.getCoreColor()), view.getResources()
					.getColor(ThemeUtils.getCoreColor()), view.getResources()
					.getColor(ThemeUtils.getCoreColor()));
			holder.text.setTextColor(csl);

		} else {// 未选中
			view.setBackgroundDrawable(new BitmapDrawable());
			ViewHolder holder = (ViewHolder) view.getTag();

				holder.image.setImageResource(item.getIcon());
			// Only the normal state differs: an idle unchecked row shows the subtitle colour,
			// while a pressed or focused one shows the core colour.
			ColorStateList csl = createColorStateList(view.getResources()
					.getColor(ThemeUtils.getCoreColor()), view.getResources()
					.getColor(ThemeUtils.getCoreColor()), view.getResources()
					.getColor(ThemeUtils.getSubTitleColor()));
			holder.text.setTextColor(csl);
		}
		
	}

	
	/**
	 * ColorStateList picks the first state set that matches, and the empty set matches anything,
	 * so it must stay last; a pressed row matches set 0 and takes the pressed colour.
	 */
	private ColorStateList createColorStateList(int pressed, int focused,
			int normal) {
		int[] colors = new int[] { pressed, focused, normal };
		int[][] states = new int[3][];
		states[0] = new int[] { android.R.attr.state_pressed };
		states[1] = new int[] { android.R.attr.state_focused };
		states[2] = new int[] {};
		return new ColorStateList(states, colors);
	}
	
	public void updateBackground1() {
		// Iterates over a snapshot of the entries, repainting each recorded row against the
		// current checked id.
		Set<Map.Entry<Integer, View>> entySet = new HashSet<Map.Entry<Integer, View>>(
				viewMap.entrySet());
		for (Map.Entry<Integer, View> entry : entySet) {
			setBackground(entry.getKey(), entry.getValue());
		}
	}

	
	
	class ViewHolder {
		ImageView image = null;
		TextView text = null;
	}

	
	private final List<SideNavigationItem> items;
	private final LayoutInflater inflater;
	private final Context context;
	private final SideNavigationItemChecker sideNavigationItemChecker;
	/**
	 * Maps each position to the last row view bound to it; getView removes a reused view from its
	 * old position first.
	 */
	private final Map<Integer, View> viewMap = new HashMap<Integer, View>();

	public SideNavigationAdapter(Context pContext, List<SideNavigationItem> items,  SideNavigationItemChecker sideNavigationItemChecker) {
		this.context = pContext;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.sideNavigationItemChecker = sideNavigationItemChecker;
	}
	
}
