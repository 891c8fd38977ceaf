/*
 * Binds each weekly Source to a weekly_item row. The row shows the weekly's time as a zero-padded
 * month/day label and as a Chinese numeral for the week of the month, and its separator and title
 * area are tinted from a rotating palette. getView reuses recycled rows through a ViewHolder
 * stored in the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.teltera.activity.weekly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.core.BaseObjectList;
import com.teltera.core.source.Source;

import java.util.Calendar;

public class WeeklyListAdapter extends ListBaseAdapter {
    
    /**
     * Ten colour resources cycled by position; position 12 uses index 12 % 10 = 2, which is
     * weekly_blue2.
     */
    private int[] colors = new int[] { 
            R.color.weekly_green, 
            R.color.weekly_blue, 
            R.color.weekly_blue2, 
            R.color.weekly_pink, 
            R.color.weekly_red, 
            R.color.weekly_yellow, 
            R.color.weekly_green2, 
            R.color.weekly_green3,
            R.color.weekly_green4,
            R.color.weekly_green5
    };
    
    public WeeklyListAdapter(Context context, BaseObjectList weeklyList, int layoutId) {
        super(context, weeklyList, layoutId);
    }
    
    private View getConvertView(View convertView, ViewGroup parent, int position) {
        // A recycled view already carries its ViewHolder tag, so only a null convertView is
        // inflated; the position argument is not used here.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.weekly_item, parent, false);
            holder.sepView = convertView.findViewById(R.id.sep);
            holder.titleLayout = convertView.findViewById(R.id.title_layout);
            holder.textMonth = (TextView) convertView.findViewById(R.id.text_month);
            holder.textTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }
        return convertView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convert = getConvertView(convertView, parent, position);
        // Every item must be a Source, otherwise the cast throws ClassCastException.
        Source weekly = (Source) objectList.get(position);
        ViewHolder holder = (ViewHolder) convert.getTag();
        
        holder.textMonth.setText(getDateTitle(weekly.getTime()));
        holder.textTitle.setText(getWeekTitle(weekly.getTime()));
        // getColor turns the resource id into a colour value, and the separator and the title area
        // get the same colour.
        holder.sepView.setBackgroundColor(convert.getResources().getColor(getBgColor(position)));
        holder.titleLayout.setBackgroundColor(convert.getResources().getColor(getBgColor(position)));
        return convert;
    }
    
    private synchronized String getDateTitle(long time) {
        // Each call builds its own Calendar, so the label follows the device's default time zone
        // and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        
        // Calendar.MONTH counts from 0, so one is added: March gives 2 + 1 = 3.
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String date = calendar.get(Calendar.DAY_OF_MONTH) + "";
        
        // Single digits are padded, so March 5 becomes "03" and "05", giving "03/05".
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (date.length() == 1) {
            date = "0" + date;
        }
        
        return month + "/" + date;
    }
    
    private synchronized String getWeekTitle(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        
        // The first week, reported as 1, maps to 0 and shows 零, and the second week shows 壹. A
        // week reported as 0 becomes -1, falls to the default and also shows 零.
        int weekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH) - 1;
        String weekChar = "";
        switch(weekOfMonth) {
        case 0: 
            weekChar = "零"; 
            break;
        case 1: 
            weekChar = "壹"; 
            break;
        case 2: 
            weekChar = "贰"; 
            break;
        case 3: 
            weekChar = "叁"; 
            break;
        case 4: 
            weekChar = "肆"; 
            break;
        case 5: 
            weekChar = "伍"; 
            break;
        default:
            weekChar = "零";
        }
        return weekChar;
    }
    
    private int getBgColor(int position) {
        return colors[position % colors.length];
    }
    
    /**
     * Caches the four row views found at inflation, so rebinding a row skips the lookups.
     */
    public final class ViewHolder {
        public View sepView;
        public View titleLayout;
        public TextView textMonth;
        public TextView textTitle;
    }
}
