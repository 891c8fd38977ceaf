// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview.SwipeMenuListView), which Maven Central does not serve.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows swipe out a menu: a swipe to the left slides the row's content aside and shows
 * the items that the SwipeMenuCreator made; a swipe to the right, a tap on another row or a tap on
 * an item closes it again. Tapping an item calls the OnMenuItemClickListener with the row's position
 * in the adapter.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * Returns true to keep the menu open.
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean swiping;
	private MenuRow openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			if (openRow != null && rowAt(downX, downY) != openRow) {
				openRow.setOpen(false);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (!swiping && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// The row's click and the list's scroll are called off.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				MenuRow row = rowAt(downX, downY);
				if (row != null) {
					row.setOpen(ev.getX() < downX);
				}
			}
			break;
		}
		return swiping || super.dispatchTouchEvent(ev);
	}

	private MenuRow rowAt(float x, float y) {
		View child = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	/**
	 * A row: the menu items at the right, under the adapter's view.
	 */
	private class MenuRow extends FrameLayout {
		private final LinearLayout menuView;
		private View content;
		private SwipeMenu menu;
		private int position;

		MenuRow(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			menuView.setVisibility(View.INVISIBLE);
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, android.view.Gravity.RIGHT));
		}

		void bind(View view, int position) {
			this.position = position;
			if (content != view) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				ViewGroup.LayoutParams params = view.getLayoutParams();
				addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
						params != null ? params.height : LayoutParams.WRAP_CONTENT));
			}
			if (menu == null && menuCreator != null) {
				// The menu is made once for each new MenuRow and carries no view type, unlike the
				// library's SwipeMenu, which records the row's item view type so that the creator
				// can build a different menu for each type.
				menu = new SwipeMenu();
				menuCreator.create(menu);
				for (int i = 0; i < menu.items.size(); i++) {
					menuView.addView(itemView(menu.items.get(i), i));
				}
			}
			setOpen(false);
		}

		private View itemView(SwipeMenuItem item, final int index) {
			ImageView view = new ImageView(getContext());
			view.setBackgroundDrawable(item.background);
			if (item.icon != 0) {
				view.setImageResource(item.icon);
			}
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setLayoutParams(new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = onMenuItemClickListener != null
							&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						setOpen(false);
					}
				}
			});
			return view;
		}

		/**
		 * The menu opens and closes at once, in a single step with no slide, unlike the library,
		 * which scrolls the row's content aside smoothly.
		 */
		void setOpen(boolean open) {
			open = open && menu != null && !menu.items.isEmpty();
			int menuWidth = 0;
			for (int i = 0; menu != null && i < menu.items.size(); i++) {
				menuWidth += menu.items.get(i).width;
			}
			menuView.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
			content.setTranslationX(open ? -menuWidth : 0);
			if (open) {
				openRow = this;
			} else if (openRow == this) {
				openRow = null;
			}
		}
	}

	/**
	 * Hands the adapter's rows on inside MenuRows.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : new MenuRow(getContext());
			row.bind(adapter.getView(position, row.content, parent), position);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
