/*
 * Shows a grid dialog of share targets for the article in a detail activity and routes a tapped
 * cell to the matching share path. Some services open ShareServiceBuilder pages, WeChat and
 * moments post through the UMSocialService controller, and QQ and the "more" cell go through
 * MoreShareHandler. On the Google channel, handle, handleShareWeibo and handleShareWeixin only
 * show a tip. init must run before onItemClick or the builder is used, because it sets the
 * activity, adapter and builder from the current article.
 */
package com.teltera.activity.article.post;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teltera.activity.R;
import com.teltera.activity.article.details.BaseArticleDetailActivity;
import com.teltera.activity.util.SharePostListener;
import com.teltera.activity.util.ShareServiceBuilder;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.core.ShareContent;
import com.teltera.core.article.Article;
import com.teltera.util.ConfigUtils;
import com.teltera.util.KiteUtils;
import com.teltera.util.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public class ShareArticleHandler extends BaseArticleHandler implements
		AdapterView.OnItemClickListener {

	/**
	 * Set only in handle, and dismissed by onItemClick after every tap.
	 */
	private CustomDialog dialog;
	private GridView gridView;
	private ShareArticleListAdapter shareArticleListAdapter;

	private ShareServiceBuilder shareServiceBuilder;

	/**
	 * Each call rebuilds the adapter and builder from the activity's current article. The activity
	 * is assigned first because the adapter is built from this handler right after.
	 */
	private void init(BaseArticleDetailActivity activity) {
		this.activity = activity;
		shareArticleListAdapter = new ShareArticleListAdapter(this);
		
		Article article = activity.getArticle();
		ShareContent config = article.toShareContent();
		shareServiceBuilder = new ShareServiceBuilder(activity, config);
	}

	public void handle(BaseArticleDetailActivity activity) {
		if (ConfigUtils.isGoogleChannel()) {
			UserTipHelper.showGoogleShareTip(activity);
		} else {
			init(activity);

			// Any exception while inflating or showing the dialog is logged and reported to
			// MobclickAgent instead of propagating. The dialog is then not shown.
			try {
				LayoutInflater inflater = activity.getLayoutInflater();
				View popupWindowView = inflater.inflate(
						R.layout.article_share, null);

				gridView = (GridView)popupWindowView.findViewById(R.id.gridview);
				gridView.setAdapter(shareArticleListAdapter);
				gridView.setOnItemClickListener(this);
				
				dialog = new CustomDialog(activity, popupWindowView);
				dialog.show();
			} catch (Exception e) {
				KiteUtils.error("", e);
				MobclickAgent.reportError(activity.getApplicationContext(), e);
			}
		}
	}
	
	public void handleShareWeibo(BaseArticleDetailActivity activity) {
		if (ConfigUtils.isGoogleChannel()) {
			UserTipHelper.showGoogleShareTip(activity);
		} else {
			init(activity);
			shareServiceBuilder.showSinaWeiboSharePage();
		}
	}
	
	public void handleShareWeixin(BaseArticleDetailActivity activity) {
		if (ConfigUtils.isGoogleChannel()) {
			UserTipHelper.showGoogleShareTip(activity);
		} else {
			init(activity);
			final SharePostListener sharePostLisener = new SharePostListener(
					activity);
			// Posts straight to the moments target without showing the grid dialog.
			UMSocialService mController = shareServiceBuilder.getController();
			mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, sharePostLisener);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		final SharePostListener sharePostLisener = new SharePostListener(
				activity);
		// The branch is chosen by the cell's id, not its position, because the QQ cell exists only
		// when QQ is installed and positions shift. Without QQ position 5 is Evernote; with QQ it
		// is QQ.
		int objectId = shareArticleListAdapter.getObjectId(position);

		UMSocialService mController = shareServiceBuilder.getController();

		if (objectId == ShareArticleListAdapter.ID_WEIBO_SINA) {
			shareServiceBuilder.showSinaWeiboSharePage();
		} else if (objectId == ShareArticleListAdapter.ID_WEIBO_QQ) {
			shareServiceBuilder.showTencentWeiboSharePage();
		} else if (objectId == ShareArticleListAdapter.ID_DOUBAN) {
			shareServiceBuilder.showDoubanSharePage();
		} else if (objectId == ShareArticleListAdapter.ID_QZONE) {
			shareServiceBuilder.showQzoneSharePage();
		} else if (objectId == ShareArticleListAdapter.ID_EVERNOTE) {
			shareServiceBuilder.showEvernoteSharePage();
		} else if (objectId == ShareArticleListAdapter.ID_WEIXIN) {
			mController.postShare(activity, SHARE_MEDIA.WEIXIN, sharePostLisener);
		} else if (objectId == ShareArticleListAdapter.ID_WEIXIN_GROUP) {
			mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, sharePostLisener);
		} else if (objectId == ShareArticleListAdapter.ID_QQ) {
			// The QQ cell is only listed when the adapter's resolve map holds QQ's package, so its
			// ResolveInfo is present here.
			MoreShareHandler.sendShare(activity.getArticle(), shareArticleListAdapter.getQQResolveInfo(), activity);
		} else {
			// Covers ID_MORE and any id not matched above, opening the system chooser of all
			// matching apps.
			final MoreShareHandler handler = new MoreShareHandler(activity);
			handler.handle();
		}
		
		dialog.dismiss();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		KiteUtils.info("onActivityResult1111 resultCode:"+resultCode);
		// The builder is null until init has run at least once, so results that arrive earlier are
		// dropped.
		if (shareServiceBuilder != null) {
			shareServiceBuilder.onActivityResult(requestCode, resultCode, data);
		}
	}
}
