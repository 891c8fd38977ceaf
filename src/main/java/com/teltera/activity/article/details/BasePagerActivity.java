/*
 * Shows a swipeable pager of article details, built from the article list and start position
 * carried by the launching intent. It keeps the bottom bar, read marks, comment counts and font
 * size in step with whichever page is current. initViews reads the intent, builds the
 * ArticleDetailPagerAdapter and installs a page listener that tracks currentPosition; most other
 * methods then act through the adapter's current article or holder. When the flip preference is
 * on, volume keys move the pager one page and swipe-to-leave gestures are narrowed. onResume picks
 * up comment counts and correction notices that other screens leave in DataUpdateNotifyHandler,
 * and subclasses supply updateCommentNum0 to redraw the count.
 */
package com.teltera.activity.article.details;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.meizu.flyme.reflect.StatusBarProxy;
import com.teltera.activity.R;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;

import java.lang.ref.WeakReference;

public abstract class BasePagerActivity extends BaseArticleDetailActivity {

    /**
     * Created at the end of initViews; notifyUpdatePosition sends through it, so it must not be
     * called before initViews has run.
     */
    protected Handler posHandler;

    protected ViewPager pager;

    private ArticleList articleList;

    private int position;

    /**
     * True unless the launching intent has the show-site extra at all; the extra's value is never
     * read.
     */
    private boolean showSite;

    /**
     * Index of the page on screen: -1 until initViews runs, then kept in step by onPageSelected.
     * Volume-key paging and isLeftFlip read it.
     */
    private int currentPosition = -1;

    public boolean isShowSite() {
        return showSite;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Pushes the main layout below the status bar
    private void initMainLayout() {
        int statusBarHeight = StatusBarProxy.getStatusBarHeight(this);
        // Only the top margin changes; left, right and bottom are copied back from the current
        // params. A root or params of any other type is left as it is.
        if (findViewById(R.id.layout_main) instanceof FrameLayout) {
            FrameLayout layoutMain = (FrameLayout) findViewById(R.id.layout_main);
            FrameLayout.LayoutParams headParams = (FrameLayout.LayoutParams) layoutMain
                    .getLayoutParams();
            headParams.setMargins(headParams.leftMargin, statusBarHeight,
                    headParams.rightMargin, headParams.bottomMargin);
            layoutMain.setLayoutParams(headParams);
        } else if (findViewById(R.id.layout_main) instanceof RelativeLayout) {
            RelativeLayout layoutMain = (RelativeLayout) findViewById(R.id.layout_main);
            if (layoutMain.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams headParams = (FrameLayout.LayoutParams) layoutMain
                        .getLayoutParams();
                headParams.setMargins(headParams.leftMargin, statusBarHeight,
                        headParams.rightMargin, headParams.bottomMargin);
                layoutMain.setLayoutParams(headParams);
            } else if (layoutMain.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) layoutMain
                        .getLayoutParams();
                headParams.setMargins(headParams.leftMargin, statusBarHeight,
                        headParams.rightMargin, headParams.bottomMargin);
                layoutMain.setLayoutParams(headParams);
            }
        }
    }

    @Override
    protected void initViews() {
        setTopTitle("");
        articleList = (ArticleList) getIntent().getSerializableExtra(
                Constants.INTENT_OBJECT_LIST);
        // A missing position extra means the first page, index 0.
        position = getIntent().getIntExtra(Constants.INTENT_POSITION, 0);
        if (getIntent().hasExtra(Constants.INTENT_SHOW_SITE)) {
            showSite = false;
        } else {
            showSite = true;
        }
        // The status bar offset is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            initMainLayout();
        }
        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new ArticleDetailPagerAdapter(this, articleList);
        pager.setAdapter(adapter);
        // The page listener is attached only after this, so the starting page never goes through
        // onPageSelected; that is why the adapter index and currentPosition are set by hand here.
        pager.setCurrentItem(position);
        adapter.setCurrentIndex(position);
        currentPosition = position;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The adapter may return no holder for the page, in which case the bottom bar is
                // left as it was.
                ArticleFlipviewHolder holder = adapter.pageSelected(position);
                // The stored position only grows: with 5 stored, selecting page 3 leaves 5, and
                // selecting page 7 stores 7.
                if (DataUpdateNotifyHandler.getArticlePosition() < position) {
                    DataUpdateNotifyHandler.setArticlePosition(position);
                }
                if (holder != null) {
                    updateBottomBar(holder);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        posHandler = new PosHandler(this);
        UserTipHelper.showArticleDetailTip(BasePagerActivity.this);

    }

    public void notifyUpdatePosition(ArticleFlipviewHolder holder) {
        // The holder travels in msg.obj with what = 1, so holder.updatePosition runs later on the
        // thread that created posHandler rather than inside this call.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = holder;
        posHandler.sendMessage(msg);
    }

    @Override
    public void refreshPage() {
        adapter.refreshPage(currentPosition);
    }

    public int getCountOfArticles() {
        // Returns 0 when the intent carried no list.
        return articleList == null ? 0 : articleList.size();
    }

    protected void updateBottomBar(ArticleFlipviewHolder holder) {
        // Works from the adapter's current article. Like state and comment count are drawn only
        // when the article reports them as valid, and the article is then marked read.
        Article article = getArticle();
        if (article != null) {
            if (article.isValidLiked()) {
                updateFavFlags(article.isLike(), false);
            }
            if (article.isValidCommentNum()) {
                updateCommentNum0(article);
            }
            markReaded(article);
        }
    }

    public void markReaded(Article article) {
        // Only the article on screen is recorded; a call for another page's article is ignored.
        if (article.getId().equals(getArticle().getId())) {
            markReaded0(article);
        }
    }

    private void markReaded0(final Article article) {
        // The contains check keeps one read record per article id, so revisiting a page saves
        // nothing new; the callback ignores the result.
        AsyncCallBack callBack = new AsyncCallBack() {

            @Override
            public Object request() {
                if (!DAOFactory.getArticleReadInfoDAO().contains(article.getId())) {
                    DAOFactory.getArticleReadInfoDAO().save(article.getId());
                }
                return null;
            }

            @Override
            public void callback(Object result) {
            }
        };
        AsyncRequestHandler handler = new AsyncRequestHandler(getApplicationContext(),
                callBack);
        handler.handle();
    }

    @Override
    public void updateCommentNum(Article article) {
        // A count for an article that is no longer on screen is logged and dropped, so a late
        // result from a page swiped away cannot overwrite the visible count.
        if (!article.getId().equals(getArticle().getId())) {
            KiteUtils.info("not same article comment");
            return;
        } else {
            KiteUtils.info("updateCommentNum=" + article.getId() + " num="
                    + article.getCommentNum());
            updateCommentNum0(article);
        }
    }

    @Override
    public void updateFontSize(int value) {
        // Both this and backToTop act on the adapter's current holder and do nothing while there
        // is none.
        ArticleFlipviewHolder holder = adapter.getCurrentArticleFlipviewHolder();
        if (holder != null) {
            holder.updateFontSize(value);
        }
    }

    @Override
    protected void backToTop() {
        ArticleFlipviewHolder holder = adapter.getCurrentArticleFlipviewHolder();
        if (holder != null) {
            holder.backToTop();
        }
    }

    @Override
    protected void updateBg() {
        showChangeBgColor(this);
    }

    @Override
    public Article getArticle() {
        // Every id comparison in this class goes through here, so they all follow the adapter's
        // current index.
        return adapter.getCurrentArticle();
    }

    /**
     * Holds the activity weakly, so a pending message does not keep a finished activity in memory;
     * once the activity is gone, the message is dropped. msg.obj must be an ArticleFlipviewHolder.
     */
    private static class PosHandler extends Handler {

        WeakReference<BaseArticleDetailActivity> mActivity;

        public PosHandler(BaseArticleDetailActivity activity) {
            mActivity = new WeakReference<BaseArticleDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseArticleDetailActivity theActivity = mActivity.get();
            if (theActivity == null) {

            } else {
                ArticleFlipviewHolder holder = (ArticleFlipviewHolder) msg.obj;
                holder.updatePosition();
            }
        }
    }

    @Override
    protected boolean isRightFlip(MotionEvent e1, MotionEvent e2,
                                  float velocityX, float velocityY) {
        // With flipping on, a right flip is never reported, so horizontal swipes stay with the
        // pager.
        return super.isRightFlip(e1, e2, velocityX, velocityY)
                && !SharedPreferenceManager.isArticleFlipOn(this);
    }

    @Override
    protected boolean isLeftFlip(MotionEvent e1, MotionEvent e2,
                                 float velocityX, float velocityY) {
        boolean isLeft = false;
        // With flipping on, a left flip counts only on the first page (currentPosition 0 or less);
        // elsewhere the swipe stays with the pager. With flipping off, the base class result
        // stands.
        if (super.isLeftFlip(e1, e2, velocityX, velocityY)) {
            if (!SharedPreferenceManager.isArticleFlipOn(this)) {
                isLeft = true;
            } else if (currentPosition <= 0) {
                isLeft = true;
            }
        }
        return isLeft;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys page only when the flip preference is on. Otherwise the first press shows a
        // one-time usage tip and is consumed; once the tip has been seen, presses go to the base
        // class.
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (SharedPreferenceManager.isArticleFlipOn(this)) {
                    // From page 3 the pager moves to page 2; on page 0 a toast is also shown
                    // before setCurrentItem is asked for index -1.
                    if (currentPosition <= 0) {
                        KiteUtils.showShortToast(this, "已经是第一篇文章");
                    }
                    pager.setCurrentItem(currentPosition - 1);
                } else {
                    if (!SharedPreferenceManager.hasArticleDetailVoiceTip(this)) {
                        UserTipHelper.showTip2(this, "使用提示",
                                "如果需要使用音量键翻页，请打开右上角更多中的翻页选项");
                        SharedPreferenceManager.setArticleDetailVoiceTip(true, this);
                    } else {
                        flag = super.onKeyDown(keyCode, event);
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (SharedPreferenceManager.isArticleFlipOn(this)) {
                    // The last article is index count - 1: with 10 articles, page 9 shows the
                    // toast.
                    if (currentPosition >= getCountOfArticles() - 1) {
                        KiteUtils.showShortToast(this, "已经是最后一篇文章");
                    }
                    pager.setCurrentItem(currentPosition + 1);
                } else {
                    if (!SharedPreferenceManager.hasArticleDetailVoiceTip(this)) {
                        UserTipHelper.showTip2(this, "使用提示",
                                "如果需要使用音量键翻页，请打开右上角更多中的翻页选项");
                        SharedPreferenceManager.setArticleDetailVoiceTip(true, this);
                    } else {
                        flag = super.onKeyDown(keyCode, event);
                    }
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.end();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A positive number means a comment count was posted from elsewhere; it is taken once,
        // for the article on screen. If there is no article, or its count already matches, nothing
        // is updated.
        int num = DataUpdateNotifyHandler.getCommentNum();
        if (num > 0) {
            DataUpdateNotifyHandler.setCommentNum(0);
            Article article = getArticle();
            // Example: a posted count of 12 while the article shows 10 sets it to 12 and redraws
            // it through updateCommentNum.
            if (article != null && article.getCommentNum() != num) {
                article.setCommentNum(num);
                updateCommentNum(article);
            }
        }
        // A non-null id means a correction was submitted elsewhere; the toast is shown once and
        // the id is cleared, so later resumes stay quiet.
        if (DataUpdateNotifyHandler.getCorrectArticleId() != null) {
            KiteUtils.showToast(BasePagerActivity.this, "提交成功");
            DataUpdateNotifyHandler.setCorrectArticleId(null);
        }
    }

    /**
     * Subclasses redraw the comment count for the given article; here it is reached only for the
     * current article.
     */
    protected abstract void updateCommentNum0(Article article);

}
