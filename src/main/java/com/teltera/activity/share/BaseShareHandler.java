/*
 * Shows a share-target list and hands the chosen row to the Umeng social sharing service.
 * showAppShareDialog asks the subclass for the ShareContent, wraps it in a new ShareServiceBuilder
 * and opens the dialog. handle and onActivityResult both use that builder, so showAppShareDialog
 * must have run first.
 */
package com.teltera.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.R;
import com.teltera.activity.util.SharePostListener;
import com.teltera.activity.util.ShareServiceBuilder;
import com.teltera.core.ShareContent;
import com.teltera.util.KiteUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

public abstract class BaseShareHandler {

    protected ShareServiceBuilder shareServiceBuilder;

    protected Activity context;

    public BaseShareHandler(Activity context){
        this.context = context;
    }

    /**
     * Forwards results from share pages the builder started, so the hosting activity has to pass
     * its own onActivityResult calls here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        shareServiceBuilder.onActivityResult(requestCode, resultCode, data);
    }

    public void showAppShareDialog(){

        final ShareContent shareContent = buildShareContent();

        // A fresh builder is made per dialog, so the content is rebuilt from the subclass each
        // time.
        shareServiceBuilder = new ShareServiceBuilder(context,shareContent);

        KiteUtils.showListDialog(context, R.array.app_share_items, "分享到", new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {

                handle(i);

            }
        });
    }

    /**
     * The option is the dialog row position, so its meaning follows the order of
     * R.array.app_share_items; 0 to 2 open the builder's own share pages, 3 and 4 post to WeChat
     * and WeChat Moments, and any other value does nothing.
     */
    public void handle(int option){

        UMSocialService mController = shareServiceBuilder.getController();
        SharePostListener sharePostListener = null;

        switch (option){
            case 0:
                shareServiceBuilder.showSinaWeiboSharePage();
                break;
            case 1:
                shareServiceBuilder.showTencentWeiboSharePage();
                break;
            case 2:
                shareServiceBuilder.showQzoneSharePage();
                break;
            case 3:
                mController.postShare(context, SHARE_MEDIA.WEIXIN, sharePostListener);
                break;
            case 4:
                mController.postShare(context,SHARE_MEDIA.WEIXIN_CIRCLE,sharePostListener);
                break;
            default:
                break;
        }
    }


    /**
     * Subclass hook, called once per showAppShareDialog, that supplies the texts, images and link
     * to share.
     */
    protected abstract ShareContent buildShareContent();
}
