/*
 * Binds sources to rows with an image, a name and an optional follow button. Each follow button
 * gets a SourceClickListener. showFollow picks how the image is loaded and whether the follow
 * button is made visible.
 */
package com.teltera.activity.source;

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
import com.teltera.dao.SourceDAO;

public class SourceListAdapter extends ListBaseAdapter implements View.OnClickListener  {

	 /**
	  * When true, the default image is set as each row is created, the loader gets no fallback,
	  * and the follow button is made visible.
	  */
	 protected final boolean showFollow;
	 
	 protected final SourceDAO sourceDAO;
	 protected final int defaultImg;

	public SourceListAdapter( SourceDAO sourceDAO,
			Context context, SourceList list, int layoutID, boolean showFollow){
		// Defaults to useCover false and the topic drawable as the default image.
		this(sourceDAO, context, list, layoutID,showFollow, false,R.drawable.topic);
	}
	
	/**
	 * useCover is accepted here but not stored.
	 */
	public SourceListAdapter( SourceDAO sourceDAO, Context context, SourceList list, int layoutID, boolean showFollow, boolean useCover,int defaultImg) {
		super(context, list, layoutID);
		this.showFollow = showFollow;
		this.sourceDAO = sourceDAO;
		this.defaultImg = defaultImg;
	}
    
	
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  ViewHolder holder;
	  if (convertView == null) {
	   holder = new ViewHolder();
	   convertView = layoutInfo.inflate(layoutID, null);
	   holder.proimg = (ImageView) convertView.findViewById(R.id.image);
	   holder.name = (TextView)convertView.findViewById(R.id.name);
	   holder.follow = (ImageView) convertView.findViewById(R.id.follow);
	   // The default image is set only when a row is first created. A recycled row keeps its
	   // previous image until the loader replaces it.
	   if(showFollow){
		   BitmapDrawable bd = (BitmapDrawable) holder.proimg.getResources().getDrawable(defaultImg);
		   holder.proimg.setImageBitmap(bd.getBitmap());
 	   }
	   convertView.setTag(holder);
	  }else{
	   holder =(ViewHolder)convertView.getTag();
	  }

	  Source c = get(position);

	  if(showFollow){
		  KiteImageLoader.getInstance().load(c.getImage(), holder.proimg, ImageType.TOPIC,false, null);
	  }else{
		  String url = c.getImage();
		  BitmapDrawable bd =  (BitmapDrawable) holder.proimg.getResources().getDrawable(R.drawable.topic_middle);
		  // A null URL skips the loader and shows the topic_middle placeholder directly.
		  if(url != null){
			  KiteImageLoader.getInstance().load(c.getImage(), holder.proimg, ImageType.TOPIC,false, bd);
		  }else{
			  holder.proimg.setImageBitmap(bd.getBitmap());
		  }
	  }

	  holder.name.setText(c.getName());
	  
	  // The follow setup runs only if the layout has a follow view.
	  if(holder.follow !=null){
		  holder.follow.setTag(c.getId());
		  // A followed source shows the unfollow icon, and an unfollowed one shows the follow
		  // icon.
		  if(c.isFollowed()){
			  holder.follow.setImageResource(R.drawable.topic_unfollow);
		  }else{
			  holder.follow.setImageResource(R.drawable.topic_follow);
		  }
		  
		  holder.follow.setClickable(true);
		  holder.follow.setFocusable(false);
		  // The type of 0 here does not decide the action, because SourceClickListener builds its
		  // own callback from isFollowed().
		  SourceFollowCallBack callBack = new SourceFollowCallBack(this.context, sourceDAO,c,0);
		  
		  SourceClickListener listener = new SourceClickListener(callBack,c);
		  holder.follow.setOnClickListener(listener);
		  
		  // This only sets the button to VISIBLE. Without showFollow, its visibility stays as the
		  // layout defines it.
		  if(showFollow){
			  holder.follow.setVisibility(View.VISIBLE);
		  }
	  }
	  return convertView;
	 }

	public Source get(int position) {
		// Returns null at or past the end: with 3 items, position 3 gives null.
		return position>=objectList.size() ? null:((SourceList)objectList).get(position);
	}

    public final class ViewHolder{
     public TextView name;
     public ImageView follow;
     public View body;
     public TextView selected;
     public ImageView proimg;
    }


	@Override
	public void onClick(View v) {
		
	}

}
