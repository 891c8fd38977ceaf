/*
 * Supplies fixed content for recommending the app itself: one base message carrying one
 * attribution suffix for Sina Weibo and another for Tencent Weibo, plus a title, a WeChat image, a
 * source image and the app link.
 */
package com.teltera.activity.share;

import android.app.Activity;

import com.teltera.core.ShareContent;

public class ShareAppHandler extends BaseShareHandler {

    public ShareAppHandler(Activity context){
        super(context);
    }


    @Override
    protected ShareContent buildShareContent() {
        ShareContent shareContent = new ShareContent();

        String text = "我正在使用的悦读客户端是个很专业的科技阅读应用，海量内容，智能推荐，值得你下载使用！http://www.yuedu.example/app";

        String sinaText = text + " (via @悦读网)";
        String qqText = text + " (via @yuedu)";

        shareContent.setTitle("悦读");
        shareContent.setQQWeiboShareText(qqText);
        // The generic text reuses the Tencent Weibo variant rather than the plain base message.
        shareContent.setText(qqText);
        shareContent.setSinaWeiboShareText(sinaText);
        shareContent.setWeixinImage("http://static0.yuedu.example/images/logo.jpg");
        shareContent.setSourceImg("http://static0.yuedu.example/images/share_mobile.png");
        shareContent.setUrl("http://www.yuedu.example/app");
        return shareContent;
    }
}
