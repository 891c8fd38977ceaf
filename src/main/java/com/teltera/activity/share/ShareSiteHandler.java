/*
 * Builds share content for one site from the condition given at construction: the site's name
 * becomes the title and goes into the message, its image becomes the source image, and its URL is
 * appended to the message and also set as the link.
 */
package com.teltera.activity.share;

import android.app.Activity;

import com.teltera.core.ShareContent;
import com.teltera.core.site.SiteArticleListCondition;

public class ShareSiteHandler extends BaseShareHandler {


    private SiteArticleListCondition condition;

    /**
     * The condition's getSource must not return null, since buildShareContent reads the source's
     * name and image without checking.
     */
    public ShareSiteHandler(Activity context,SiteArticleListCondition condition){
        super(context);
        this.condition = condition;
    }


    @Override
    protected ShareContent buildShareContent() {
        ShareContent shareContent = new ShareContent();

        String text = "我正在使用悦读阅读站点《"+condition.getSource().getName()+"》，内容忒酷了，推荐你也看看！站点链接：" + condition.getSourceUrl();

        String sinaText = text + " (via @悦读网)";
        String qqText = text + " (via @yuedu)";

        shareContent.setTitle(condition.getSource().getName());
        shareContent.setQQWeiboShareText(qqText);
        // As in the app variant, the generic text is the Tencent Weibo version with its suffix.
        shareContent.setText(qqText);
        shareContent.setSinaWeiboShareText(sinaText);
        shareContent.setSourceImg(condition.getSource().getImage());
        shareContent.setUrl(condition.getSourceUrl());

        return shareContent;
    }
}
