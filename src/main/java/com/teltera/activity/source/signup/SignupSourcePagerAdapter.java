/*
 * Abstract grid adapter that binds source cards and toggles their ids in a set supplied by the
 * subclass. getView reuses rows through a ViewHolder. The click listener is attached once per
 * inflated row and reads holder.id, which every bind overwrites, so a recycled card toggles the
 * source it currently shows. updateChecked derives the mark from set membership, both after a bind
 * and after a tap.
 */
package com.teltera.activity.source.signup;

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

import java.util.Set;

/**
 * Cards of a sign-up grid. A tap on a card adds its source id to the sign-up set of the subclass,
 * or removes it, and shows the card as checked while it is in the set.
 */
public abstract class SignupSourcePagerAdapter extends ListBaseAdapter {

	public SignupSourcePagerAdapter(Context context, SourceList list, int layoutID) {
		super(context, list, layoutID);
	}

	/**
	 * The live set of chosen ids that the sign-up screen submits.
	 */
	protected abstract Set<String> getSignupIds();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInfo.inflate(layoutID, null);
			holder.proimg = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.checked = convertView.findViewById(R.id.checked);
			convertView.setTag(holder);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Set<String> ids = getSignupIds();
					// Set.remove returns false when the id was absent. So a tap on a chosen id
					// removes it, and a tap on an unchosen id falls through to the add.
					if (!ids.remove(holder.id)) {
						ids.add(holder.id);
					}
					updateChecked(holder);
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Source c = get(position);
		holder.id = c.getId();

		BitmapDrawable bd = (BitmapDrawable) holder.proimg.getResources().getDrawable(R.drawable.topic);
		KiteImageLoader.getInstance().load(c.getImage(), holder.proimg, ImageType.TOPIC, false, bd);
		holder.name.setText(c.getName());
		updateChecked(holder);
		return convertView;
	}

	private void updateChecked(ViewHolder holder) {
		// INVISIBLE rather than GONE keeps the card's layout the same whether it is checked or
		// not.
		holder.checked.setVisibility(getSignupIds().contains(holder.id) ? View.VISIBLE : View.INVISIBLE);
	}

	public Source get(int position) {
		return ((SourceList) objectList).get(position);
	}

	public final class ViewHolder {
		public String id;
		public TextView name;
		public ImageView proimg;
		public View checked;
	}
}
