/*
 * Picks day or night resources from one static flag. setThemeMode reads the stored preference into
 * that flag, and every getter then branches on it, so setThemeMode has to run before an activity
 * picks its theme or reads its colours. Callers resolve the returned id themselves, through
 * getColor, setBackgroundResource or a decode. A few getters reuse another getter's choice, so
 * changing one colour can move several.
 */
package com.teltera.util;

import android.app.Activity;
import android.content.Context;

import com.teltera.activity.R;

/**
 * Day and night mode. setThemeMode caches the stored night flag; every getter returns the
 * resource id (R.style, R.color or R.drawable) for the cached mode, not a resolved value.
 */
public class ThemeUtils {

	/**
	 * Starts false, so until setThemeMode runs every getter gives the day resource; the flag is
	 * static and shared by all activities in the process.
	 */
	private static boolean nightMode = false;

	public static void setThemeMode(Context context) {
		// The preference is read only here: after the stored mode changes, the getters keep the
		// old choice until this is called again.
		nightMode = SharedPreferenceManager.isNightMode(context);
		KiteUtils.info("setThemeMode night=" + nightMode);
	}

	public static boolean isNightMode() {
		return nightMode;
	}

	/**
	 * Android applies a theme only to views inflated after this call, so it must come before
	 * setContentView; pass getCurrentThemeWithMeizu() to follow the cached flag.
	 */
	public static void setTheme(Activity activity, int styleRes) {
		activity.setTheme(styleRes);
	}

	/**
	 * SmartBar (Meizu) devices take the same themes: BaseActionbarActivity itself moves their
	 * toolbar below the status bar.
	 */
	public static int getCurrentThemeWithMeizu() {
		return nightMode ? R.style.KiteTheme_Night : R.style.KiteTheme_Light;
	}

	/**
	 * The app colour in both modes.
	 */
	public static int getCoreColor() {
		return R.color.core_color;
	}

	public static int getCoreColorWithNight() {
		// Unlike getCoreColor, this switches to the night variant.
		return nightMode ? R.color.core_color_night : R.color.core_color;
	}

	public static int getAccentColor() {
		return nightMode ? R.color.core_color_night : R.color.core_color;
	}

	public static int getStatusBarColor() {
		return nightMode ? R.color.actionbar_bg_night : R.color.actionbar_bg;
	}

	public static int getTextColor() {
		return nightMode ? R.color.text_color_night : R.color.text_color;
	}

	public static int getGrayTextColor() {
		return nightMode ? R.color.gray_text_color_night : R.color.gray_text_color;
	}

	public static int getSubTitleColor() {
		return nightMode ? R.color.subtitle_color_night : R.color.subtitle_color;
	}

	public static int getTipTitleColor() {
		// Delegates to getTextColor, so in both modes tip titles match body text and change
		// whenever it does.
		return getTextColor();
	}

	/**
	 * A color id, so it serves both getColor and setBackgroundResource.
	 */
	public static int getListItemBackground() {
		return nightMode ? R.color.list_item_bg_night : R.color.list_item_bg;
	}

	/**
	 * The window background of the current theme.
	 */
	public static int getCurrentBackground() {
		return nightMode ? R.color.background_color_night : R.color.background_color;
	}

	public static int getHotSiteLeftColor() {
		return nightMode ? R.color.hot_site_left_night : R.color.hot_site_left;
	}

	/**
	 * The selected category row takes the background of the list beside it.
	 */
	public static int getHotSiteLeftSelectedColor() {
		// Delegates, so a change to getListItemBackground moves this colour too.
		return getListItemBackground();
	}

	/**
	 * A bitmap: TuikanListAdapter casts it to BitmapDrawable.
	 */
	public static int getSourcePlus() {
		return nightMode ? R.drawable.source_plus_night : R.drawable.source_plus;
	}

	public static int getActionbarMore() {
		return nightMode ? R.drawable.actionbar_more_night : R.drawable.actionbar_more;
	}

	public static int getActionbarSearch() {
		return nightMode ? R.drawable.actionbar_search_night : R.drawable.actionbar_search;
	}

	public static int getActionbarPlus() {
		return nightMode ? R.drawable.actionbar_plus_night : R.drawable.actionbar_plus;
	}

	public static int getActionbarSave() {
		return nightMode ? R.drawable.actionbar_save_night : R.drawable.actionbar_save;
	}

	public static int getActionbarNext() {
		return nightMode ? R.drawable.actionbar_next_night : R.drawable.actionbar_next;
	}

	public static int getActionbarLogout() {
		return nightMode ? R.drawable.actionbar_logout_night : R.drawable.actionbar_logout;
	}

	public static int getActionbarDownload() {
		return nightMode ? R.drawable.actionbar_download_night : R.drawable.actionbar_download;
	}

	public static int getActionbarUpload() {
		return nightMode ? R.drawable.actionbar_upload_night : R.drawable.actionbar_upload;
	}

	public static int getActionbarArticleShare() {
		return nightMode ? R.drawable.actionbar_article_share_night : R.drawable.actionbar_article_share;
	}

	/**
	 * A bitmap, since ArticleMeizuDetailActivity decodes it and draws the count on a copy; the
	 * same icon serves every count.
	 */
	public static int getActionbarArticleComment(int commentNum) {
		return nightMode ? R.drawable.actionbar_article_comment_night : R.drawable.actionbar_article_comment;
	}
}
