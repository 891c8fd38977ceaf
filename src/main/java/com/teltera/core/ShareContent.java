/*
 * Holds the pieces of one share payload: text, link, image, title and a summary. It also holds
 * optional per-channel overrides for Weixin and for the QQ and Sina Weibo texts. Each override
 * getter returns the channel-specific value when it has been set, and otherwise falls back to the
 * shared field, so callers can set only the common fields and still read every channel.
 */
package com.teltera.core;

public class ShareContent {
    private String id;
    private String fullText;
    private String text;
    private String url;
    private String weixinUrl;
    private String sourceImg;
    private String title;
    private String weixinImage;
    private String weixinSummary;
    private String qQWeiboShareText;
    private String sinaWeiboShareText;
    
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getFullText() {
        return fullText;
    }
    public void setFullText(String fullText) {
        this.fullText = fullText;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setWeixinUrl(String weixinUrl) {
        this.weixinUrl = weixinUrl;
    }
    /**
     * Falls back to url only when weixinUrl is null; an empty string that has been set is returned
     * as is.
     */
    public String getWeixinUrl() {
        return weixinUrl != null ? weixinUrl : url;
    }
    public String getSourceImg() {
        return sourceImg;
    }
    public String getTitle() {
        return title;
    }
    public void setWeixinImage(String weixinImage) {
        this.weixinImage = weixinImage;
    }
    /**
     * Returns sourceImg when no Weixin image was set, so both getters give the same value until
     * setWeixinImage is called with a non-null value.
     */
    public String getWeixinImage() {
        return weixinImage == null ? sourceImg : weixinImage;
    }
    public String getWeixinSummary() {
        return weixinSummary;
    }
    
    /**
     * Uses the plain text whenever no QQ Weibo text was set; for example, with text "hi" and no
     * override this returns "hi".
     */
    public String getQQWeiboShareText() {
        return qQWeiboShareText != null ? qQWeiboShareText : text;
    }
    public void setQQWeiboShareText(String qQWeiboShareText) {
        this.qQWeiboShareText = qQWeiboShareText;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    public void setSourceImg(String sourceImg) {
        this.sourceImg = sourceImg;
    }
    public void setWeixinSummary(String weixinSummary) {
        this.weixinSummary = weixinSummary;
    }
    public void setSinaWeiboShareText(String sinaWeiboShareText) {
        this.sinaWeiboShareText = sinaWeiboShareText;
    }
    
    /**
     * Same fallback rule as the QQ variant: a null Sina text yields the shared text.
     */
    public String getSinaWeiboShareText() {
        return sinaWeiboShareText != null ? sinaWeiboShareText : text;
    }
    
    
}
