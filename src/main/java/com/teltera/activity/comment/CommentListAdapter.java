/*
 * Adapter that renders Comment objects from a shared object list into rows showing username,
 * timestamp, linkified content and avatar. getView reuses recycled rows through a view holder
 * stored as the view tag. Every row starts with the default avatar and loads the remote one only
 * when the comment has it.
 */
package com.teltera.activity.comment;

import android.content.Context;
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
import com.teltera.core.comment.Comment;
import com.teltera.util.widget.LinkView;

public class CommentListAdapter extends ListBaseAdapter {
	
	public CommentListAdapter(Context context, BaseObjectList objectList, int layoutID) {		
		super(context, objectList, layoutID);		
	}
	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	public final class ViewHolder {
		public ImageView proimg;
		public TextView username;		
		public TextView time;		
		public LinkView content;
	}
	
	/**
	 * Inflates and tags a new row only when the list supplies no recycled view; a recycled view
	 * already carries its holder from its first inflation.
	 */
	private View getConvertView(View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.article_comment_list_item, parent, false);			
			
			holder.username = (TextView)view.findViewById(R.id.text_username);
			holder.time = (TextView)view.findViewById(R.id.text_pubtime);			
			holder.content = (LinkView)view.findViewById(R.id.text_content);
			holder.proimg = (ImageView)view.findViewById(R.id.proimg);
			
			
			view.setTag(holder);
		}else{
			view = convertView;			
		}
		
		return view;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = getConvertView(convertView, parent);
		
		ViewHolder holder = (ViewHolder) view.getTag();
		// The object list is expected to hold only Comment items; any other type fails this cast.
		Comment comment = (Comment) getItem(position);			
		holder.username.setText(comment.getUsername());
		holder.time.setText(comment.getTimestamp());
		holder.content.setLinkText(comment.getContent());		
		// Resetting to the default image first keeps a recycled row from showing the previous
		// comment's avatar, both when this comment has none and while a remote one loads.
		holder.proimg.setImageResource(R.drawable.proimg);		
		
		if (comment.hasAvatar()) {
			KiteImageLoader.getInstance().load(comment.getAvatar(), holder.proimg, ImageType.COMMENT, false, null);
		}
		
		return view;
	}
}
