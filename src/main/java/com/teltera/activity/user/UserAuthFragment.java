/*
 * Shows the share-account settings as five fixed rows, one per sharing platform. loadData builds
 * the rows in setInfo and runs ListLoadTask, whose remote fetch just returns that in-memory list.
 * The adapter it creates gets this fragment as the SDK listener. Authorization callbacks are
 * posted through UIHandler back to handleMessage, which redraws the list so each row rereads its
 * platform's state.
 */
package com.teltera.activity.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.utils.UIHandler;

import com.teltera.activity.AppContext;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.activity.base2.BaseListFragment2;
import com.teltera.activity.base2.ListLoadTask;
import com.teltera.core.BaseObjectList;
import com.teltera.core.ListCondition;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.util.Constants;

import java.util.HashMap;

public class UserAuthFragment extends BaseListFragment2 implements PlatformActionListener, Handler.Callback  {
	public UserAuthFragment(){
		
	}
	
	/**
	 * newInstance uses this constructor to hand over the host activity; the no-argument one leaves
	 * it unset.
	 */
	public UserAuthFragment(UserAuthActivity activity){
		this.activity = activity;
	}
	
	public static UserAuthFragment newInstance(UserAuthActivity activity){
		UserAuthFragment f = new UserAuthFragment(activity);
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public int getLayout() {
		return R.layout.listview;
	}
	@Override
	protected boolean needLoadData() {
		return true;
	}
	
	@Override
	public void loadData(){
		// setInfo must run first so that the task and the adapter see the five rows.
		setInfo();
		new ListLoadTask(this,activityHelper,getObjectList(),false,false).execute();
	}

	@Override
	public ListCondition createListCondition() {
		return new ArticleListCondition();
	}

	/**
	 * Row clicks do nothing; rows act only through their check boxes.
	 */
	@Override
	public void clickDetailItem(ListView l, View v, int position, long id) {
		
	}

	@Override
	public BaseObjectList getRemoteObjectList(
			ListCondition listCondition, AppContext application) {
		// No request is made: the list built by setInfo is returned as it is.
		return getObjectList();
	}

	@Override
	public ListBaseAdapter createAdapter() {
		return new UserAuthListAdapter(activity, this, (SourceList)getObjectList());
	}
	
	
	private void setInfo(){
		SourceList sourceList = new SourceList();

		// Every row starts with the not-authorized text and an empty third value; the adapter
		// shows the real account state from the SDK instead.
		String err = Constants.SHARE_NO_AUTH;
		Source sinaWeibo = new Source(UserAuthListAdapter.USER_AUTH_ID_SINA_WEIBO, err, "", false);
		Source qqWeibo = new Source(UserAuthListAdapter.USER_AUTH_ID_QQ_WEIBO, err, "", false);
		Source qqZone = new Source(UserAuthListAdapter.USER_AUTH_ID_QZONE, err, "", false);
		Source evernote = new Source(UserAuthListAdapter.USER_AUTH_ID_EVERNOTE, err, "", false);
		Source douban = new Source(UserAuthListAdapter.USER_AUTH_ID_DOUBAN, err, "", false);

		// The order matters: the adapter pairs rows with platforms by position, in this same Sina
		// Weibo, Tencent Weibo, QZone, Evernote, Douban order.
		sourceList.add(sinaWeibo);
		sourceList.add(qqWeibo);
		sourceList.add(qqZone);
		sourceList.add(evernote);
		sourceList.add(douban);
		
		
		setObjectList(sourceList);
	}
	
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR= 2;

	private static final int MSG_AUTH_COMPLETE = 1;

	/**
	 * Each callback only posts its code to handleMessage through UIHandler, with the action in
	 * arg2 and the platform in obj; none of them inspects res or the throwable.
	 */
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = MSG_AUTH_COMPLETE;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = MSG_AUTH_ERROR;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = MSG_AUTH_CANCEL;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
			// Every outcome redraws the rows: the new account name appears, or the box of a failed
			// or cancelled authorization is cleared.
			case MSG_AUTH_COMPLETE:
			case MSG_AUTH_ERROR:
			case MSG_AUTH_CANCEL: {
				getAdapter().notifyDataSetChanged();
			} break;
		}
		
		// Returns false in every case, including the handled ones.
		return false;
	}
	
}
