package com.teltera.activity.site;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.activity.source.SourceListAdapter;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.util.ThemeUtils;

public class HotSiteCatListAdapter extends SourceListAdapter implements View.OnClickListener{

    public HotSiteCatListAdapter(Context context, SourceList objectList, int layoutID) {
        super(null, context, objectList, layoutID, false);
    }

    public Object getItem(int position) {
        return position < objectList.size() ? objectList.get(position) : null;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInfo.inflate(layoutID, null);
            holder.selected = (TextView) convertView.findViewById(R.id.selected);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Source category = get(position);
        holder.name.setText(category.getName());

        convertView.setId(Integer.parseInt(category.getId()));
        if(holder.selected!=null){
            if(category.isFollowed()){
                convertView.setBackgroundColor(convertView.getResources().getColor(ThemeUtils.getHotSiteLeftSelectedColor()));
                holder.selected.setBackgroundColor(convertView.getResources().getColor(R.color.core_color));
                holder.name.setTextColor(convertView.getResources().getColor(R.color.core_color));
            }else{
                convertView.setBackgroundColor(convertView.getResources().getColor(ThemeUtils.getHotSiteLeftColor()));
                holder.selected.setBackgroundColor(convertView.getResources().getColor(ThemeUtils.getHotSiteLeftColor()));
                holder.name.setTextColor(convertView.getResources().getColor(ThemeUtils.getTextColor()));
            }
            holder.selected.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
