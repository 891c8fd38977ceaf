/*
 * Binds Article items to list rows, choosing one of five row layouts from the list type, whether
 * the article has a picture, and its st value. getView gets a row from getConvertView, which
 * reuses a recycled row only when that row's image and badge views match what the article needs,
 * and otherwise inflates a new one. It then fills in the title, source and time, colours the title
 * by read state, loads the thumbnail, and sets up the badge. The badge text and colour also depend
 * on login state and list type.
 */
package com.teltera.activity.article;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

/**
 * 
 * 功能 : 文章列表的适配器
 *
 */

public class ArticleListAdapter extends ListBaseAdapter {

	/**
	 * Set once at construction. Its type decides the layout, which time field is shown, and the
	 * badge rules.
	 */
	private final ListCondition condition;
	
	public ArticleListAdapter(Context context, BaseObjectList articleList, int layoutID, ListCondition condition) {
		super(context, articleList, layoutID);
		this.condition = condition;
		KiteUtils.info("ArticleListAdapter new ArticleListAdapter size=" + articleList.size());
	}
	
	/**
	 * Caches a row's child views in the row's tag. img and stText are null when the row's layout
	 * lacks those views.
	 */
	public final class ViewHolder{
		public TextView title;
		public TextView source;
		public TextView time;
		public TextView id;
		
		public ImageView img;
		public TextView stText;
	}

	/**
	 * A recycled row is kept only if it matches the layout the article needs. Whether the holder's
	 * img and stText are null shows which kind of layout the row was inflated from. On to-read
	 * lists every row uses one layout, so recycled rows there are always kept.
	 */
	private View getConvertView(View convertView, ViewGroup parent, Article article){

		
		if (convertView != null) {
			ViewHolder holder = (ViewHolder)convertView.getTag();
			
			if (!condition.isLateType()) {
				if (article.hasPic()) {
					if (holder.img==null) {
						convertView = null;
					}
				}else{
					if (holder.img!=null){
						convertView = null;
					}
				}
				// 待读列表不显示推荐标记；文章有推荐标记但当前view没有，则重置为null
				if (convertView!=null && condition.isRecOrHotType()) {
					// For example, on a rec or hot list an article with st 2 cannot reuse a row
					// whose stText is null, so that row is dropped and a badge layout is inflated.
					if (article.getSt() > 0) {
						if (holder.stText==null){
							convertView = null;
						}
					}else{
						// 文章没有推荐标记，但是view有，也要重新创建
						if (holder.stText!=null) {
							convertView = null;
						}
					}
				}
			}
			
		}
		
		// Layout choice mirrors the reuse checks above. The _rec variants are used only when the
		// article has st > 0 and the list is rec or hot.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(condition.isLateType()){
				convertView = li.inflate(R.layout.article_late_list_item_no_image, parent, false);
			}else{
				if (article.hasPic()) {
					if (article.getSt() > 0 && condition.isRecOrHotType()) {
						convertView = li.inflate(R.layout.article_list_item_with_image_rec, parent, false);
					}else{
						convertView = li.inflate(R.layout.article_list_item_with_image, parent, false);						
					}
				}else{
					if (article.getSt() > 0 && condition.isRecOrHotType()) {
						convertView = li.inflate(R.layout.article_list_item_no_image_rec, parent, false);						
					}else{
						convertView = li.inflate(R.layout.article_list_item_no_image, parent, false);						
					}
				}
			}
			// findViewById returns null for views the chosen layout lacks. Those nulls are what
			// the reuse check and getView test.
			holder.title = (TextView) convertView.findViewById(R.id.texttitle);
			holder.time = (TextView) convertView.findViewById(R.id.texttime);
			holder.source = (TextView) convertView.findViewById(R.id.textFrom);
			holder.id = (TextView) convertView.findViewById(R.id.articleid);
			holder.img = (ImageView) convertView.findViewById(R.id.abs_img);
			holder.stText = (TextView) convertView.findViewById(R.id.rec_icon);
			
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	/**
	 * Placeholder drawables follow night mode. The broken variant is used when images are not to
	 * be shown.
	 */
	private int getAbsImage(){
		return ThemeUtils.isNightMode() ? R.drawable.abs_pic_night : R.drawable.abs_pic;
	}
	private int getAbsBrokenImage(){
		return ThemeUtils.isNightMode() ? R.drawable.abs_pic_broken_night : R.drawable.abs_pic_broken;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final Article article = (Article) getItem(position);
		convertView = getConvertView(convertView, parent, article);
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		holder.title.setText(article.getTitle());
		holder.source.setText(article.getSiteTitle());
		holder.source.setTextColor(Color.GRAY);
		
		// All five named list types show the recommendation time. Any other type shows the
		// publication time.
		if (condition.isRecType() || condition.isHotType() || condition.isLikeType() || condition.isLateType() || condition.isNewestType()) {
			holder.time.setText(article.getRecTime());					
		}else{
			holder.time.setText(article.getPubTime());					
		}
		holder.time.setTextColor(Color.GRAY);
		
		holder.id.setText(article.getId());

		//判断是否已读
		if (article.isReaded()
				|| DAOFactory.getArticleReadInfoDAO().contains(article.getId())) {
			// An article counts as read if it is flagged so or if the read-info DAO holds its id.
			// Read titles take the theme's gray text colour.
			holder.title.setTextColor(holder.title.getResources().getColor(
					ThemeUtils.getGrayTextColor()));
		} else {
			holder.title.setTextColor(holder.title.getResources().getColor(
					ThemeUtils.getTextColor()));
		}
		
		// An image is loaded only when the row's layout has an image view. The placeholder is set
		// first, which replaces any picture left over from a recycled row. When images are turned
		// off, the broken placeholder is shown and the loader is passed true.
		if (article.hasPic() && holder.img!=null) {
			if (!KiteUtils.showImage(context)) {
				holder.img.setImageResource(getAbsBrokenImage());
				KiteImageLoader.getInstance().load(article.getImg(), holder.img, ImageType.ARTICLE_ABSTRACT,true, null);
			} else {
				holder.img.setImageResource(getAbsImage());
				KiteImageLoader.getInstance().load(article.getImg(), holder.img, ImageType.ARTICLE_ABSTRACT,false, null);
			}
			holder.img.setVisibility(View.VISIBLE);
		}

		// Logged out, st 1 or 2 shows 荐. Logged in on the hot list, any positive st shows 热. On
		// other logged-in lists, st 1 shows 荐 and st 2 shows 热. For example, a logged-in hot list
		// with st 1 shows 热. Any other value hides the badge with INVISIBLE, which keeps its space
		// in the row.
		if (holder.stText!=null) {
			if (!DAOFactory.isLogin()) {
				if (article.getSt() == 1 ||
						article.getSt() == 2) {
					holder.stText.setText("荐");
					holder.stText.setTextColor(holder.stText.getResources().getColor(R.color.core_color));
					holder.stText.setBackgroundResource(R.drawable.article_list_item_rec);
					holder.stText.setVisibility(View.VISIBLE);
				}else{
					holder.stText.setVisibility(View.INVISIBLE);
				}
			}else if (condition.getType() == ListCondition.TYPE_HOT) {
				if (article.getSt() > 0) {
					holder.stText.setText("热");
					holder.stText.setTextColor(holder.stText.getResources().getColor(R.color.red_black));
					holder.stText.setBackgroundResource(R.drawable.article_list_item_hot);
					holder.stText.setVisibility(View.VISIBLE);
				}else{
					holder.stText.setVisibility(View.INVISIBLE);
				}
			}else{
				if (article.getSt() == 1) {
					holder.stText.setText("荐");
					holder.stText.setTextColor(holder.stText.getResources().getColor(R.color.core_color));
					holder.stText.setBackgroundResource(R.drawable.article_list_item_rec);
					holder.stText.setVisibility(View.VISIBLE);
				}else if (article.getSt() == 2) {
					holder.stText.setText("热");
					holder.stText.setTextColor(holder.stText.getResources().getColor(R.color.red_black));
					holder.stText.setBackgroundResource(R.drawable.article_list_item_hot);
					holder.stText.setVisibility(View.VISIBLE);
				}else{
					holder.stText.setVisibility(View.INVISIBLE);
				}
			}
		}
		

		return convertView;
	}

}
