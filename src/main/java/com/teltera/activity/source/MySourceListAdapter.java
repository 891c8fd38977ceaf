/*
 * Binds each Source to a row showing an image, a name and an unread badge. The row's ViewHolder is
 * stored in the view tag, so recycled rows skip the findViewById lookups. getUnreadNum returns 0
 * here, so the badge stays hidden unless a subclass overrides it.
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

public class MySourceListAdapter extends ListBaseAdapter implements View.OnClickListener  {

	public MySourceListAdapter(Context context,SourceList list,int layoutID) {
		super(context, list, layoutID);
	}
    
	
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	  ViewHolder holder;
	  if (convertView == null) {
	   holder = new ViewHolder();
	   convertView = layoutInfo.inflate(layoutID, null);
	   holder.proimg = (ImageView) convertView.findViewById(R.id.image);
	   holder.name = (TextView)convertView.findViewById(R.id.name);
	   holder.number = (TextView)convertView.findViewById(R.id.cnt);
	   convertView.setTag(holder);
	  }else{
	   holder =(ViewHolder)convertView.getTag();
	  }

	  Source c = get(position);

	  // The topic drawable is passed to the image loader as the fallback for the row image.
	  BitmapDrawable bd = (BitmapDrawable) holder.proimg.getResources().getDrawable(R.drawable.topic);
	  KiteImageLoader.getInstance().load(c.getImage(), holder.proimg, ImageType.TOPIC,false, bd);
	  holder.name.setText(c.getName());
	  int cnt = getUnreadNum(c);
	  // The badge appears only for positive counts. Zero or less sets it to GONE, which also frees
	  // its space in the row.
	  if(cnt > 0){
		  holder.number.setText(cnt+"");
		  holder.number.setVisibility(View.VISIBLE);
	  }else{
		  holder.number.setVisibility(View.GONE);
	  }
	  return convertView;
	 }
	
	/**
	 * The view must be a row built by getView, because its tag is cast to ViewHolder.
	 */
	public void setReadPosition(View view){
		ViewHolder holder =(ViewHolder)view.getTag();
	 	holder.number.setVisibility(View.GONE);
	}
	
	/**
	 * Hook for subclasses to supply an unread count for a source.
	 */
	protected int getUnreadNum(Source c) {
		return 0;
	}

	public Source get(int position) {
		// Does no bounds check, so position must be less than the list size.
		return ((SourceList)objectList).get(position);
	}

    public final class ViewHolder{
     public TextView name;
     public View body;
     public ImageView proimg;
     public TextView number;
    }


	@Override
	public void onClick(View v) {
		
	}

}
