/*
 * Holds one article, filled either by setters or by parsing a JSON response, and derives its share
 * texts, links and preview image from its id, title, summary and image metadata. The JSON
 * constructor reads the like, zan and site flags from the outer object, then reads every other
 * field from the nested "article" object when there is one. A response with an "error" key is
 * handed to parseErrorInfo, and all fields keep their defaults. The liked and zaned fields use -1
 * for unknown, 0 for no and 1 for yes. toShareContent gathers the getters into one ShareContent
 * for the share flow.
 */
package com.teltera.core.article;

import android.util.Log;

import com.teltera.core.BaseObject;
import com.teltera.core.ImageInfo;
import com.teltera.core.ShareContent;
import com.teltera.core.source.Source;
import com.teltera.util.Constants;
import com.teltera.util.Tool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Article extends BaseObject {
    private static final long serialVersionUID = -6534736163516032822L;
    public static int BG_COLOR_WHITE = 0;
    public static int BG_COLOR_PINK = 2;
    public static int BG_COLOR_PINK2 = 4;
    public static int BG_COLOR_PINK3 = 5;
    public static int BG_COLOR_PINK4 = 6;
    public static int BG_COLOR_PINK5 = 7;

    private String title;
    /**
     * Starts at -1 so isValidLiked can tell "never reported" apart from "not liked". setLike
     * writes only 0 or 1, and setInvalidLike puts the -1 back.
     */
    private int liked = -1;
    private String content;
    private String url;
    private String summary;
    private String pubTime;
    private String recTime;
    private String img;
    private String tuikanId;
    private long readTime;
    /**
     * Stays -1 only for articles that were not parsed, or whose response carried "error". A
     * successful parse without "cmt" sets it to 0, so isValidCommentNum is then true.
     */
    private int commentNum = -1;
    /**
     * Same three states as liked. isZaned accepts any value of at least 1, so setZaned(3) also
     * counts as zaned.
     */
    private int zaned = -1;

    private int st;
    private int lang;

    private boolean isOffline;
    private boolean isRedirect;
    private boolean isReaded;
    private boolean isLate;

    private Source site;

    private List<Source> topics = new ArrayList<Source>();

    /**
     * Keyed by image id, so a second image with the same id replaces the first. Insertion order is
     * kept, and getSourceImg scans the images in the order they were added.
     */
    private Map<String, ImageInfo> imageInfos = new LinkedHashMap<String, ImageInfo>();

    public List<Source> getTopics() {
        return topics;
    }

    public void setTopics(List<Source> topics) {
        this.topics = topics;
    }

    public boolean isRedirect() {
        return isRedirect;
    }

    public void setRedirect(boolean isRedirect) {
        this.isRedirect = isRedirect;
    }

    public boolean isZaned() {
        return zaned >= 1;
    }

    public boolean isValidZan() {
        return zaned >= 0;
    }

    public void setZaned(int zaned) {
        this.zaned = zaned;
    }

    public void setIsZaned(boolean zaned) {
        if (zaned) {
            this.zaned = 1;
        } else {
            this.zaned = 0;
        }
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public String getTuikanId() {
        return tuikanId;
    }

    public void setTuikanId(String tuikanId) {
        this.tuikanId = tuikanId;
    }

    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public boolean isChinese() {
        return lang == 1;
    }

    public boolean isEnglish() {
        return lang == 2;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public boolean isLate() {
        return isLate;
    }

    public void setLate(boolean isLate) {
        this.isLate = isLate;
    }

    /**
     * The Weixin link, image and summary come from fixed getters, and the Weixin summary is just
     * the title. The plain url field is not used; the share URL is built from the id.
     */
    public ShareContent toShareContent() {
        ShareContent result = new ShareContent();
        result.setId(getId());
        result.setWeixinUrl(getWeixinUrl());
        result.setTitle(getTitle());
        result.setWeixinImage(getWeixinImage());
        result.setWeixinSummary(getWeixinSummary());
        result.setText(getTitleShareText());
        result.setFullText(getContent());
        result.setSourceImg(getSourceImg());
        result.setSinaWeiboShareText(getSinaWeiboShareText());
        result.setQQWeiboShareText(getQQWeiboShareText());
        result.setUrl(getTuicoolUrl());
        return result;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    /**
     * Returns a live view of the map's values, not a copy. getImageInfoMap likewise hands out the
     * map itself, so a caller that edits it changes this article.
     */
    public Collection<ImageInfo> getImageInfos() {
        return imageInfos.values();
    }

    public Map<String, ImageInfo> getImageInfoMap() {
        return imageInfos;
    }

    public void setImageInfos(Map<String, ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public long getReadTime() {
        return readTime;
    }

    public ImageInfo getImageInfo(String key) {
        return imageInfos.get(key);
    }

    public void addImageInfo(ImageInfo imageInfo) {
        imageInfos.put(imageInfo.getId(), imageInfo);
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public Article() {

    }

    public Article(int code, String message) {
        super(code, message);
    }

    public Article(Throwable t, String data) {
        super(t, data);
    }

    /**
     * Throws when "id" or "title" is missing, because getString on an absent key throws
     * JSONException. Most other keys are checked with has() first.
     */
    public Article(JSONObject result) throws Exception {
        if (result.has("error")) {
            parseErrorInfo(result);
            return;
        }
        // "like", "zan" and "site" are only looked for on the outer wrapper, never inside "article".
        if (result.has("like")) {
            boolean isLike = parseBoolean(result.getString("like"));
            setLike(isLike);
        }
        if (result.has("zan")) {
            setIsZaned(parseBoolean(result.getString("zan")));
        }
        // A site taken from the wrapper is marked TYPE_SITE. The "feed_title" fallback further
        // down only runs when no site was set here, and it leaves the type unset.
        if (result.has("site")) {
            site = new Source(result.getJSONObject("site"));
            site.setType(Source.TYPE_SITE);
        }
        // From here on, result points at the inner object. Without an "article" key, the same flat
        // object is read for both levels.
        if (result.has("article")) {
            result = result.getJSONObject("article");
        }
        id = result.getString("id");
        title = result.getString("title");
        if (result.has("rectime")) {
            recTime = result.getString("rectime");
        }
        if (result.has("time")) {
            pubTime = result.getString("time");
        }
        if (result.has("feed_title") && site == null) {
            site = new Source();
            site.setName(result.getString("feed_title"));
        }
        if (result.has("url")) {
            url = result.getString("url");
        }
        // Only go == 1 turns the redirect on. Any other value leaves it false rather than clearing
        // an earlier true.
        if (result.has("go")) {
            int go = result.getInt("go");
            if (go == 1) {
                this.isRedirect = true;
            }
        }
        if (result.has("content")) {
            content = result.getString("content");
        }
        // Assigned directly rather than through setImg, so a relative path is kept as it is and
        // gets no host prefix.
        if (result.has("img")) {
            img = result.getString("img");
        }
        if (result.has("abs")) {
            summary = result.getString("abs").trim();
        }
        if (result.has("st")) {
            st = result.getInt("st");
        }
        // A missing count becomes 0 here rather than -1, which makes the count valid for display.
        if (result.has("cmt")) {
            commentNum = result.getInt("cmt");
        } else {
            commentNum = 0;
        }
        // Stored in the inherited time field, which ArticleListCondition.setLastArticle reads back
        // through getTime.
        if (result.has("uts")) {
            this.time = result.getLong("uts");
        }
        if (result.has("lang")) {
            lang = result.getInt("lang");
        }
        if (result.has("images")) {
            JSONArray imagesArr = result.getJSONArray("images");
            // Each image is parsed on its own. A bad entry is logged and skipped, and the other
            // images are still kept.
            for (int i = 0; i < imagesArr.length(); i++) {
                try {
                    ImageInfo image = new ImageInfo(imagesArr.getJSONObject(i));
                    imageInfos.put(image.getId(), image);
                } catch (Exception e) {
                    Log.e("iamge_meta", "iamge_meta", e);
                }
            }
        }
        if (result.has("topics")) {
            JSONArray topicsArr = result.getJSONArray("topics");
            // Topics get the same per-entry tolerance, and each parsed one is marked TYPE_TOPIC.
            for (int i = 0; i < topicsArr.length(); i++) {
                try {
                    Source source = new Source(topicsArr.getJSONObject(i));
                    source.setType(Source.TYPE_TOPIC);
                    topics.add(source);
                } catch (Exception e) {
                    Log.e("iamge_meta", "iamge_meta", e);
                }
            }
        }
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public String getSummary() {
        return summary;
    }

    public String getWeixinSummary() {
        return title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImg() {
        return img;
    }

    public String getWeixinImage() {
        return "http://www.newsapp.example/images/logo.jpg";
    }

    // First image large enough to be shared, or null.
    public String getSourceImg() {
        // Returns the first image whose width is over 300 and height over 200, both strictly. For
        // example, 400x250 qualifies, while 300x500 fails on width.
        if (imageInfos != null && !imageInfos.isEmpty()) {
            for (ImageInfo info : imageInfos.values()) {
                if (info.getWidth() > 300 && info.getHeight() > 200) {
                    return info.getUrl();
                }
            }
        }
        return null;
    }

    public void setImg(String img) {
        // An empty value or an absolute http(s) URL is stored unchanged. A relative path such as
        // "a/b.jpg" gets the image host prepended.
        if (Tool.isEmpty(img) || img.startsWith("http://") || img.startsWith("https://")) {
            this.img = img;
        } else {
            this.img = "http://img.newsapp.example/" + img;
        }
    }

    public static Article getDefaultErrorList() {
        return new Article(BaseObject.ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
    }

    public static Article getBadNetWorkList() {
        return new Article(BaseObject.ERROR_BAD_NETWORK,
                Constants.ERROR_MESSAGE_BAD_NETWORK);
    }

    /**
     * Built from the id alone. A null id produces the literal text "null" in the link, through
     * string concatenation.
     */
    public String getTuicoolUrl() {
        return "http://www.newsapp.example/articles/" + this.id;
    }

    public String getWeixinUrl() {
        return "http://www.newsapp.example/wx/" + this.id;
    }

    public boolean isLike() {
        return liked == 1;
    }

    public int getLiked() {
        return liked;
    }

    public int getZaned() {
        return zaned;
    }

    public boolean isValidLiked() {
        return liked >= 0;
    }

    public boolean isValidCommentNum() {
        return commentNum >= 0;
    }

    public void setLike(boolean isLike) {
        if (isLike) {
            this.liked = 1;
        } else {
            this.liked = 0;
        }
    }

    public void setInvalidLike() {
        this.liked = -1;
    }

    /**
     * Gives the title, a space, the link and a space, then the summary if it is not empty. Without
     * a summary the trailing space stays.
     */
    public String getFullShareText() {
        StringBuilder sb = new StringBuilder();
        sb.append(title).append(" ");
        sb.append(getTuicoolUrl()).append(" ");
        if (summary != null && summary.length() > 0) {
            sb.append(summary);
        }
        return sb.toString();
    }

    public String getTitleShareText() {
        return title + " " + getTuicoolUrl() + " ";
    }

    /**
     * Sina and QQ receive identical text: the title, the link and a fixed via-tag.
     */
    public String getSinaWeiboShareText() {
        return title + " " + getTuicoolUrl() + " (via @newsapp)";
    }

    public String getQQWeiboShareText() {
        return title + " " + getTuicoolUrl() + " (via @newsapp)";
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    /**
     * Falls back to pubTime when recTime is empty, so lists can show a time even when the feed
     * gave no "rectime".
     */
    public String getRecTime() {
        return Tool.isEmpty(recTime) ? pubTime : recTime;
    }

    public void setRecTime(String recTime) {
        this.recTime = recTime;
    }

    public Source getSite() {
        return site;
    }

    public void setSite(Source site) {
        this.site = site;
    }

    /**
     * Creates a bare Source when none exists yet, so a later getSite is no longer null.
     */
    public void setSiteTitle(String siteTitle) {
        if (site == null) {
            site = new Source();
        }
        site.setName(siteTitle);
    }

    /**
     * Returns "" instead of null when there is no site, so callers can show it directly.
     */
    public String getSiteTitle() {
        return site == null ? "" : site.getName();
    }

    public boolean hasPic() {
        return !Tool.isEmpty(img);
    }

    public boolean hasSummary() {
        return summary != null && summary.length() > 0;
    }

    @Override
    public String toString() {
        return "Article [id=" + id + ", title=" + title + ", content="
                + content + ", url=" + url + ", pubTime=" + pubTime
                + ", recTime=" + recTime + ", like=" + liked + ", site=" + site
                + ", img=" + img + ", summary=" + summary + ", st=" + st + "]";
    }

}
