/*
 * Shows a list dialog of sort orders, for sites when type is 1 and for topics otherwise. The
 * dialog title names the order currently stored. The chosen index is saved to preferences and a
 * sort-change flag is set. Then the main activity is asked to resume its fragment.
 */
package com.teltera.activity.source;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

public class MySourceSortTypeHanlder {
	
	public static void showDialog(final int type){
		final  Activity context = MyMainActivity2.getMainActivity2();
		// Does nothing if no main activity is available.
		if(context != null){
			int sort;
			if(type == 1){
				sort = SharedPreferenceManager.getSiteSortType(context);
			}else{
				sort = SharedPreferenceManager.getTopicSortType(context);
			}
			KiteUtils.showListDialog(context,R.array.source_sort_type,"排序方式(当前是" + getCurrentName(sort) + ")",new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog dialog, View itemView,
						int which, CharSequence text) {
					// which is the position in the source_sort_type array and is stored as the
					// sort type. So the array order must match the numbers used in getCurrentName.
					MySourceSortTypeHanlder.handle(type,which,context);
				}
			});
		}

	}

	private static void handle(int type,int sort,Activity context){
		if(type==1){
			SharedPreferenceManager.setSiteSortType(sort, context);
		}else{
			SharedPreferenceManager.setTopicSortType(sort, context);
		}
		DataUpdateNotifyHandler.setChangeSortType(true);
		// Fetches the main activity again here instead of using the captured context.
		MyMainActivity2.getMainActivity2().resumeFragment();	
	}
	
	
	/**
  	* int update=1;int follow=2;int my=0;
	 */
	private static String getCurrentName(int type){
		String text= "我的排序";
		// Unknown values fall back to the "my order" label, so 5 gives the same text as 0.
		switch(type){
		  case 0:
			  text="我的排序";
			  break;
		  case 1:
			  text = "更新时间";
			  break;
		  case 2:
			  text ="订阅时间";
			  break;
		  default:
			  text ="我的排序";
			  break;
		  
		}
		
		return text;
	}

	
	
	

}
