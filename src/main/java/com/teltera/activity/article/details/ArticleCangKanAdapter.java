package com.teltera.activity.article.details;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.core.BaseObjectList;
import com.teltera.core.kan.Tuikan;
import com.teltera.util.KiteUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the user's tuikans as a single-choice list. Tapping a row or its check marks that tuikan
 * followed, clears every other tuikan in the list and every other check held in radioMap.
 */
public class ArticleCangKanAdapter extends ListBaseAdapter implements View.OnClickListener {
	
	private final int itemLayout;
	
	private Map<String,ImageView> radioMap = new HashMap<>();
	
	public ArticleCangKanAdapter(Context context, BaseObjectList tuikanList, int layoutID,int itemLayout) {
		super(context, tuikanList, layoutID);
		this.itemLayout = itemLayout;
		// Every followed flag is reset here, so the list starts with at most one selection: the
		// first item. An empty list starts with none, and getSelectedkanId then returns null.
		List<Tuikan> list = tuikanList.gets();
		for (Tuikan tuikan : list) {
			tuikan.setFollowed(false);
		}
		
		if(list.size() > 0){
			list.get(0).setFollowed(true);
		}
		
		
	}

	public final class ViewHolder {
		public TextView text;
		public ImageView checkBox;
	}
	
	/**
	 * A ViewHolder is created and attached only for a freshly inflated row. A recycled row already
	 * carries the holder set here.
	 */
	private View getConvertView(View convertView,ViewGroup parent) {
		if (convertView == null) {	
			ViewHolder holder = new ViewHolder();  
			LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(itemLayout, parent, false);
			holder.text = (TextView)convertView.findViewById(R.id.text);
			holder.checkBox = (ImageView)convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		}
		return convertView;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = getConvertView(convertView,parent);
		ViewHolder holder = (ViewHolder)itemView.getTag();
		Tuikan tuikan = (Tuikan)getItem(position);
		holder.text.setText(tuikan.getName());
		KiteUtils.setCheckImageSource(holder.checkBox, tuikan.isFollowed());
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
            	ImageView imageView = (ImageView)v;
                Tuikan tuikan = (Tuikan)v.getTag();
                tuikan.setFollowed(true);
                KiteUtils.setCheckImageSource(imageView,true);
                
                // Every other tuikan is cleared, including those whose rows are off screen.
                List<Tuikan> list = objectList.gets();
                for(Tuikan tuikan2: list){
                	if(tuikan2 != tuikan){
                		tuikan2.setFollowed(false);
                	}
                }
                // The comparison is by reference, so the check that was just tapped stays set.
                for(ImageView button: radioMap.values()){
                	if(button != imageView){
                		KiteUtils.setCheckImageSource(button,false);
                	}
                }
            }});
		
		// Entries are keyed by tuikan id, so redrawing the same item replaces its entry instead of
		// adding one.
		radioMap.put(tuikan.getId(),holder.checkBox);
		
		// This tag is the only link from a check image back to its Tuikan. Both click handlers
		// read it.
		holder.checkBox.setTag(tuikan);
		itemView.setOnClickListener(this);
		return itemView;
	}

	@Override
	public void onClick(View v) {
		try {
			ViewHolder holder = (ViewHolder)v.getTag();
			Tuikan tuikan = (Tuikan)holder.checkBox.getTag();
			// All tuikans and checks are cleared before the tapped one is set. This order leaves the
			// tapped one as the only selection.
			List<Tuikan> list = objectList.gets();
			for(Tuikan tuikan2: list){
				tuikan2.setFollowed(false);
			}
			for(ImageView button: radioMap.values()){
				KiteUtils.setCheckImageSource(button,false);
			}
			ImageView imageView = holder.checkBox;
			tuikan.setFollowed(true);
			KiteUtils.setCheckImageSource(imageView,true);
		} catch (Exception e) {
			KiteUtils.warn("",e);
		} 
	}
	
	/**
	 * Returns the id of the first followed tuikan in the list, or null if none is followed.
	 */
	public String getSelectedkanId(){
		String selectedId = null;
		List<Tuikan> list = objectList.gets();
		for(Tuikan tuikan: list){
			if(tuikan.isFollowed()){
				selectedId = tuikan.getId();
				break;
			}
		}
		
		return selectedId;
	}

}
