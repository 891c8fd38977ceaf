// Stand-in for the PinnedSectionListView library (com.hb.views.PinnedSectionListView), which Maven Central does not serve.
package com.hb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A list whose section rows stay pinned at the top: when the row of the current section has
 * scrolled up out of sight, it is drawn over the top of the list. Which view types are sections
 * the adapter says through PinnedSectionListAdapter.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	private int pinnedType = -1;

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition();
		int section = findSection(first);
		if (section < 0 || (section == first && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		int type = getAdapter().getItemViewType(section);
		pinnedView = getAdapter().getView(section, type == pinnedType ? pinnedView : null, this);
		pinnedType = type;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		// The pinned row is only drawn here: it takes no touches, casts no shadow and is not
		// pushed up by the next section row, all of which the library's pinned header does.
		pinnedView.draw(canvas);
		canvas.restore();
	}

	/**
	 * The last section row at or above the position, or -1.
	 */
	private int findSection(int position) {
		ListAdapter adapter = getAdapter();
		ListAdapter sections = adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
		if (!(sections instanceof PinnedSectionListAdapter)) {
			return -1;
		}
		for (int i = Math.min(position, adapter.getCount() - 1); i >= 0; i--) {
			int type = adapter.getItemViewType(i);
			if (type >= 0 && ((PinnedSectionListAdapter) sections).isItemViewTypePinned(type)) {
				return i;
			}
		}
		return -1;
	}
}
