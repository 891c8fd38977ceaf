/*
 * Pager adapter for the first-run guide. instantiateItem inflates guide_page, sets one TIPS entry
 * as its text and adds the page to the container; destroyItem removes it again. The page view
 * itself is the key object, which is why isViewFromObject compares by identity. Only the last page
 * wires the start button, which launches the main activity and finishes the guide activity.
 */
package com.teltera.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltera.util.KiteUtils;

/**
 * Pages of the first-run guide. The last page has a button that opens the main screen and closes
 * the guide.
 */
public class GuidePagerAdapter extends PagerAdapter {
	private static final String[] TIPS = { "推荐文章\n每天为你挑选值得一读的好文章",
			"订阅站点和主题\n只看你关心的内容", "离线阅读\n没有网络也能随时阅读" };

	private final Activity activity;

	public GuidePagerAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return TIPS.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(activity).inflate(R.layout.guide_page, container, false);
		((TextView) view.findViewById(R.id.guide_text)).setText(TIPS[position]);
		View start = view.findViewById(R.id.guide_start);
		// With three tips, only position 2 gets a visible button with a listener; the other pages
		// hide it with GONE, so it takes no space.
		if (position == getCount() - 1) {
			start.setVisibility(View.VISIBLE);
			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KiteUtils.info("guide done");
					Intent intent = new Intent(activity, KiteUtils.getMainActivityClass());
					activity.startActivity(intent);
					activity.finish();
				}
			});
		} else {
			start.setVisibility(View.GONE);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
