/*
 * Wraps WeiboMessage objects in the BaseObjectList result type, with factory methods for the two
 * error results. The getInitedList overrides supply either the messages parsed from a JSON
 * response or an empty list.
 */
package com.teltera.core.weibo;

import android.util.Log;

import com.teltera.core.BaseObjectList;
import com.teltera.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiboMessageList extends BaseObjectList<WeiboMessage> {

	private static final long serialVersionUID = 5271129465376209638L;
	
	/**
	 * The error factories pair an error code from the superclass with its message text from
	 * Constants.
	 */
	public static WeiboMessageList getDefaultErrorList(){
		return new WeiboMessageList(ERROR_SHIT,Constants.ERROR_MESSAGE_SHIT);
	}
	
	public static WeiboMessageList getBadNetWorkList(){
		return new WeiboMessageList(ERROR_BAD_NETWORK,Constants.ERROR_MESSAGE_BAD_NETWORK);
	}
	
	public WeiboMessageList(Throwable e,String result){
		super(e, result);
	}
	
	public WeiboMessageList(int resultCode,String result){
		super(resultCode,result);
	}
	
	public WeiboMessageList(JSONObject result) throws Exception{
		super(result);
	}

	/**
	 * Parses the messages array in order; a missing messages key or a single malformed entry
	 * throws and aborts the whole list instead of skipping that entry.
	 */
	@Override
	protected List<WeiboMessage> getInitedList(JSONObject result)
			throws Exception {
		JSONArray jsarr = result.getJSONArray("messages");
		List<WeiboMessage> list = new ArrayList<WeiboMessage>(jsarr.length());
		for(int i=0;i<jsarr.length();i++){
			JSONObject object = jsarr.getJSONObject(i);
			WeiboMessage message = new WeiboMessage(object);
			list.add(message);
		}
		Log.d("WeiboMessageList", "size="+list.size());
		return list;
	}

	@Override
	protected List<WeiboMessage> getInitedList() {
		// Returns a new empty list on each call.
		return new ArrayList<WeiboMessage>(0);
	}
	

}
