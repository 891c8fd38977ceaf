/*
 * Static helpers that show one-off usage hints, either as a themed MaterialDialog or as a
 * ShowcaseView spotlight over a view in an Activity. The one-time hints read a
 * SharedPreferenceManager flag and set it before anything is shown, so a display that fails is not
 * retried. Most methods return true only when the dialog or showcase was built without an
 * exception. Night mode switches dialogs to the dark theme and turns off the new-menu showcase
 * entirely.
 */
package com.teltera.activity.util;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.teltera.activity.R;
import com.teltera.dao.DAOFactory;
import com.teltera.util.ConfigUtils;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.ThemeUtils;

public class UserTipHelper {
	private static String NEW_MENU_TIP="点击头像进入个人中心，可由此查看待读收藏文章哦！";

	/**
	 * Builds a dialog with a title, a message and a single confirm button, taking every colour
	 * from ThemeUtils; any exception is logged and turned into false instead of being thrown.
	 */
	public static boolean showTip2(Context context,String title,String tip){
		boolean result=true;
		try{
			MaterialDialog.Builder builder=new MaterialDialog.Builder(context)
					.titleColorRes(ThemeUtils.getTipTitleColor())
					.backgroundColorRes(ThemeUtils.getListItemBackground())
					.positiveColorRes(ThemeUtils.getCoreColorWithNight())
					.contentColorRes(ThemeUtils.getTextColor())
					.title(title)
					.content(tip)
					.positiveText("知道了");
			if(ThemeUtils.isNightMode()){
				builder.theme(Theme.DARK);
			}
			builder.show();
		}catch(Exception ex) {
			KiteUtils.error("",ex);
			result=false;
		}
		return result;
	}
	

	public static boolean showNewMenu(Activity context){
		boolean result=false;
		// Three conditions must all hold: the user is logged in, the menu tip flag is unset, and
		// night mode is off.
		if(DAOFactory.isLogin()&& needShowNewMenu(context)) {
			// The flag is stored before the showcase is built, so even if building fails the tip
			// will not appear on a later call.
			SharedPreferenceManager.setMenuUseTip(true, context);
			result=buildShowcaseView(context,R.id.left_login_bar,NEW_MENU_TIP);
		}
		return result;
	}

	private static boolean buildShowcaseView(Activity context, int viewId, String tip) {
		// The view id is resolved inside the given activity, so that activity must contain the
		// login bar view.
		ViewTarget target=new ViewTarget(viewId, context);
		return buildShowcaseView(context,target,tip);
	}
    private static boolean buildShowcaseView(Activity context, Target target, String tip){
		boolean result=true;
		try{
		// Touching outside dismisses the showcase, and hideButton removes its default button, so
		// an outside touch is the only way to close it.
		ShowcaseView showcaseView = new ShowcaseView.Builder(context)
				.setTarget(target)
				.setContentTitle(tip)
				.hideOnTouchOutside()
				.build();
		showcaseView.hideButton();

		}catch(Exception ex){
			KiteUtils.error("",ex);
			result=false;
		}
		return result;
	}

    private static boolean needShowNewMenu(Activity context){
		return !SharedPreferenceManager.isMenuUseTip(context) && !ThemeUtils.isNightMode();
	}

	public static void checkLateTip(Context context){
		// No flag is written here, so every call shows the dialog again for as long as
		// hasLateGuide returns false.
		if(!SharedPreferenceManager.hasLateGuide(context)) {
				showTip2(context,"使用说明", "可以左滑文章块删除待读文章");
		}
	}

	public static boolean showArticleDetailTip(Activity context){
		boolean result=false;
		if(!SharedPreferenceManager.hasArticleDetailTip(context)){
			// As with the menu tip, the flag is set first, and a failed showcase still counts as
			// shown.
			SharedPreferenceManager.setArticleDetailTip(true, context);
			String tip="点击更多可以开关翻页、更改字号、添加待读哦！";
            result=buildShowcaseView(context,new ArticleDetailViewTarget(),tip);
		}
		return result;
	}

	public static boolean showStateTip(Context context,String tip) {
		return showTip2(context,"系统提示", tip);
	}

	public static boolean showReadOfflineManageTip(Context context){
		return showTip2(context,"规则说明", "1、清理的频道需要点击浏览过或者缓存的时间超过选项的时间\n2、选项的“一周前”指的是缓存的频道的最新文章时间在一周前\n3、“删除全部”将清理所有频道\n4、缓存数据只是文章内容，不包含图片，如需删除图片请移步到设置页");
	}

	public static boolean showGoogleShareTip(Context context){
		return showTip2(context, "使用提示", "非常抱歉的说，因为我们早期开发的失误，提交到Google Play的版本不能支持分享功能，烦请到国内应用商店下载版本替换。");
	}

	public static boolean showGoogleLoginTip(Context context){
		return showTip2(context, "使用提示", "非常抱歉的说，因为我们早期开发的失误，提交到Google Play的版本不支持微博和微信的登录，烦请使用QQ或者邮箱登录，也可以到国内应用商店下载版本替换。");

	}

	public static boolean showArticleFlipOnTip(Context context) {
		// The flag is set on every call, before and regardless of whether the dialog appears.
		SharedPreferenceManager.setArticleFlipOnTip(true,context);
		return showTip2(context, "使用提示", "亲可重新进入本正文页面体验酷酷的左右翻页效果哦！");
	}

    public static boolean showOfflineLimitTip(Context context) {
		return showTip2(context, "使用提示", "热门文章和推荐文章的下载数*2");
    }

	public static boolean showOfflineDownlaodImageChange(Context context) {
		return showTip2(context, "操作提示", "选择下载正文图片会极大的降低离线下载速度，请保持些耐心～～～");
	}

	public static boolean showArticleFavChangeTip(Context context) {
		return showTip2(context, "使用提示", "如果打开该选项，收藏文章时将不弹出收藏到推刊对话框，如果你希望对收藏的内容分类整理，建议关闭该选项。");
	}

	public static boolean showArticleFavTip(Context context) {
		return showTip2(context, "使用提示", "为了使收藏的文章能更好的分类， 我们推出了推刊功能， 你可以将收藏的文章保存到特定的推刊， 其他人也可以订阅你的推刊。 同时，我们考虑到你可能只想把文章收藏到默认推刊， 不希望每次都弹出该选择框。 如果是这样的话， 你可以到［设置->更多设置］中修改选项禁掉该弹出框。");
	}

	public static boolean showPadNotMatch(Context context) {
		boolean result=false;
		try{
			// All four must hold, for example: a pad build, not logged in, a screen that is not
			// truly large, and the tip not seen before; if any one fails, nothing is shown and
			// false is returned.
			if(ConfigUtils.isPad() && !DAOFactory.isLogin() && !KiteUtils.isRealLargeScreen() && !SharedPreferenceManager.isPadNotMatchTip(context)){
				SharedPreferenceManager.setPadNotMatchTip(true,context);
				showTip2(context,"使用提示","小酷发现你当前使用的是手机，而推酷HD是用于平板电脑，建议你去应用商店下载手机版本的推酷。");
				// True means the tip was attempted; the result of showTip2 is not checked.
				result=true;
			}
		}catch (Exception ex){
			KiteUtils.error("",ex);
		}
		return result;
	}
}
