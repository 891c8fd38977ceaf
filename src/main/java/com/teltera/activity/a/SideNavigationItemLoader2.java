/*
 * Builds the side menu items in code as six fixed entries in display order, each given an id, a
 * label and an icon pair for its normal and checked states. The context, view and menuId arguments
 * are not read. The night entry's label and icons follow the night mode at the moment of loading,
 * so an already built list keeps them until it is loaded again.
 */
package com.teltera.activity.a;

import android.content.Context;
import android.view.View;

import com.teltera.activity.R;
import com.teltera.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用代码的方法创建 左侧边栏 菜单项
 */
public class SideNavigationItemLoader2 {
	public static List<SideNavigationItem> load(Context context, View view,
			int menuId) {
		
		List<SideNavigationItem> menuItems = new ArrayList<SideNavigationItem>();
		menuItems.add(build(R.id.article_hot, "推荐文章"));
		menuItems.add(build(R.id.site, "我的站点"));
		menuItems.add(build(R.id.topic, "我的主题"));
		menuItems.add(build(R.id.offline, "离线阅读"));

		// The label names the mode the entry switches to: "日间模式" (day mode) while night mode is
		// on, "夜间模式" (night mode) otherwise.
		if (ThemeUtils.isNightMode()) {
			menuItems.add(build(R.id.night, "日间模式"));
		} else {
			menuItems.add(build(R.id.night, "夜间模式"));
		}
		menuItems.add(build(R.id.other, "相关设置"));

		return menuItems;
	}

	private static SideNavigationItem build(int id, String name) {
		SideNavigationItem item = new SideNavigationItem();
		item.setId(id);
		item.setText(name);
		setIcon(item);
		return item;
	}

	/**
	 * 设置图标
	 * 
	 * @param item
	 */
	private static void setIcon(SideNavigationItem item) {
		// Items whose id has no branch keep whatever icon values SideNavigationItem starts with.
		if (item.getId() == R.id.article) {// 文章
			item.setIcon(R.drawable.left_article);
			item.setCheckedIcon(R.drawable.left_article_selected);
		} 
		else if (item.getId() ==  R.id.article_hot) {// 文章-最热
			item.setIcon(R.drawable.left_article);
			item.setCheckedIcon(R.drawable.left_article_selected);
		} 
		
		else if (item.getId() == R.id.topic) {// 主题
			item.setIcon(R.drawable.left_topic);
			item.setCheckedIcon(R.drawable.left_topic_selected);
		} else if (item.getId() == R.id.site) {// 站点
			item.setIcon(R.drawable.left_site);
			item.setCheckedIcon(R.drawable.left_site_selected);
		} else if (item.getId() == R.id.other) {// 其它
			item.setIcon(R.drawable.left_setting);
			item.setCheckedIcon(R.drawable.left_setting_selected);
		} else if (item.getId() == R.id.app) {// 应用
			item.setIcon(R.drawable.left_app);
			item.setCheckedIcon(R.drawable.left_app_selected);
		} else if (item.getId() == R.id.offline) {// 离线
			item.setIcon(R.drawable.left_offline);
			item.setCheckedIcon(R.drawable.left_offline_selected);
		} else if (item.getId() == R.id.search) {// 搜索
			// Search pairs its own icon with the settings checked icon.
			item.setIcon(R.drawable.left_search);
			item.setCheckedIcon(R.drawable.left_setting_selected);
		} else if (item.getId() == R.id.night) {// 日间/夜间模式
			// Both icons are the same here, so this row looks the same whether checked or not.
			if (ThemeUtils.isNightMode()) {
				item.setIcon(R.drawable.left_night_day);
				item.setCheckedIcon(R.drawable.left_night_day);
			} else {
				item.setIcon(R.drawable.left_night_night);
				item.setCheckedIcon(R.drawable.left_night_night);
			}
		}
	}
}
