/*
 * Builds the complete HTML page that an article detail WebView shows, from either the article's
 * content or an error message. Both entry points wrap their body in an article_body div and pass
 * it to the four-argument getHtml. That method writes the head with bundled asset stylesheets,
 * optional highlight.js code highlighting, and an inline style block chosen from the saved detail
 * background type and night mode, then appends the filtered body. The color helpers are pure
 * lookups over that background type, except where they also check the context for a white or dark
 * background.
 */
package com.teltera.activity.article.details;

import android.content.Context;
import android.text.TextUtils;

import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.core.article.Article;
import com.teltera.util.CharacterHelper;
import com.teltera.util.HtmlUtils;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.ThemeUtils;

public class ArticleHtmlUtils extends HtmlUtils {

    public static String getHtml(Article article, Context context) {
        // Tabs become spaces before wrapping. The article URL is HTML-encoded after
        // String.valueOf, so a null URL becomes the literal text null rather than failing, and the
        // link gets the yangshi class that setCurrentStyle styles.
        String content = article.getContent().replaceAll("\t", " ");
        content = "<div class=\"article_body\">" + content + "</div><br/><center style='clear:both;display:block'><a href=\""
                + TextUtils.htmlEncode(String.valueOf(article.getUrl())) + "\" class=\"yangshi\">查看原文</a></center>";

        return getHtml(article, content, true, context);
    }

    public static String getErrorHtml(Article article, String errorMsg, Context context) {
        // errorMsg is inserted as raw HTML, and needFilter is false, so any img tag in the page is
        // removed instead of rewritten.
        String content = "<div class=\"article_body\"><br/><center style='font-size:20px'>" + errorMsg + "</center></div>";
        return getHtml(article, content, false, context);
    }

    private static String getTableBorderColor(int bgType, Context context) {
        // On a white detail background the border color is fixed whatever bgType is; otherwise it
        // reuses the source-link palette, so table and blockquote borders match.
        return ArticleDetailThemeUtils.isWhiteDetailBackground(context) ? "#ddd" : getSourceLinkColor(bgType);
    }

    private static String getTextColor(int bgType, Context context) {
        return ArticleDetailThemeUtils.isDarkDetailBackground(bgType) ? (ThemeUtils.isNightMode() ? "#BEBEBE" : "#f6f6f6")
                : (ArticleDetailThemeUtils.isWhiteDetailBackground(context) ? "#000000" : "#333333");
    }

    private static String getLinkColor(int bgType, Context context) {
        return ThemeUtils.isNightMode() ? "#BEBEBE" : (ArticleDetailThemeUtils.isDarkDetailBackground(context) ? "#f6f6f6"
                : (ArticleDetailThemeUtils.isWhiteDetailBackground(context) ? "#949494" : "#262626"));
    }

    private static String getCodeBgColor(int bgType) {
        // Night mode takes precedence over every background type; each known BG_COLOR constant
        // maps to its own code block color, and any other value falls back to the night color.
        return ThemeUtils.isNightMode() ? "#303030" :
                (bgType == Article.BG_COLOR_WHITE ? "#E4E4E4" :
                        (bgType == Article.BG_COLOR_PINK ? "#d6cab7" :
                                (bgType == Article.BG_COLOR_PINK2 ? "#b6cdb8" :
                                        (bgType == Article.BG_COLOR_PINK3 ? "#647476" :
                                                (bgType == Article.BG_COLOR_PINK4 ? "#1b6b7a" :
                                                        (bgType == Article.BG_COLOR_PINK5 ? "#707b8d" : "#303030"))))));
    }

    private static String getSourceLinkTextColor(int bgType) {
        return (ThemeUtils.isNightMode() || ArticleDetailThemeUtils.isDarkDetailBackground(bgType)) ? "#BEBEBE" : "gray";
    }

    private static String getSourceLinkColor(int bgType) {
        return ThemeUtils.isNightMode() ? "#595959" :
                (bgType == Article.BG_COLOR_WHITE ? "#BEBEBE" :
                        (bgType == Article.BG_COLOR_PINK ? "#dcccb2" :
                                (bgType == Article.BG_COLOR_PINK2 ? "#acd2b1" :
                                        (bgType == Article.BG_COLOR_PINK3 ? "#617b7e" :
                                                (bgType == Article.BG_COLOR_PINK4 ? "#176877" :
                                                        (bgType == Article.BG_COLOR_PINK5 ? "#6b7382" : "#595959"))))));
    }

    private static void setCurrentStyle(Article article, StringBuilder strBuilder, Context context) {
        strBuilder.append("<style>");
        // bg-color
        if (MyMainActivity2.getMainActivity2() != null) {
            // Color rules are written only while the main activity instance exists, and the
            // background type is read from shared preferences through its application context;
            // otherwise only the word-break rule below is emitted.
            int detailIndex = SharedPreferenceManager.getArticleDetailBgType(MyMainActivity2.getMainActivity2().getApplicationContext());
            // 修改 字体颜色
            strBuilder.append("body{color:" + getTextColor(detailIndex, context) + ";}");
            // 表格边框颜色
            strBuilder.append("table{border: 1px solid " + getTableBorderColor(detailIndex, context) + ";border-spacing: 0;}");
            strBuilder.append("table td{border: 1px solid " + getTableBorderColor(detailIndex, context) + ";border-bottom: 1px solid " + getTableBorderColor(detailIndex, context) + "}");
            // 修改 链接颜色
            strBuilder.append(".article_body a{color:" + getLinkColor(detailIndex, context) + ";border-bottom:1px dashed " + getLinkColor(detailIndex, context) + ";}");
            // 引用内容的颜色
            strBuilder.append("blockquote{border-left: 2px solid " + getSourceLinkColor(detailIndex) + ";}");
            // 代码块颜色
            strBuilder.append("pre{background:" + getCodeBgColor(detailIndex) + ";border:1px solid " + getSourceLinkColor(detailIndex) + ";border-left:2px solid #0aa284;}");
            // 查看原文的边框和文字颜色
            strBuilder.append("a.yangshi:link,a.yangshi:visited{border:1px solid " + getCodeBgColor(detailIndex) + ";color:" + getSourceLinkTextColor(detailIndex) + ";}");
        }

        // English text keeps words whole when wrapping, while other text may break between any two
        // characters, which lets unspaced text wrap inside narrow table cells.
        if (article.isEnglish()) {
            strBuilder.append(".article_body table, .article_body tr, .article_body td, .article_body p, .article_body div,.article_body blockquote{word-wrap:break-word;word-break:keep-all;}");
        } else {
            strBuilder.append(".article_body table, .article_body tr, .article_body td, .article_body p, .article_body div,.article_body blockquote {word-wrap:break-word;word-break:break-all}");
        }
        strBuilder.append("</style>");
    }

    public static String getHtml(Article article, String contentHtml, boolean needFilter, Context context) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<html><head>");

        strBuilder.append("<meta name=\"viewport\" content=\"target-densitydpi=medium-dpi, width=device-width\"/>");

        // The asset stylesheets are written before the inline style block from setCurrentStyle, so
        // by CSS cascade order the inline rules win over rules of equal specificity in those
        // files.
        strBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/tuicool.css\" type=\"text/css\"/>");
        // Syntax highlighting is loaded only for the white background, where github.css supplies
        // the token colors; the script runs highlight.js once the page has loaded.
        if (ArticleDetailThemeUtils.isWhiteDetailBackground(context)) {
            strBuilder.append("<link rel=\"stylesheet\" href=\"file:///android_asset/github.css\" type=\"text/css\"/>");
            strBuilder.append("<script src=\"file:///android_asset/highlight.pack.js\"></script>");
            strBuilder.append("<script>hljs.initHighlightingOnLoad();</script>");
        }
        setCurrentStyle(article,strBuilder,context);
        strBuilder.append("</head>");
        strBuilder.append("<body>");
        strBuilder.append(filterArticleBody(contentHtml, needFilter));
        strBuilder.append("<br>");
        strBuilder.append("</body></html>");
        return strBuilder.toString();
    }

    // Strips image sizes and makes images clickable, or removes images entirely
    private static String filterArticleBody(String contentHtml, boolean needFilter) {
        // Example with needFilter true: <img src="a.png" width=100 height=80> loses both size
        // attributes, then the src rewrite gives <img src="a.png" width="300px"
        // onClick="javascript:mWebViewImageListener.onImageClick('a.png')">, so the page must
        // expose an object named mWebViewImageListener. The rewrite matches only a double-quoted
        // src without whitespace; other images end up with no width at all.
        return needFilter ? contentHtml.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*[^\\s>]+", "$1")
                .replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*[^\\s>]+", "$1")
                .replaceAll("(<img[^>]+src=\")([^\"\\s]+)\"", "$1$2\" width=\"300px\" onClick=\"javascript:mWebViewImageListener.onImageClick('$2')\"") : contentHtml.replaceAll("<\\s*img\\s+([^>]*)\\s*>", "");
    }

    public static String getRealTitle(String title) {
        // Large screens pass a limit of 34 rather than 30 when handing the title to
        // CharacterHelper.getTextWithWideSize.
        return KiteUtils.isLargeScreen() ? CharacterHelper.getTextWithWideSize(title, 34) : CharacterHelper.getTextWithWideSize(title, 30);
    }

    public static int getFeedTitleBgColor(Context context) {
        return ArticleDetailThemeUtils.isWhiteDetailBackground(context) ? R.color.whitesmoke : R.color.core_color;
    }

    public static int getFeedTitleBgColorId() {
        // Outside night mode this returns 0 rather than a color resource id.
        return ThemeUtils.isNightMode() ? R.color.article_detail_night : 0;
    }
}
