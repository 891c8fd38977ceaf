/*
 * Handles a tap on a source's follow button. It blocks new follows beyond the follow limit, then
 * starts an async follow or unfollow request and changes the button's icon. Any exception is sent
 * to the analytics error report and not rethrown.
 */
package com.teltera.activity.source;

import android.view.View;
import android.widget.ImageView;

import com.teltera.activity.R;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.source.Source;
import com.teltera.util.KiteUtils;
import com.umeng.analytics.MobclickAgent;

public class SourceClickListener implements View.OnClickListener {
	private final SourceFollowCallBack followCallBack;
	private final Source site;

	public SourceClickListener(SourceFollowCallBack followCallBack,
			Source source) {
		this.followCallBack = followCallBack;
		this.site = source;
	}

	@Override
	public void onClick(View view) {
		try {
			// The limit applies only to new follows. Unfollowing always goes ahead. The followed
			// count is read from the callback's DAO.
			if (!site.isFollowed()) {
				if (Source.isBeyondFollowLimit(followCallBack.getSourceDAO().getFollowedNum()) ) {
					KiteUtils.showToast(view.getContext(),
							Source.getBeyondFollowLimitTip());
					return;
				}
			}

			// 0 = follow, 1 = unfollow
			int type = 0;
			if (site.isFollowed()) {
				type = 1;
			}
			// A new callback takes the context and DAO from the given one, with the type worked
			// out here. The given callback's own type is not used.
			SourceFollowCallBack callBack = new SourceFollowCallBack(followCallBack, site, type);
			AsyncRequestHandler handler = new AsyncRequestHandler(
					followCallBack.getContext(), callBack);
			handler.handle();

			int resId;
			// The icon is chosen from isFollowed() as read after the request has been started.
			if (site.isFollowed()) {
				resId = R.drawable.topic_follow;

			} else {
				resId = R.drawable.topic_unfollow;
			}
			// An ImageView gets the drawable as its image; any other view gets it as its
			// background.
			if(view instanceof ImageView){
				((ImageView)view).setImageResource(resId);
			}else{
				view.setBackgroundResource(resId);
			}

			
		} catch (Exception e) {
			// A failure while reporting the error is ignored, so a tap never throws.
			try{
				MobclickAgent.reportError(null,getClass().getName() + e.toString());
			}catch(Exception e2){
				
			}
			
		}
	}
}
