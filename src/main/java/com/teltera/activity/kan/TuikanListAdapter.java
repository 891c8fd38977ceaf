/*
 * Binds a TuikanList to cells of the my_tuikan_item layout and appends one extra cell after the
 * last tuikan. getCount reports one more than the list size. get and getItem return null for that
 * trailing position. getView treats null as the plus cell, drawing the theme's plus image with no
 * text. Views are recycled through a ViewHolder stored as the view's tag.
 */
package com.teltera.activity.kan;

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
import com.teltera.core.kan.Tuikan;
import com.teltera.core.kan.TuikanList;
import com.teltera.util.ThemeUtils;

public class TuikanListAdapter extends ListBaseAdapter implements
		View.OnClickListener {

	public TuikanListAdapter(Context context, TuikanList objectList) {
		super(context, objectList, R.layout.my_tuikan_item);
	}

	@Override
	public int getCount() {
		// one more cell after the last tuikan: the "+" that creates one
		return objectList.size() + 1;
	}

	/**
	 * Out-of-range positions yield null; with 3 tuikans, position 3 is the plus cell and returns
	 * null.
	 */
	public Object getItem(int position) {
		return (position < objectList.size()) ? objectList.get(position) : null;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A fresh view caches its child views in a holder; a recycled view reuses the holder from
		// its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = layoutInfo.inflate(layoutID, null);
			holder.proimg = (ImageView) view.findViewById(R.id.image);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.count = (TextView) view.findViewById(R.id.count);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Tuikan tuikan = get(position);
		if (tuikan != null) {
			String url = tuikan.getImage();
			BitmapDrawable background = (BitmapDrawable) holder.proimg
					.getResources().getDrawable(R.drawable.kan_cover);
			if (url != null && url.startsWith("http://")) {
				KiteImageLoader.getInstance().load(tuikan.getImage(),
						holder.proimg, ImageType.TUIKAN, false, background);
			} else {
				holder.proimg.setImageBitmap(background.getBitmap());
			}
			// Visibility is restored because a recycled view may have last shown the plus cell,
			// where these were GONE.
			holder.name.setVisibility(View.VISIBLE);
			holder.count.setVisibility(View.VISIBLE);
			holder.name.setText(tuikan.getName());
			holder.count.setText(tuikan.getActicleCount() + "");
		} else {
			// Text is cleared and hidden because a recycled view may still hold a tuikan's name
			// and count.
			holder.name.setText("");
			holder.count.setText("");
			holder.count.setVisibility(View.GONE);
			holder.name.setVisibility(View.GONE);
			BitmapDrawable background = (BitmapDrawable) holder.proimg
					.getResources().getDrawable(ThemeUtils.getSourcePlus());
			holder.proimg.setImageBitmap(background.getBitmap());
		}
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	public Tuikan get(int position) {
		// The same bounds rule as getItem, but typed as Tuikan for getView.
		return (position < objectList.size()) ? ((TuikanList) objectList)
				.get(position) : null;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView count;
		public ImageView proimg;
		public View body;
	}
}
