/*
 * Article detail screen that pages between articles, built on BasePagerActivity, with a share
 * button, a comment button showing the count, and an overflow submenu in the action bar. The menu
 * stays as the base class builds it until isFinishLoad is set. handleLate and updateFavFlags
 * invalidate the menu so it is rebuilt from the current article. Comment count changes redraw only
 * the icon of the kept comment item, and favourite and like changes are passed on to the current
 * page's holder.
 */
package com.teltera.activity.article.details;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.teltera.activity.R;
import com.teltera.activity.menu.RightMenuBase;
import com.teltera.core.article.Article;
import com.teltera.util.KiteUtils;
import com.teltera.util.ThemeUtils;

/**
 * 文章详情(带左右滑动)页面
 */
public class ArticleMeizuDetailActivity extends BasePagerActivity {

    private MenuItem commentMenuItem;

    @Override
    protected int getLayoutResource() {
        return R.layout.article_text_pager_meizu;
    }

    @Override
    protected boolean needSlideBack() {
        // Night mode always enables slide-back; otherwise it is enabled only for the white detail
        // background.
        return ThemeUtils.isNightMode() ? true : ArticleDetailThemeUtils.isWhiteDetailBackground(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (!isFinishLoad) {
            return super.onCreateOptionsMenu(menu);
        }
        menu.clear();
        MenuItem shareMenu = menu.add(1, R.id.btn_article_share, 1, "");
        shareMenu.setIcon(ThemeUtils.getActionbarArticleShare());
        shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem commentMenu = menu.add(1, R.id.btn_article_comment, 2, "");
        // A missing article or a count of zero or less leaves the count at 0, which selects the
        // plain icon.
        int commentNum = 0;
        Article article = getArticle();
        if (article != null && article.getCommentNum() > 0) {
            commentNum = article.getCommentNum();
        }
        setCommentIcon(commentMenu, commentNum);
        commentMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The item is kept so updateCommentNum0 can redraw its icon without rebuilding the menu.
        commentMenuItem = commentMenu;
        SubMenu subMenu = menu.addSubMenu(1, RightMenuBase.ID_ARTICLE_FILTER, 3, "");
        createPopMenu(subMenu);
        MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(ThemeUtils.getActionbarMore());
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    private void setCommentIcon(MenuItem commentMenu, int commentNum) {
        if (commentNum < 1) {
            commentMenu.setIcon(ThemeUtils.getActionbarArticleComment(0));
        } else {
            BitmapDrawable drawable = buildCommentDrawable(commentNum);
            commentMenu.setIcon(drawable);
        }
    }

    // Draws the comment count onto the comment icon
    private BitmapDrawable buildCommentDrawable(int commentNum) {
        // The decoded resource is copied as a mutable ARGB_8888 bitmap because a Canvas can draw
        // only on a mutable bitmap.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), ThemeUtils.getActionbarArticleComment(commentNum)).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        int nowStatusColor = ArticleDetailThemeUtils.getCurrentDetailStatusColor(this);
        // These two detail colors are replaced by the core color before use.
        if (nowStatusColor == R.color.article_detail || nowStatusColor == R.color.article_detail_statusbar) {
            nowStatusColor = ThemeUtils.getCoreColor();
        }
        paint.setColor(getResources().getColor(nowStatusColor));

        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // Text is drawn at 25 dp, shrinking to 20 dp when the count needs the three-character 99+
        // form; the display metrics are read only for the log line.
        float pt = 25;
        if (commentNum > 99) {
            pt = 20;
        }
        KiteUtils.info("comment width=" + dm.widthPixels + ",height=" + dm.heightPixels + " px=" + KiteUtils.dip2px(this, pt));
        paint.setTextSize(KiteUtils.dip2px(this, pt));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        Canvas canvas = new Canvas(bm);
        // Example on a 64 by 64 icon: one digit is drawn at x 24, y 36; two digits move to x 18;
        // counts above 99 are drawn as 99+ starting at x 16.
        int textX = bm.getWidth() * 3 / 8;
        int textY = bm.getHeight() * 4 / 7;
        String desc = "";
        if (commentNum > 99) {
            commentNum = 99;
            desc = "+";
            textX = bm.getWidth() * 1 / 4;
        } else if (commentNum > 9) {
            textX = bm.getWidth() * 9 / 32;
        }
        canvas.drawText(commentNum + desc, textX, textY, paint);
        return new BitmapDrawable(getResources(), bm);
    }

    @Override
    protected void handleLate() {
        super.handleLate();
        this.invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // onMenuItemClick0 gets the first chance at every item; anything none of the branches
        // handle goes to isBackFinished.
        if (onMenuItemClick0(item)) {
            return true;
        }
        if (item.getItemId() == R.id.btn_article_share) {
            shareArticleHandler.handle(this);
            return true;
        } else if (item.getItemId() == R.id.btn_article_comment) {
            articleCommentHandler.handle();
            return true;
        } else if (item.getItemId() == R.id.btn_article_back) {
            finish0();
            return true;
        }
        return isBackFinished(item);
    }

    @Override
    public void updateCommentNum0(Article article) {
        // Before the menu has been built there is no item to update, so the change is dropped
        // here.
        if (commentMenuItem != null) {
            setCommentIcon(commentMenuItem, article.getCommentNum());
        }
    }

    @Override
    public void updateFavFlags(boolean isFav, boolean fromClickFavBtn) {
        this.invalidateOptionsMenu();
        // The activity is passed to the holder only when the change came from the favourite
        // button; otherwise null is passed.
        if (fromClickFavBtn) {
            adapter.getCurrentArticleFlipviewHolder().updateFavState(isFav, this);
        } else {
            adapter.getCurrentArticleFlipviewHolder().updateFavState(isFav, null);
        }
    }

    @Override
    public void updateZanFlags(boolean isZan, boolean fromClickZanBtn) {
        KiteUtils.info("updateZanFlags:flag=" + isZan);
        if (fromClickZanBtn) {
            adapter.getCurrentArticleFlipviewHolder().updateZanState(isZan, this);
        } else {
            adapter.getCurrentArticleFlipviewHolder().updateZanState(isZan, null);
        }
    }
}
