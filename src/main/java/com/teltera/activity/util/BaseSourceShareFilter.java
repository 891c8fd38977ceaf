/*
 * Base for a share-and-follow panel bound to one source, whose subclasses supply the follow label,
 * the DAO and how the panel is shown. initShare finds five share icons and a follow button,
 * registers this object as their click listener and builds the share service. Clicks then run
 * through onClickShare, which sends share icons to the share service or toggles the follow state.
 * The follow button's text and style always mirror the source's followed flag, and the host must
 * forward onActivityResult so the share service sees results.
 */
package com.teltera.activity.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.teltera.activity.R;
import com.teltera.activity.source.SourceFollowCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.ShareContent;
import com.teltera.core.source.Source;
import com.teltera.dao.SourceDAO;
import com.teltera.util.KiteUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public abstract class BaseSourceShareFilter implements View.OnClickListener{
	protected ImageView sinaWeibo;
	
	protected ImageView qqWeibo;
	
	protected ImageView qzone;
	
	protected ImageView weixin;
	
	protected ImageView weixinGroup;
	
	protected Button follow;
	
	protected Activity activity;
	
	protected Dialog dialog;
	
	protected ShareServiceBuilder shareServiceBuilder;
	
	protected Source source;
	
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Precondition: the activity field must already be set through setActivity, because
	 * updateFollowState reads it before anything here is stored. The activity parameter only feeds
	 * the share builder, and source must be non-null since isFollowed is read at once.
	 */
	protected void initShare(View shareView,Activity activity,ShareContent shareContent,Source source){		
		sinaWeibo = (ImageView)shareView.findViewById(R.id.share_sina_weibo);
		qqWeibo = (ImageView)shareView.findViewById(R.id.share_qq_weibo);
		qzone = (ImageView)shareView.findViewById(R.id.share_qzone);
		weixin = (ImageView)shareView.findViewById(R.id.share_weixin);
		weixinGroup = (ImageView)shareView.findViewById(R.id.share_weixin_quan);
		
		follow = (Button)shareView.findViewById(R.id.follow);
		
		setShareWidth(sinaWeibo);
		setShareWidth(qqWeibo);
		setShareWidth(qzone);
		setShareWidth(weixin);
		setShareWidth(weixinGroup);
		
		updateFollowState(source.isFollowed());
		
		this.source = source;
		
		sinaWeibo.setOnClickListener(this);
		qqWeibo.setOnClickListener(this);
		qzone.setOnClickListener(this);
		weixin.setOnClickListener(this);
		weixinGroup.setOnClickListener(this);
		follow.setOnClickListener(this);
		
		shareServiceBuilder = new ShareServiceBuilder(activity,shareContent);

	}
	/**
	 * Only screens at least 700 px wide that are not large screens get a minimum of a tenth of the
	 * window, e.g. 720 gives 72. Large screens keep the layout width.
	 */
	protected void setShareWidth(ImageView view){
		if(KiteUtils.isLargeScreen()){
			
		}else if(KiteUtils.getWindowWidth() >=700){
			view.setMinimumWidth(KiteUtils.getWindowWidth() /10);
		}
	}

	/**
	 * Same rule as setShareWidth but a sixth of the window, e.g. 720 gives 120.
	 */
	protected void setButtonWidth(Button button){
		if(KiteUtils.isLargeScreen()){
			
		}else if(KiteUtils.getWindowWidth() >=700){
			button.setMinWidth(KiteUtils.getWindowWidth() /6);
		}
	}
	/**
	 * A followed source shows the unfollow label with unselected styling. Otherwise it shows the
	 * subclass's follow text with selected styling.
	 */
	private void updateFollowState(boolean followed) {
		if(followed){
			follow.setText("取消订阅");
			KiteUtils.updateUnSelectedButton(follow,activity.getApplicationContext());
		}else{
			follow.setText(getFollowText());
			KiteUtils.updateSelectedButton(follow, activity.getApplicationContext());
		}
	}

	
	protected abstract String getFollowText();
	
	public abstract void show(Activity activity,int gravity);

	/**
	 * Returns true when the click came from one of the panel's own views. On false, a subclass's
	 * onClick can go on to handle the view itself.
	 */
	protected boolean onClickShare(View v){
		boolean hand = true;
		UMSocialService mController = shareServiceBuilder.getController();
		SharePostListener sharePostListener = null;
		if(v.getId() == R.id.share_sina_weibo){
			shareServiceBuilder.showSinaWeiboSharePage();
		}else if(v.getId() == R.id.share_sina_weibo){
			shareServiceBuilder.showSinaWeiboSharePage();
		}else if(v.getId() == R.id.share_qq_weibo){
			shareServiceBuilder.showTencentWeiboSharePage();
		}else if(v.getId() == R.id.share_qzone){
			shareServiceBuilder.showQzoneSharePage();
		}else if(v.getId() == R.id.share_weixin){
			mController.postShare(activity, SHARE_MEDIA.WEIXIN,sharePostListener);
			
		}else if(v.getId() == R.id.share_weixin_quan){
			mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE,sharePostListener);
			
		}else if(v.getId() == R.id.follow){
			updateFollowState();
		}else{
			hand = false;
			
		}
		return hand;
	}

	/**
	 * Type 1 is sent when the source is currently followed and 0 when it is not, chosen from the
	 * flag before the request starts. The button is redrawn for the opposite of the flag read
	 * right after the asynchronous request is started, without waiting for its result.
	 */
	private void updateFollowState() {
		KiteUtils.info("updateFollowState" + source);
		
		SourceDAO sourceDAO = getSourceDAO();
		
		int type = 0;
		if(source.isFollowed()){
			type = 1;
		}
		SourceFollowCallBack callBack = new SourceFollowCallBack(activity.getApplicationContext(),sourceDAO,source,type);
		AsyncRequestHandler handler = new AsyncRequestHandler(callBack.getContext(),callBack);
		handler.handle();
		updateFollowState(!source.isFollowed());

	}
	protected abstract SourceDAO getSourceDAO();

	/**
	 * The host activity must forward its results here after initShare has run, since
	 * shareServiceBuilder is only created there.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		shareServiceBuilder.onActivityResult(requestCode, resultCode, data);
	}
	
}
