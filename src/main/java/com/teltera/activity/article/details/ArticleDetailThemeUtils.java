/*
 * Maps the user's article-detail background setting and the app's night mode to Android color,
 * drawable and layout resource ids for the detail screen. Most getters follow one pattern. A null
 * Context is replaced by the main activity. Night mode returns a fixed night resource. Otherwise
 * the stored background type picks one of five pink variants or a default. A static head color
 * chosen by generateHeadColor overrides the head and status-bar colors whenever needColorHeadBg
 * holds, so generateHeadColor must run before those getters if a fresh color is wanted.
 */
package com.teltera.activity.article.details;

import android.content.Context;

import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.core.article.Article;
import com.teltera.util.KiteUtils;
import com.teltera.util.SharedPreferenceManager;
import com.teltera.util.ThemeUtils;

import java.util.Random;

public class ArticleDetailThemeUtils {
	/**
	 * Shared by every caller in the process. It holds a color resource id, not a resolved color
	 * value, and changes only through generateHeadColor.
	 */
	private static int currentHeadColorType = R.color.detail_color_green; //默认绿色
	/**
	 * Palette of head color resource ids that generateHeadColor picks from; adding or removing
	 * entries changes the modulo range with it, since the pick uses headColors.length.
	 */
	private static int[] headColors = {
		R.color.detail_color_black,
		R.color.detail_color_green,
		R.color.detail_color_blue,
		R.color.detail_color_dark_green,
		R.color.detail_color_pink,
		R.color.detail_color_pink2,
		R.color.detail_color_red,
	};
	
	public static int getCurrentHeadColorType() {
		return currentHeadColorType;
	}
	public static void generateHeadColor() {
		Random rand = new Random();
		// Draws 0..10000 and reduces it modulo the palette size, so with seven entries a draw of
		// 10000 gives 10000 % 7 = 4, which selects detail_color_pink.
		int randInt = rand.nextInt(10001);
		int c1 = randInt % headColors.length;
		currentHeadColorType = headColors[c1];
	}
	/**
	 * True only outside night mode, when the stored bg-color flag is set and the stored type is
	 * BG_COLOR_WHITE; the colored head, its white title text and the random status color all
	 * depend on this answer.
	 */
	public static boolean needColorHeadBg(Context con) {
		boolean ret = false;
		// Falls back to the main activity so preference reads still have a Context; most later
		// getters repeat this fallback.
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		if (!ThemeUtils.isNightMode()) {
			if (SharedPreferenceManager.isArticleDetailBgColor(con)) {					
				int type = SharedPreferenceManager.getArticleDetailBgType(con);
				if (type == Article.BG_COLOR_WHITE) {
					ret = true;
				}
			}
		}
		return ret;
	}
	public static int getHeadLayout(Context con) {
		return R.layout.article_body_head1;
	}
	public static int getArticleDetailTitleNight() {
		return R.color.whitesmoke;
	}
	/**
	 * Night mode always counts as dark; in day mode the stored type decides through the int
	 * overload.
	 */
	public static boolean isDarkDetailBackground(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		boolean ret = true;
		if (ThemeUtils.isNightMode()) {
			ret = true;		
		} else {
			ret = isDarkDetailBackground(SharedPreferenceManager.getArticleDetailBgType(con));	
		}
		return ret;
	}
	/**
	 * The dark types are the three deeper pinks (PINK3, PINK4, PINK5); the night-mode check here
	 * also makes any type dark at night.
	 */
	public static boolean isDarkDetailBackground(int type) {
		return type == Article.BG_COLOR_PINK3 || type == Article.BG_COLOR_PINK4 || type == Article.BG_COLOR_PINK5 || ThemeUtils.isNightMode();
	}
	/**
	 * Unlike needColorHeadBg, this ignores the bg-color flag: only the stored type and night mode
	 * matter.
	 */
	public static boolean isWhiteDetailBackground(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_WHITE) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Resolution order matters. A colored head forces white, and a dark background reuses the body
	 * text color. Any light background, white or not, ends in the gray text color.
	 */
	public static int getFeedTitleColor(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret;
		if (needColorHeadBg(con)) {
			ret = R.color.white;
		} else {
			boolean dark = isDarkDetailBackground(con);
			if (dark) {
				ret = getDetailTextColor(con);
			} else {
				boolean white = isWhiteDetailBackground(con);
				if (!white) {
					ret = ThemeUtils.getGrayTextColor();
				} else {
					ret = ThemeUtils.getGrayTextColor();
				}
			}
		}
		return ret;
	}
	/**
	 * The related-content tip uses the night detail text color on dark backgrounds and gray
	 * otherwise.
	 */
	public static int getRelateTextTipColor(Context con) {
		if (isDarkDetailBackground(con)) {
			return R.color.text_color_detail_night;
		}
		return ThemeUtils.getGrayTextColor();
	}
	/**
	 * Dark backgrounds get text_color_detail_light in day mode and text_color_night at night;
	 * light backgrounds use text_color on white and text_color_light on other types.
	 */
	public static int getDetailTextColor(Context con) {
		int ret = R.color.text_color;
		boolean dark = isDarkDetailBackground(con);
		if (!dark) {
			ret = isWhiteDetailBackground(con)? R.color.text_color : R.color.text_color_light;
		} else {
			ret = ThemeUtils.isNightMode()? R.color.text_color_night: R.color.text_color_detail_light;
		}
		return ret;
	}
	/**
	 * Example: in day mode with type PINK4 the head is never colored, so the dark branch gives
	 * white; in night mode the same path gives text_color_night.
	 */
	public static int getDetailTitleColor(Context con) {
		int ret;
		if (needColorHeadBg(con)) {
			ret = R.color.white;
		} else {
			boolean dark = isDarkDetailBackground(con);
			if (dark) {
				ret = ThemeUtils.isNightMode()? R.color.text_color_night : R.color.white;
			} else {
				ret = R.color.text_color;
			}
		}
		return ret;
	}
	/**
	 * Returns the random head color when the colored head applies; otherwise it returns the themed
	 * background from getCurrentDetailHeadBackground0.
	 */
	public static int getCurrentDetailHeadBackground(Context con) {
		int ret;
		if (needColorHeadBg(con)) {			
			ret = currentHeadColorType;
		} else {
			ret = getCurrentDetailHeadBackground0(con);
		}
		return ret;
	}
	/**
	 * Uses the same type-to-color mapping as getCurrentDetailBackground; it is the path taken when
	 * the random head color does not apply.
	 */
	public static int getCurrentDetailHeadBackground0(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret;
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_PINK) {
				ret = R.color.article_detail_pink;
			} else if (type == Article.BG_COLOR_PINK2) {
				ret = R.color.article_detail_pink2;
			} else if (type == Article.BG_COLOR_PINK3) {
				ret = R.color.article_detail_pink3;
			} else if (type == Article.BG_COLOR_PINK4) {
				ret = R.color.article_detail_pink4;
			} else if (type == Article.BG_COLOR_PINK5) {
				ret = R.color.article_detail_pink5;
			}	else {
				ret = R.color.article_detail;
			}
		} else {
			ret = R.color.article_detail_night;
		}
		return ret;		
	}
	/**
	 * Unknown or unset types fall to the default article_detail color; night mode ignores the
	 * stored type entirely.
	 */
	public static int getCurrentDetailBackground(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret = R.color.article_detail;
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_PINK) {
				ret = R.color.article_detail_pink;
			} else if (type == Article.BG_COLOR_PINK2) {
				ret = R.color.article_detail_pink2;
			} else if (type == Article.BG_COLOR_PINK3) {
				ret = R.color.article_detail_pink3;
			} else if (type == Article.BG_COLOR_PINK4) {
				ret = R.color.article_detail_pink4;
			} else if (type == Article.BG_COLOR_PINK5) {
				ret = R.color.article_detail_pink5;
			}	else {
				ret = R.color.article_detail;
			}
		} else {
			ret = R.color.article_detail_night;
		}
		return ret;		
	}
	
	/**
	 * Picks the deeper tone of the current background; the holder uses it for the border ring of
	 * the share and action buttons.
	 */
	public static  int getArticleDetailShareImageBorder(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret;
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_PINK) {
				ret = R.color.article_detail_pink_deep;
			} else if (type == Article.BG_COLOR_PINK2) {
				ret = R.color.article_detail_pink2_deep;
			} else if (type == Article.BG_COLOR_PINK3) {
				ret = R.color.article_detail_pink3_deep;
			} else if (type == Article.BG_COLOR_PINK4) {
				ret = R.color.article_detail_pink4_deep;
			} else if (type == Article.BG_COLOR_PINK5) {
				ret = R.color.article_detail_pink5_deep;
			}	else {
				ret = R.color.article_detail_deep;
			}
		} else {
			ret = R.color.article_detail_night_deep;
		}
		return ret;		
	}
	/**
	 * Returns drawable ids, not colors, so callers must apply the result as a background resource.
	 */
	public static int getArticleDetailOtherBlockBg(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret;
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_PINK) {
				ret = R.drawable.article_detail_block_pink;
			} else if (type == Article.BG_COLOR_PINK2) {
				ret = R.drawable.article_detail_block_pink2;
			} else if (type == Article.BG_COLOR_PINK3) {
				ret = R.drawable.article_detail_block_pink3;
			} else if (type == Article.BG_COLOR_PINK4) {
				ret = R.drawable.article_detail_block_pink4;
			} else if (type == Article.BG_COLOR_PINK5) {
				ret = R.drawable.article_detail_block_pink5;
			}	else {
				ret = R.drawable.article_detail_block_default;
			}
		} else {
			ret = R.drawable.article_detail_block_default_night;
		}
		return ret;		
	}
	/**
	 * Color counterpart of the block drawables, using the shallow tone of each background.
	 */
	public static int getArticleDetailOtherBlockBgColor(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret;
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_PINK) {
				ret = R.color.article_detail_pink_shallow;
			} else if (type == Article.BG_COLOR_PINK2) {
				ret = R.color.article_detail_pink2_shallow;
			} else if (type == Article.BG_COLOR_PINK3) {
				ret = R.color.article_detail_pink3_shallow;
			} else if (type == Article.BG_COLOR_PINK4) {
				ret = R.color.article_detail_pink4_shallow;
			} else if (type == Article.BG_COLOR_PINK5) {
				ret = R.color.article_detail_pink5_shallow;
			}	else {
				ret = R.color.article_detail_shallow;
			}
		} else {
			ret = R.color.article_detail_night_shallow;
		}
		return ret;		
	}
	/**
	 * Drawable placed behind the share row; the holder applies it with setBackgroundResource.
	 */
	public static int getArticleDetailOtherBg(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret;
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_PINK) {
				ret = R.drawable.article_detail_block_bg_pink;
			} else if (type == Article.BG_COLOR_PINK2) {
				ret = R.drawable.article_detail_block_bg_pink2;
			} else if (type == Article.BG_COLOR_PINK3) {
				ret = R.drawable.article_detail_block_bg_pink3;
			} else if (type == Article.BG_COLOR_PINK4) {
				ret = R.drawable.article_detail_block_bg_pink4;
			} else if (type == Article.BG_COLOR_PINK5) {
				ret = R.drawable.article_detail_block_bg_pink5;
			}	else {
				ret = R.drawable.article_detail_block_bg_default;
			}
		} else {
			ret  = R.drawable.article_detail_block_bg_default_night;
		}
		return ret;		
	}
	/**
	 * The status bar follows the random head color when the colored head applies, which keeps it
	 * matched with the title area.
	 */
	public static int getCurrentDetailStatusColor(Context con) {
		int ret;
		if (needColorHeadBg(con)) {			
			ret = currentHeadColorType;
		} else {
			ret = getCurrentDetailStatusColor0(con);
		}
		return ret;
	}
	public static int getCurrentDetailStatusColor0(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret;
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_PINK) {
				ret = R.color.article_detail_pink;
			} else if (type == Article.BG_COLOR_PINK2) {
				ret = R.color.article_detail_pink2;
			} else if (type == Article.BG_COLOR_PINK3) {
				ret = R.color.article_detail_pink3;
			} else if (type == Article.BG_COLOR_PINK4) {
				ret = R.color.article_detail_pink4;
			} else if (type == Article.BG_COLOR_PINK5) {
				ret = R.color.article_detail_pink5;
			}	else {
				// For the default type the result depends on the platform check: article_detail
				// when KiteUtils.isAndroid5() holds, article_detail_statusbar otherwise.
				ret = KiteUtils.isAndroid5() ? R.color.article_detail : R.color.article_detail_statusbar;
			}
		} else {
			// At night the status bar uses the night action bar color rather than the night
			// article background.
			ret = R.color.actionbar_bg_night;
		}
		return ret;		
	}
	/**
	 * Unlike getCurrentDetailStatusColor, this never uses the random head color, and the default
	 * type maps to actionbar_bg on either branch of the platform check.
	 */
	public static int getCurrentMeizuDetailStatusColor(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret;
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_PINK) {
				ret = R.color.article_detail_pink;
			} else if (type == Article.BG_COLOR_PINK2) {
				ret = R.color.article_detail_pink2;
			} else if (type == Article.BG_COLOR_PINK3) {
				ret = R.color.article_detail_pink3;
			} else if (type == Article.BG_COLOR_PINK4) {
				ret = R.color.article_detail_pink4;
			} else if (type == Article.BG_COLOR_PINK5) {
				ret = R.color.article_detail_pink5;
			}	else {
				ret = KiteUtils.isAndroid5() ? R.color.actionbar_bg : R.color.actionbar_bg;
			}
		} else {
			ret = R.color.actionbar_bg_night;
		}
		return ret;		
	}
	/**
	 * Same mapping as getArticleDetailShareImageBorder, returning the deep tone of the current
	 * background.
	 */
	public static int getCurrentDetailBackgroundDeep(Context con) {
		if (con == null)
			con = MyMainActivity2.getMainActivity2();
		int ret;
		if (!ThemeUtils.isNightMode()) {			
			int type = SharedPreferenceManager.getArticleDetailBgType(con);
			if (type == Article.BG_COLOR_PINK) {
				ret = R.color.article_detail_pink_deep;
			} else if (type == Article.BG_COLOR_PINK2) {
				ret = R.color.article_detail_pink2_deep;
			} else if (type == Article.BG_COLOR_PINK3) {
				ret = R.color.article_detail_pink3_deep;
			} else if (type == Article.BG_COLOR_PINK4) {
				ret = R.color.article_detail_pink4_deep;
			} else if (type == Article.BG_COLOR_PINK5) {
				ret = R.color.article_detail_pink5_deep;
			}	else {
				ret = R.color.article_detail_deep;
			}
		} else {
			ret = R.color.article_detail_night_deep;
		}
		return ret;		
	}
	
}
