/*
 * Fills a header view with the current user's name and avatar. A logged-in user gets the stored
 * name. The avatar comes from the stored URL, or, when none is stored, from a background fetch of
 * the user info that is saved before the picture is loaded. A logged-out user gets a fixed label
 * and a bundled default image.
 */
package com.teltera.activity.util;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.UserInfo;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

public class MainUserProfileLoader {
	private ImageView userProImage;
	private TextView userNameTextView;
	public void loadProfile(View view,Activity activity){
		userProImage = (ImageView) view.findViewById(R.id.user_proimg);
		userNameTextView = (TextView) view.findViewById(R.id.user_name);
		UserInfo userInfo  = DAOFactory.getUserInfoDao().getUserInfo();
		if(userInfo.isLogin()){
			userNameTextView.setText(userInfo.getName());
			String picUrl = userInfo.getProfilePic();
			// An empty URL is treated the same as a missing one and triggers the remote fetch.
			if(picUrl != null&& picUrl.length()>0){
				loadProfilePic(picUrl);
			}else{
				AsyncRequestHandler handler = new AsyncRequestHandler(activity.getApplicationContext(),new AsyncCallBack() {
					
					@Override
					public Object request() {
						return DAOFactory.getAuthDAO().getUserInfo();
					}
					
					@Override
					public void callback(Object result) {
						 UserInfo userInfo = (UserInfo) result;
						 // On success the fetched info replaces the stored record. Only the avatar
						 // is loaded from it; the name label keeps the stored name.
						 if(userInfo.isSuccess()){
							 DAOFactory.getUserInfoDao().saveUserInfo(userInfo);
							 if(userInfo.getProfilePic() != null&& userInfo.getProfilePic().length()>0){
								loadProfilePic(userInfo.getProfilePic());
							 }
						 }else{
							   KiteUtils.error("UserInfo " + userInfo.getErrorMsg());
						 }
					}
				});
				handler.handle();	
			}
		}else{
			userNameTextView.setText(Constants.LEFT_TOP_UNLOGIN);
			BitmapDrawable  bitmapDrawable =(BitmapDrawable)   userProImage.getResources().getDrawable(R.drawable.menu_user); 
            //创建默认的位图对象
			userProImage.setImageBitmap(bitmapDrawable.getBitmap());
			
		}
	}
	
	
	/**
	 * Any Throwable from the image loader is logged and swallowed, so a broken picture does not
	 * interrupt setting up the header.
	 */
	private void loadProfilePic(String picUrl){
		try{
			 KiteImageLoader.getInstance().load(picUrl,userProImage,ImageType.USER_PROFILE,false,null);
			KiteUtils.info("loadProfilePic:" + picUrl);
		}catch(Throwable e){
			KiteUtils.error("",e);
		}		
		
	}
}
