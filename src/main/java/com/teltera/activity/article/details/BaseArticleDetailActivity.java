/*
 * Base screen for showing an article's details, with subclasses supplying the views and the update
 * callbacks. onCreate first calls the subclass's initViews, then builds the action handlers that
 * the menu, gesture and result paths later call. The overflow popup menu is rebuilt from current
 * state on each opening and dispatches to the read-later, favourite, font, page-flip, background
 * and correction actions. Background changes are saved to shared preferences, then the adapter,
 * status bar and options menu are refreshed in that order. Two Handlers carry results back to the
 * screen: one for comment counts and one for share results.
 */
package com.teltera.activity.article.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupMenu;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.teltera.activity.AppContext;
import com.teltera.activity.R;
import com.teltera.activity.article.post.ArticleCommentHandler;
import com.teltera.activity.article.post.ArticleFavHandler;
import com.teltera.activity.article.post.ArticleFontHandler;
import com.teltera.activity.article.post.ArticleLateHandler;
import com.teltera.activity.article.post.ArticleLoginFavHandler;
import com.teltera.activity.article.post.ArticleZanHandler;
import com.teltera.activity.article.post.MoreShareHandler;
import com.teltera.activity.article.post.ShareArticleHandler;
import com.teltera.activity.base2.BaseActionbarActivity;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.core.ImageInfo;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;
import com.teltera.util.NotificationUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.ThemeUtils;
import com.teltera.util.widget.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Subclasses provide scrolling to top, view setup, background refresh, and the favourite, like,
 * comment-count and font callbacks that the handlers and onActivityResult invoke.
 */
public abstract class BaseArticleDetailActivity extends BaseActionbarActivity{
	/**
	 * Created in onCreate as a CommentNumHandler and replaceable through the setter; a message
	 * whose obj is an Article updates the comment count.
	 */
	protected Handler commentNumHandler;
	protected ArticleLateHandler articleLateHandler = null;
	protected MoreShareHandler moreShareHandler = null;
	protected ArticleFavHandler articleFavHandler = null;
	protected ArticleLoginFavHandler articleLoginFavHandler = null;
	protected ArticleCommentHandler articleCommentHandler;



	/**
	 * Created in onCreate and used only through handleZanArticle.
	 */
	private ArticleZanHandler articleZanHandler;
	

	/**
	 * Assigned by subclasses; the background listeners call it without a null check, while onPause
	 * checks for null.
	 */
	protected ArticleDetailPagerAdapter adapter;

	public ShareArticleHandler getShareArticleHandler() {
		return shareArticleHandler;
	}

	public void setShareArticleHandler(ShareArticleHandler shareArticleHandler) {
		this.shareArticleHandler = shareArticleHandler;
	}

	/**
	 * Created in onCreate; onActivityResult forwards every result to it when it is set.
	 */
	protected ShareArticleHandler shareArticleHandler=null;
	


	protected abstract void backToTop();

	protected abstract void initViews();
	protected abstract void updateBg();

	/**
	 * Requests a translucent status bar on KitKat and later, and a translucent navigation bar only
	 * on smart-bar devices whose subclass asks for it. It is called again after each background
	 * change so the toolbar and status bar colours follow the new preference.
	 */
	@Override
	protected  void setupStatusbar(){
		//设置透明状态栏
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			setTranslucentStatus(true);
			if (KiteUtils.hasSmartBar() && needMeizuTranslucentNavigation()) {
				setTranslucentNavigation(true);
			}

		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);

		if(toolbar!=null){
			int currentColorRes = ArticleDetailThemeUtils.getCurrentDetailStatusColor(this);
			// The two generic article-detail colours are swapped for the theme's core colour, so
			// the toolbar falls back to the app theme colour.
			if(currentColorRes==R.color.article_detail||currentColorRes==R.color.article_detail_statusbar){
				currentColorRes=ThemeUtils.getCoreColor();
			}
			tintManager.setStatusBarTintEnabled(true);
			// With a coloured head background the status bar matches the toolbar; otherwise it
			// gets the separate status colour from ArticleDetailThemeUtils.
			if(ArticleDetailThemeUtils.needColorHeadBg(this))
				tintManager.setStatusBarTintColor(getResources().getColor(currentColorRes));
			else
				tintManager.setStatusBarTintColor(getResources().getColor(ArticleDetailThemeUtils.getCurrentMeizuDetailStatusColor(this)));
			toolbar.setBackgroundColor(getResources().getColor(currentColorRes));
		}

	}

	public Handler getCommentNumHandler() {
		return commentNumHandler;
	}

	public void setCommentNumHandler(Handler commentNumHandler) {
		this.commentNumHandler = commentNumHandler;
	}

	/**
	 * initViews runs before the handlers are built. Every handler except ShareArticleHandler is
	 * given this activity. sendShareResult relies on the Handler that initNotificationHandler
	 * creates here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		shareArticleHandler=new ShareArticleHandler();
		articleFavHandler = new ArticleFavHandler(this);
		articleLoginFavHandler = new ArticleLoginFavHandler(this);
		articleCommentHandler = new ArticleCommentHandler(this);
		commentNumHandler = new CommentNumHandler(this);
		articleZanHandler= new ArticleZanHandler(this);
		initNotificationHandler();
	}

	public void handleZanArticle(){
		articleZanHandler.handle();
	}
	
	/**
	 * Picks the login handler only when all three hold: the user is logged in, the article is not
	 * liked, and the favourite preference is off. For example, logged in, not liked and preference
	 * off gives the login handler; any other mix gives the plain one. A current article must
	 * exist.
	 */
	protected ArticleFavHandler getFavHandler() {
		if(DAOFactory.isLogin() && !getArticle().isLike() && !SharedPreferenceManager.isArticleFavOn(this)) 
			return articleLoginFavHandler;
		else {
			return articleFavHandler;
		}
	}
	
	public void handleFavArticle() {
		KiteUtils.info("call handleFavArticle");
		ArticleFavHandler handler = getFavHandler();
		handler.handle();
	}
	
	public void postPageLoad() {
	}
	

	/**
	 * Labels reflect the state when the menu is built, such as whether the article is in the
	 * read-later cache, liked, or has flipping on. All items share group 1 with orders 1 to 6, and
	 * their ids match the branches in onMenuItemClick0.
	 */
	protected void createPopMenu(Menu menu){
		
		String id = getArticleId();
		if (!DAOFactory.getArticleDAO().isLateInCache(id)) {
			menu.addSubMenu(1, R.id.article_late, 1,"添加待读");
		} else {
			menu.addSubMenu(1, R.id.article_late, 1,"取消待读");
		}

		if(getArticle().isLike())
			menu.addSubMenu(1, R.id.article_like, 2, "取消收藏");
		else
			menu.addSubMenu(1, R.id.article_like, 2, "添加收藏");
		

		menu.addSubMenu(1, R.id.article_font, 3,"调整字号");
		menu.addSubMenu(1, R.id.bg_setting, 4,"背景设置");
		if(SharedPreferenceManager.isArticleFlipOn(this))
			menu.addSubMenu(1, R.id.flip_on, 5,"关闭翻页");
		else
			menu.addSubMenu(1, R.id.flip_on, 5,"打开翻页");
		menu.addSubMenu(1, R.id.article_correct, 6,"文章纠错");
	}
	
	/**
	 * The menu is rebuilt on every call so toggle labels stay current, and each click is reported
	 * as handled.
	 */
	protected void callMorePopupMenu(View v){
		PopupMenu popup = new PopupMenu(this, v);
		Menu menu = popup.getMenu();
		createPopMenu(menu);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	onMenuItemClick0(item);
            	return true;
            }
        });
		popup.show();
	}
	
	@Override
	protected boolean onClickToolbar(View v) {
		backToTop();
		return true;
	}

	/**
	 * Returns false for ids it does not know so callers can fall back to other handling. The
	 * article_back id is not added by createPopMenu but still maps to backToTop.
	 */
	protected boolean onMenuItemClick0(MenuItem item){
		if(item.getItemId()==R.id.article_late){
			handleLate();
        }else if (item.getItemId() == R.id.article_back) {
        	backToTop();
        } 
        else if (item.getItemId() == R.id.article_like) {
        	handleFavArticle();
        } 
        else if (item.getItemId() == R.id.article_font) {
        	changeFontSize() ;
        }
        else if (item.getItemId() == R.id.flip_on) {
        	changeFlipOnState();
        }
        else if (item.getItemId() == R.id.bg_setting) {
        	showChangeBgColor(this);
        }
        else if (item.getItemId() == R.id.article_correct) {
        	showArticleCorrect();	
        } else {
        	return false;
        }
		return true;
    	
	}
	
	/**
	 * Opens the correction screen with the id under "article_id" only for logged-in users;
	 * otherwise it shows a toast.
	 */
	public void showArticleCorrect() {
		if(DAOFactory.isLogin()) {
			Intent intent = new Intent(this,ArticleCorrectActivity.class);
			intent.putExtra("article_id", this.getArticleId());
			KiteUtils.startActivity(intent, this);
		}else {
			KiteUtils.showToast(this, "请登录先");
		}
	}
	
	/**
	 * These views are reassigned each time the background dialog opens, and the listener reads
	 * headBgView when a button is clicked.
	 */
	private CustomDialog dialog;
	private Button pinkBgBtn;
	private Button whiteBgBtn;
	private Button pink2BgBtn;
	private Button pink3BgBtn;
	private Button pink4BgBtn;
	private Button pink5BgBtn;
	private SwitchCompat headBgSwitch;
	private View headBgView;
	
	/**
	 * Maps the clicked button to an Article background constant, with white as the default for an
	 * unknown id. The head-background switch row is shown only when the white background is
	 * chosen.
	 */
	class ChangeBgOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
        	int val = Article.BG_COLOR_WHITE;
        	if (v.getId() == R.id.btn_article_bg_pink) {
        		val = Article.BG_COLOR_PINK;
        	} else if (v.getId() == R.id.btn_article_bg_white) {
        		val = Article.BG_COLOR_WHITE;
        	} else if (v.getId() == R.id.btn_article_bg_pink2) {
        		val = Article.BG_COLOR_PINK2;
        	}  else if (v.getId() == R.id.btn_article_bg_pink3) {
        		val = Article.BG_COLOR_PINK3;
        	} else if (v.getId() == R.id.btn_article_bg_pink4) {
        		val = Article.BG_COLOR_PINK4;
        	} else if (v.getId() == R.id.btn_article_bg_pink5) {
        		val = Article.BG_COLOR_PINK5;
        	}
			// The preference is saved before the refresh below, so adapter.updateBg and
			// setupStatusbar read the new value.
			SharedPreferenceManager.setArticleDetailBgType(BaseArticleDetailActivity.this, val);
			if (v.getId() == R.id.btn_article_bg_white) {
				headBgView.setVisibility(View.VISIBLE);
			} else {
				headBgView.setVisibility(View.GONE);
			}
			adapter.updateBg();
			setupStatusbar();
			invalidateOptionsMenu();
        }
		
		
	}
	
	/**
	 * In night mode only a tip is shown. Otherwise the dialog layout is inflated, all six colour
	 * buttons share one listener, and the head switch starts from the stored preference. Any
	 * exception during setup is logged and the dialog is not shown.
	 */
	public void showChangeBgColor(Activity activity) {
		if(ThemeUtils.isNightMode())
			UserTipHelper.showTip2(activity,"使用提示", "请在白天模式更换正文背景");
		else{
			try {
				LayoutInflater factory = LayoutInflater.from(activity);
				final View view = factory.inflate(R.layout.article_detail_bg_change, null);
				ChangeBgOnClickListener listener = new ChangeBgOnClickListener();
				pinkBgBtn = (Button)view.findViewById(R.id.btn_article_bg_pink);
				pinkBgBtn.setOnClickListener(listener);

				whiteBgBtn = (Button)view.findViewById(R.id.btn_article_bg_white);
				whiteBgBtn.setOnClickListener(listener);

				pink2BgBtn = (Button)view.findViewById(R.id.btn_article_bg_pink2);
				pink2BgBtn.setOnClickListener(listener);

				pink3BgBtn = (Button)view.findViewById(R.id.btn_article_bg_pink3);
				pink3BgBtn.setOnClickListener(listener);

				pink4BgBtn = (Button)view.findViewById(R.id.btn_article_bg_pink4);
				pink4BgBtn.setOnClickListener(listener);

				pink5BgBtn = (Button)view.findViewById(R.id.btn_article_bg_pink5);
				pink5BgBtn.setOnClickListener(listener);

				headBgView= view.findViewById(R.id.head_bg_switch_layout);
				headBgSwitch = (SwitchCompat) view.findViewById(R.id.head_bg_switch);

				boolean isChecked = SharedPreferenceManager.isArticleDetailBgColor(this);
				headBgSwitch.setChecked(isChecked);
				// Toggling saves the head-colour preference first, then refreshes in the same
				// order as the colour buttons.
				headBgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						SharedPreferenceManager.setArticleDetailBgColor(isChecked, BaseArticleDetailActivity.this);
						adapter.updateBg();
						setupStatusbar();
						invalidateOptionsMenu();
					}
				});
				// The row's visibility starts from the stored background, so it is right before
				// any button is clicked.
				if(!ArticleDetailThemeUtils.isWhiteDetailBackground(this))
					headBgView.setVisibility(View.GONE);
				else
					headBgView.setVisibility(View.VISIBLE);
				dialog = new CustomDialog(activity, view);
				dialog.show();
			} catch (Exception e) {
				KiteUtils.error("", e);
			}
			

		}
		
	}
	

	
	protected void changeFontSize()  {
		ArticleFontHandler.showFontSizeDialog(this);
	}
	
	/**
	 * hasTip is read before the toggle. The tip appears only when flipping ends up on and was
	 * never shown before; for example, off with no tip turns on and shows the tip, while on turns
	 * off and shows nothing.
	 */
	protected void changeFlipOnState() {
		boolean hasTip = SharedPreferenceManager.hasArticleFlipOnTip(this);
	    boolean flipOn = SharedPreferenceManager.isArticleFlipOn(this);
	    SharedPreferenceManager.setArticleFlipOn(!flipOn, this);
	    if(SharedPreferenceManager.isArticleFlipOn(this) && !hasTip)
	    	UserTipHelper.showArticleFlipOnTip(this);
	}

	public abstract void updateFavFlags(boolean fav, boolean fromClickFavBtn);
	public abstract void updateZanFlags(boolean zan, boolean fromClickZanBtn);
	public abstract void updateCommentNum(Article article);
	public abstract void updateFontSize(int fontSize);
	/**
	 * Does nothing without a current article id. An article already in the read-later cache gets
	 * type TYPE_LATE and a "read" toast; otherwise type stays 0 with an "added" toast, and the new
	 * ArticleLateHandler acts on that type.
	 */
	protected void handleLate() {
		if (getArticleId() != null) {
			int type = 0;
			if (DAOFactory.getArticleDAO().isLateInCache(getArticleId())) {
				type = ListCondition.TYPE_LATE;
				
				KiteUtils.showToast(this, "已阅读");
				
			} else {
				KiteUtils.showToast(this, "已添加");
			}
			ArticleLateHandler lh = new ArticleLateHandler();
			
			lh.handle(getArticle(), type, (AppContext)getApplicationContext());
		}
		
	}

	@Override
	protected View.OnClickListener createEmptyLayoutOnClickListener() {
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
		};
	}

	/**
	 * Null when there is no current object, so callers such as handleLate can check for null
	 * instead of failing.
	 */
	public String getArticleId() {
		return getArticle() == null ? null : getArticle().getId();
	}
	
	/**
	 * The current object is cast, so it must be an Article or null.
	 */
	public Article getArticle() {
		return (Article)getCurrentObject();
	}
	
	/**
	 * The share handler sees every result first. Then, for the detail result code, only a "like"
	 * extra of true marks the article liked and updates the flags as if the button had been
	 * clicked; false changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(shareArticleHandler!=null){
			shareArticleHandler.onActivityResult(requestCode, resultCode,data);
		}
		if(resultCode==Constants.ACTIVIVTY_DETAIL_RESULT_CODE){
			if(data.hasExtra("like")) {
				boolean like = data.getBooleanExtra("like", false);
				if(like) {
					this.getArticle().setLike(true);
					updateFavFlags(true, true);
				}
				
			}	
		}
		
	}
	
	/**
	 * A right fling opens comments only when the handler exists and the comment preference is on.
	 */
	@Override
	protected void handleFlingRight() {
		if(articleCommentHandler!=null&&SharedPreferenceManager.isArticleCommentOn(this))
			articleCommentHandler.handle();
	}

	/**
	 * Created in onCreate; new Handler() binds to the looper of the thread that calls it. A what
	 * value of 1 posts a success notification and any other value shows a failure toast.
	 */
	private Handler shareNotificationHandler;
	private void initNotificationHandler(){
		shareNotificationHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					NotificationUtils.sendNotificationTip(BaseArticleDetailActivity.this,"分享成功");
				}
				else{
					KiteUtils.showToast(BaseArticleDetailActivity.this, "分享失败");
				}
			}
		};
		
	}
	/**
	 * succeed becomes the message's what, so 1 means success and anything else means failure.
	 * Sending through the Handler delivers the result on that Handler's thread.
	 */
	public void sendShareResult(int succeed){
		Message msg = new Message();
		msg.what = succeed;
		msg.obj = false;
		shareNotificationHandler.sendMessage(msg);
	}
	
	/**
	 * Loads images only when the holder has an article with a non-empty image collection, passing
	 * its offline flag, and then asks the WebView to lay out again.
	 */
	public void loadImages(ArticleFlipviewHolder holder){
		Article articleDetail = holder.getArticleDetail();
		if(articleDetail!=null){
			Collection<ImageInfo> imageInfos = articleDetail.getImageInfos();
			if(imageInfos!=null&&!imageInfos.isEmpty()){
				ArticleImageLoader loader = new ArticleImageLoader();
				loader.load(holder.getWebView(), imageInfos,this,articleDetail.isOffline());
				holder.getWebView().requestLayout();
			}
			
		}
	}
	public void refreshPage(){
		
	}
	/**
	 * Static with a weak reference, so a queued message does not keep the activity alive. If the
	 * activity is gone the message is logged and dropped; otherwise msg.obj must be an Article.
	 */
	private static class CommentNumHandler extends Handler {
		WeakReference<BaseArticleDetailActivity> mActivity;

		public CommentNumHandler(BaseArticleDetailActivity activity) {
			mActivity = new WeakReference<BaseArticleDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseArticleDetailActivity activity = mActivity.get();
			if (activity == null) {
				KiteUtils.info("not found BaseArticleDetailActivity");
			} else {
				Article article = (Article) msg.obj;
				activity.updateCommentNum(article);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	/**
	 * Passes the pause on to the adapter only once a subclass has set it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null)
			adapter.onPause();
	}
	
}
