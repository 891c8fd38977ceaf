/*
 * Supplies the cells of the share grid from a fixed, ordered list of ShareItem entries, each with
 * an id, label and drawable. The QQ cell is added only when the package map from KiteUtils
 * contains QQ's package. The SimpleAdapter base gets empty data and mappings, and getCount,
 * getItem and getView read this adapter's own list instead. ShareArticleHandler turns a tapped
 * position into an id with getObjectId and fetches QQ's ResolveInfo with getQQResolveInfo.
 */
package com.teltera.activity.article.post;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareArticleListAdapter extends SimpleAdapter {
	private final List<ShareItem> list = new ArrayList<ShareItem>();

	/**
	 * The ids are compared by value in ShareArticleHandler.onItemClick, and grid order comes from
	 * the list below, not from these numbers. For example, Evernote (8) is listed before Douban
	 * (7).
	 */
	public static int ID_WEIBO_SINA = 0x1;
	public static int ID_WEIBO_QQ = 0x2;
	public static int ID_WEIXIN = 0x3;
	public static int ID_WEIXIN_GROUP = 0x4;
	public static int ID_QZONE = 0x5;
	public static int ID_DOUBAN = 0x7;
	public static int ID_QQ = 0x6;
	public static int ID_EVERNOTE = 0x8;
	public static int ID_MORE = 0xa;

	private Map<String, ResolveInfo> resolveInfoMap;

	private final ShareArticleHandler handler;

	class ShareItem {
		public ShareItem(int id, String title, int src) {
			super();
			this.id = id;
			this.title = title;
			this.src = src;
		}

		int id;
		String title;
		int src;
	}

	public ShareArticleListAdapter(ShareArticleHandler handler) {
		// The empty data list and empty from/to arrays only satisfy the constructor; all binding
		// happens in getView.
		super(handler.getActivity(), new ArrayList<Map<String, Object>>(),
				R.layout.article_share_item, new String[] {},
				new int[] {});
		this.handler = handler;
		// The map is keyed by package name, as the QQ lookups show. Reading the activity from the
		// handler means the handler's activity must be set before this adapter is built.
		this.resolveInfoMap = KiteUtils.getMoreShareResolveInfos(handler.getActivity());
		
		list.add(new ShareItem(ID_WEIBO_SINA, "新浪微博", R.drawable.share_sina_weibo));
		list.add(new ShareItem(ID_WEIBO_QQ, "腾讯微博", R.drawable.share_qq_weibo));
		list.add(new ShareItem(ID_QZONE, "Qzone", R.drawable.share_qq_zone));
		list.add(new ShareItem(ID_WEIXIN, "微信", R.drawable.share_weixin));
		list.add(new ShareItem(ID_WEIXIN_GROUP, "朋友圈", R.drawable.share_weixin_quan));
		// QQ's presence is checked once here, so a later setResolveInfoMap does not add or remove
		// the QQ cell.
		if(resolveInfoMap.containsKey(MoreShareHandler.SHARE_QQ_PACKAGE_NAME)) {
			list.add(new ShareItem(ID_QQ, "QQ", R.drawable.share_qq));
		}
		list.add(new ShareItem(ID_EVERNOTE, "印象笔记", R.drawable.share_evernote));
		list.add(new ShareItem(ID_DOUBAN, "豆瓣", R.drawable.share_douban));
		list.add(new ShareItem(ID_MORE, "更多", R.drawable.share_more));
		
	}

	public Map<String, ResolveInfo> getResolveInfoMap() {
		return resolveInfoMap;
	}

	public void setResolveInfoMap(Map<String, ResolveInfo> resolveInfoMap) {
		this.resolveInfoMap = resolveInfoMap;
	}

	public ResolveInfo getQQResolveInfo() {
		// Returns null when no map is set or when it has no QQ entry.
		return resolveInfoMap == null ? null : resolveInfoMap.get(MoreShareHandler.SHARE_QQ_PACKAGE_NAME);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view keeps its ViewHolder in its tag, so the child lookups run only when a
		// new row is inflated.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) handler.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.article_share_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ShareItem item = list.get(position);
		holder.image.setImageResource(item.src);
		holder.title.setText(item.title);
		
		return convertView;
	}

	class ViewHolder {
		TextView title;
		ImageView image;
	}

	/**
	 * Maps a grid position to its item's id. The position must be within the list, as List.get
	 * requires.
	 */
	public int getObjectId(int pos) {
		return list.get(pos).id;
	}
}
