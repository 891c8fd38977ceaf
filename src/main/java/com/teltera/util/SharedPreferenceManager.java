/*
 * Keeps app settings and one-time tip flags in the default SharedPreferences, with a static
 * in-memory cache in front of them. Each public accessor builds a key and passes it to one of the
 * typed getters or setters at the bottom of the class. Some keys get the current user id or a
 * version number appended. A getter checks the ConcurrentHashMap first and reads the preferences
 * only on a miss, then caches what it read. A setter commits to disk first and then updates the
 * map, so later reads come from memory. The preferences object is taken from the first Context
 * passed in and reused for the rest of the process.
 */
package com.teltera.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.teltera.core.article.Article;
import com.teltera.dao.DAOFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SharedPreferenceManager {


	public static final String CONF_SMART_LOAD = "smart_load";

	public static final String CONF_BACK_RETURN_EFFECT = "back_return_effect";

	public static final String CONF_ARTICLE_FLIP = "article_flip";

	public static final String CONF_ARTICLE_FLIP_TIP = "CONF_ARTICLE_FLIP_TIP";

	public static final String CONF_NIGHT_MODE = "night_mode";

	public static final String CONF_FONT_SIZE = "font_size";

	public static final String CONF_ARTICLE_COMMENT = "article_comment";

	public static final String CONF_LOAD_SUMMARY_IMAGE = "load_summary_image";

	/**
	 * Process-wide cache holding each value read or written, keyed by the full preference key. A
	 * value is stored as a boxed Boolean, Integer, Long or String, depending on which typed
	 * accessor first touched the key. Each key must always go through the same typed getter,
	 * because the getter casts the cached box to its own type.
	 */
	private static Map<String, Object> map = new ConcurrentHashMap<String, Object>();

	/**
	 * Set lazily by getSharedPreferences from the first Context it sees, and never reset
	 * afterwards.
	 */
	private static SharedPreferences mPreferences;

	public static final String ARTICLE_DETAIL_BG = "ARTICLE_DETAIL_BG";

	public static final String ARTICLE_DETAIL_BG_COLOR = "detail_bg_color";

	public static final String FIRST_TIME = "FIRST_TIME";

	public static final String WEEKLY_PUSH = "WEEKLY_PUSH";

	public static final String ARTICLE_DETAIL_TIP = "ARTICLE_DETAIL_TIP";

	public static final String ARTICLE_DETAIL_VOICE = "ARTICLE_DETAIL_VOICE";

	public static final String ARTICLE_URL_BROWSER = "ARTICLE_URL_BROWSER";

	public static final String EMAIL_REGISTER_TIP = "EMAIL_REGISTER_TIP";

	public static final String REC_BEST_TIP = "REC_BEST_TIP";

	public static final String WEEKLY_CALL_TIME = "weekly_time";

	public static final String WEEKLY_LAST_TIME = "WEEKLY_LAST_TIME__";

	public static final String CONFIG_ARTICLE_FAV = "CONFIG_ARTICLE_FAV";

	public static final String TOPIC_SORT_TYPE = "TOPIC_SORT_TYPE";

	public static final String SITE_SORT_TYPE = "SITE_SORT_TYPE";

	public static final String CONFIG_ARTICLE_VOICE_ON = "CONFIG_ARTICLE_VOICE_ON";

	public static final String OFFLINE_LIMIT_TIP = "OFFLINE_LIMIT_TIP";

	public static final String ARTICLE_FAV_TIP = "ARTICLE_FAV_TIP";

	public static final String MENU_USE_TIP = "MENU_USE_TIP";

	public static final String SERVICE_STATE = "SERVICE_STATE";

	public static final String PAD_NOT_MATCH_TIP = "PAD_NOT_MATCH_TIP";

	public static final String OFFLINE_DOWNLOAD_TIP = "offline_download_tip";

	public static final String OFFLINE_IMAGE_TIP = "offline_image_tip";

	public static final String REC_USE_TIP = "REC_USE_TIP";

	public static final String NOTIFY_VERISION_UPDATE = "notify_version_update";

	public static final String FORBID_VERISION_UPDATE = "forbid_version_update";

	public static final String MEIZU_TIP = "meizu_tip";

	public static final String CONF_APP_SHOW = "app_show";

	public static final String CONF_LATE_GUIDE = "late_guide";

	public static final String CONF_UPDATE_TIME = "app_uptime";
	
	public static final String USER_GUIDE = "user_guide";


	/**
	 * The literal key is the same string as ARTICLE_DETAIL_BG_COLOR. The version-dependent default
	 * is cached by getBoolean on the first read, so it holds for the rest of the process until a
	 * setter overwrites it.
	 */
	public static boolean isArticleDetailBgColor(Context context) {
		String articleDeatailColor = "detail_bg_color";
		if (KiteUtils.isAndroid44()) {// 如果是4.4的版本 且没有进行过设置 默认为true
			return getBoolean(articleDeatailColor, true, context);
		}
		return getBoolean(articleDeatailColor, false, context);
	}

	public static void setArticleDetailBgColor(boolean isBlack, Context context) {
		setBoolean("detail_bg_color", isBlack, context);
	}

	public static boolean hasEmailRegisterTip(Context context) {
		return getBoolean(EMAIL_REGISTER_TIP, false, context);
	}

	public static void setEmailRegisterTip(boolean hasTip, Context context) {
		setBoolean(EMAIL_REGISTER_TIP, hasTip, context);
	}

	public static boolean isArticleUrlExtBrowser(Context context) {
		return getBoolean(ARTICLE_URL_BROWSER, false, context);
	}

	public static void setArticleUrlExtBrowser(boolean browser, Context context) {
		setBoolean(ARTICLE_URL_BROWSER, browser, context);
	}

	/**
	 * Returns Article.BG_COLOR_WHITE when nothing has been stored.
	 */
	public static int getArticleDetailBgType(Context context) {
		return getInt(ARTICLE_DETAIL_BG, Article.BG_COLOR_WHITE, context);
	}


	public static void setArticleDetailBgType(Context context, int type) {
		setInt(ARTICLE_DETAIL_BG, type, context);
	}

	/**
	 * The stored int selects the push mode. 0, which is also the default when unset, makes
	 * isWeeklyPush true. 1 makes isWeeklyInNotification true. Any other value makes both of them
	 * false.
	 */
	public static int getWeeklyPush(Context context) {
		return getInt(WEEKLY_PUSH, 0, context);
	}

	public static boolean isWeeklyPush(Context context) {
		return getWeeklyPush(context) == 0;
	}

	public static boolean isWeeklyInNotification(Context context) {
		return getWeeklyPush(context) == 1;
	}
	public static void setWeeklyPush(int topicOrSite, Context context) {
		setInt(WEEKLY_PUSH, topicOrSite, context);
	}

	public static boolean hasArticleDetailTip(Context context) {
		return getBoolean(ARTICLE_DETAIL_TIP, false, context);
	}

	public static void setArticleDetailTip(boolean tip, Context context) {
		setBoolean(ARTICLE_DETAIL_TIP, tip, context);
	}

	public static boolean hasArticleDetailVoiceTip(Context context) {
		return getBoolean(ARTICLE_DETAIL_VOICE, false, context);
	}

	public static void setArticleDetailVoiceTip(boolean isNew, Context context) {
		setBoolean(ARTICLE_DETAIL_VOICE, isNew, context);

	}

	public static boolean hasRecBestTip(Context context) {
		return getBoolean(REC_BEST_TIP, false, context);
	}

	public static void setRecBestTip(boolean tip, Context context) {
		setBoolean(REC_BEST_TIP, tip, context);
	}

	public static long getFirstTime(Context context) {
		return getLong(FIRST_TIME, 0, context);
	}

	public static void setFirstTime(long time, Context context) {
		setLong(FIRST_TIME, time, context);
	}

	public static long getWeeklyCallTime(Context context) {
		return getLong(WEEKLY_CALL_TIME, 0, context);
	}

	public static void setWeeklyCallTime(long time, Context context) {
		setLong(WEEKLY_CALL_TIME, time, context);
	}

	/**
	 * True while no positive call time is stored, for example the default 0 or a stored -1.
	 */
	public static boolean needWeeklyCall(Context context) {
		return getWeeklyCallTime(context) <= 0;
	}



	/**
	 * The key appends DAOFactory.getUserId() to the prefix, so each user keeps a separate
	 * timestamp. For example, user id 42 gives "WEEKLY_LAST_TIME__42".
	 */
	public static long getWeeklyLastTime(Context context) {
		String key = WEEKLY_LAST_TIME+DAOFactory.getUserId();
		return getLong(key, 0, context);
	}

	public static void setWeeklyLastTime(long time, Context context) {
		String key = WEEKLY_LAST_TIME+DAOFactory.getUserId();
		setLong(key, time, context);
	}

	/**
	 * Per-user key, built the same way as in getWeeklyLastTime, and off by default.
	 */
	public static boolean isArticleFavOn(Context context) {
		String key = CONFIG_ARTICLE_FAV+DAOFactory.getUserId();
		return getBoolean(key, false, context);
	}

	public static void setArticleFavOn(boolean on, Context context) {
		String key = CONFIG_ARTICLE_FAV+DAOFactory.getUserId();
		setBoolean(key, on, context);
	}

	public static int getTopicSortType(Context context) {
		return getInt(TOPIC_SORT_TYPE, 0, context);
	}

	public static void setTopicSortType(int sortType, Context context) {
		setInt(TOPIC_SORT_TYPE, sortType, context);
	}

	public static int getNotifyUpdateVersion(Context context) {
		return getInt(NOTIFY_VERISION_UPDATE, 0, context);
	}

	public static void setNotifyUpdateVersion(int sortType, Context context) {
		setInt(NOTIFY_VERISION_UPDATE, sortType, context);
	}


	public static int getSiteSortType(Context context) {
		return getInt(SITE_SORT_TYPE, 0, context);
	}

	public static void setSiteSortType(int sortType, Context context) {
		setInt(SITE_SORT_TYPE, sortType, context);
	}

	/**
	 * Voice counts as on only while article flip is on. With flip on, an unset voice flag defaults
	 * to true. With flip off, the stored voice flag is not read at all.
	 */
	public static boolean isArticleVoiceOn(Context context) {
		if (isArticleFlipOn(context)) {
			return getBoolean(CONFIG_ARTICLE_VOICE_ON, true, context);
		}
		return false;
	}

	public static void setArticleVoiceOn(boolean on, Context context) {
		setBoolean(CONFIG_ARTICLE_VOICE_ON, on, context);
	}

	/**
	 * Per-user key, so each user gets the offline limit tip independently.
	 */
	public static boolean hasOfflineLimitTip(Context context) {
		return getBoolean(OFFLINE_LIMIT_TIP+DAOFactory.getUserId(), false, context);
	}

	public static void setOfflineLimitTip(boolean tip, Context context) {
		setBoolean(OFFLINE_LIMIT_TIP+DAOFactory.getUserId(), tip, context);
	}

	public static boolean isArticleFavTip(Context context) {
		return getBoolean(ARTICLE_FAV_TIP, false, context);
	}

	public static void setArticleFavTip(boolean tip, Context context) {
		setBoolean(ARTICLE_FAV_TIP, tip, context);
	}


	/**
	 * Only the first call fetches the preferences. Any Context passed on later calls is ignored.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return mPreferences;
	}

	public static boolean isOnlyWifiLoadImage(Context context) {
		return getBoolean(CONF_LOAD_SUMMARY_IMAGE, false, context);
	}

	public static void setOnlyWifiLoadImage(boolean onlyWifi, Context context) {
		setBoolean(CONF_LOAD_SUMMARY_IMAGE, onlyWifi, context);
	}

	public static boolean isMenuUseTip(Context context) {
		return getBoolean(MENU_USE_TIP, false, context);
	}

	public static void setMenuUseTip(boolean tip, Context context) {
		setBoolean(MENU_USE_TIP, tip, context);
	}

	/**
	 * Returns null when no state is stored. A null is never cached, so each such call reads the
	 * preferences again.
	 */
	public static String getServiceState(Context context) {
		return getString(SERVICE_STATE, null, context);
	}

	public static void setServiceState(String state, Context context) {
		setString(SERVICE_STATE, state, context);
	}

	public static boolean isPadNotMatchTip(Context context) {
		return getBoolean(PAD_NOT_MATCH_TIP, false, context);
	}

	public static void setPadNotMatchTip(boolean tip, Context context) {
		setBoolean(PAD_NOT_MATCH_TIP, tip, context);
	}

	public static boolean isOfflineDownloadTip(Context context) {
		return getBoolean(OFFLINE_DOWNLOAD_TIP, false, context);
	}

	public static void setOfflineDownloadTip(boolean tip, Context context) {
		setBoolean(OFFLINE_DOWNLOAD_TIP, tip, context);
	}

	public static boolean isOfflineImageTip(Context context) {
		return getBoolean(OFFLINE_IMAGE_TIP, false, context);
	}

	public static void setOfflineImageTip(boolean tip, Context context) {
		setBoolean(OFFLINE_IMAGE_TIP, tip, context);
	}

	public static boolean isRecUseTip(Context context) {
		return getBoolean(REC_USE_TIP, false, context);
	}

	public static void setRecUseTip(boolean tip, Context context) {
		setBoolean(REC_USE_TIP, tip, context);
	}

	public static boolean isAppShow(Context context) {
		return getBoolean(CONF_APP_SHOW, true, context);
	}

	public static void setAppShow(boolean show, Context context) {
		setBoolean(CONF_APP_SHOW, show, context);
	}

	public static boolean hasUserGuide(Context context) {
		return getBoolean(USER_GUIDE, false, context);
	}

	public static void setUserGuide(boolean tip, Context context) {
		setBoolean(USER_GUIDE, tip, context);
	}

	public static boolean isArticleCommentOn(Context context) {
		return getBoolean(CONF_ARTICLE_COMMENT, true, context);
	}

	public static void setArticleComment(boolean comment, Context context) {
		setBoolean(CONF_ARTICLE_COMMENT, comment, context);
	}

	public static boolean isSmartLoad(Context context) {
		return getBoolean(CONF_SMART_LOAD, true, context);
	}

	public static void setSmartLoad(boolean load, Context context) {
		setBoolean(CONF_SMART_LOAD, load, context);
	}

	public static boolean isBackReturnEffect(Context context) {
		return getBoolean(CONF_BACK_RETURN_EFFECT, true, context);
	}

	public static void setBackReturnEffect(boolean val, Context context) {
		setBoolean(CONF_BACK_RETURN_EFFECT, val, context);
	}

	/**
	 * Three-state cache for the flip setting, where null means it has not been decided yet in this
	 * process.
	 */
	private static Boolean isFlipOn = null;

	/**
	 * The decision is made once per process. If KiteUtils.isLowMemory() holds on the first call,
	 * the result is false whatever is stored; otherwise the stored flag is used, defaulting to
	 * false. Later calls return the cached decision without checking memory again.
	 */
	public static boolean isArticleFlipOn(Context context) {
		if (isFlipOn == null) {
			if (KiteUtils.isLowMemory()) {
				isFlipOn = false;
			} else {
				isFlipOn = getBoolean(CONF_ARTICLE_FLIP, false, context);
			}
		}
		return isFlipOn;
	}

	/**
	 * Persists the flag and also replaces the cached decision. The new value therefore takes
	 * effect at once, even when a low-memory check had forced it to false earlier.
	 */
	public static void setArticleFlipOn(boolean on, Context context) {
		setBoolean(CONF_ARTICLE_FLIP, on, context);
		isFlipOn = on;

	}

	public static boolean hasArticleFlipOnTip(Context context) {
		return getBoolean(CONF_ARTICLE_FLIP_TIP, false, context);
	}

	public static void setArticleFlipOnTip(boolean recent, Context context) {
		setBoolean(CONF_ARTICLE_FLIP_TIP, recent, context);
	}

	public static boolean isNightMode(Context context) {
		return getBoolean(CONF_NIGHT_MODE, false, context);
	}

	public static void setNightMode(boolean state, Context context) {
		setBoolean(CONF_NIGHT_MODE, state, context);
	}

	public static void setFontSize(int fontSize, Context context) {
		setInt(CONF_FONT_SIZE, fontSize, context);
	}

	/**
	 * Defaults to size level 3 when nothing has been stored.
	 */
	public static int getFontSize(Context context) {
		return getInt(CONF_FONT_SIZE, 3, context);
	}

	/**
	 * The key appends the version number, so version 12 gives "forbid_version_update12". This
	 * method only ever writes true, so through it a version can be forbidden but not allowed
	 * again.
	 */
	public static void setForbidVersionUpdate(int version, Context context) {
		setBoolean(FORBID_VERISION_UPDATE + version, true, context);
	}

	public static boolean isForbidVersionUpdate(int version, Context context) {
		return getBoolean(FORBID_VERISION_UPDATE + version, false, context);
	}

	/**
	 * Uses the same per-version key pattern as setForbidVersionUpdate, under a different prefix.
	 */
	public static void setMeizuVersionTip(int version, Context context) {
		setBoolean(MEIZU_TIP + version, true, context);
	}

	public static boolean isMeizuVersionTip(int version, Context context) {
		return getBoolean(MEIZU_TIP + version, false, context);
	}

	/**
	 * Any stored value below 1 counts as unset. In that case the current time is written back and
	 * returned, so the first call fixes the timestamp that every later call returns until
	 * setAppUpdateTime changes it.
	 */
	public static long getAppUpdateTime(Context context) {
		long time = getLong(CONF_UPDATE_TIME, 0, context);
		if (time < 1) {// 以前没有记录过,把该项目置为当前时间
			time = System.currentTimeMillis();
			setLong(CONF_UPDATE_TIME, time, context);
		}
		return time;
	}

	public static void setAppUpdateTime(long time, Context context) {
		setLong(CONF_UPDATE_TIME, time, context);
	}

	/**
	 * Once this is true, hasLateGuide answers true without touching the preferences.
	 */
	private static boolean isLateGuide = false;

	/**
	 * Returns false only on the first call in a process where the stored flag was not yet set.
	 * That call also persists the flag through hasLateGuide0 and sets the in-memory one. Every
	 * later call then returns true, both in this process and after a restart.
	 */
	public static boolean hasLateGuide(Context context) {
		if (!isLateGuide) {
			isLateGuide = hasLateGuide0(context);
			if (!isLateGuide) {
				isLateGuide = true;
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the flag and marks it in one step: it returns the stored flag and, if that was false,
	 * persists true. A second call therefore returns true unless the flag has been cleared in
	 * between.
	 */
	public static boolean hasLateGuide0(Context context) {
		boolean isLate = getBoolean(CONF_LATE_GUIDE, false, context);
		if (!isLate) {
			setBoolean(CONF_LATE_GUIDE, true, context);
		}
		return isLate;
	}

	/**
	 * The commit writes synchronously before the cache is updated. The next getBoolean for this
	 * key then returns the new value from memory.
	 */
	public static void setBoolean(String key, boolean value, Context context) {
		SharedPreferences.Editor mEditor = getSharedPreferences(context).edit();
		mEditor.putBoolean(key, value);
		mEditor.commit();
		map.put(key, value);
		KiteUtils.info("setBoolean key=" + key + " value=" + value);
	}

	public static void setInt(String key, int value, Context context) {
		SharedPreferences.Editor mEditor = getSharedPreferences(context).edit();
		mEditor.putInt(key, value);
		mEditor.commit();
		map.put(key, value);
		KiteUtils.info("setInt key=" + key + " value=" + value);
	}

	public static void setLong(String key, long value, Context context) {
		SharedPreferences.Editor mEditor = getSharedPreferences(context).edit();
		mEditor.putLong(key, value);
		mEditor.commit();
		map.put(key, value);
		KiteUtils.info("setInt key=" + key + " value=" + value);
	}

	public static void setString(String key, String value, Context context) {
		SharedPreferences.Editor mEditor = getSharedPreferences(context).edit();
		mEditor.putString(key, value);
		mEditor.commit();
		// A null value removes the cache entry instead of storing it, because a ConcurrentHashMap
		// rejects null values. The next getString then falls through to the preferences.
		if (value == null)
			map.remove(key);
		else
			map.put(key, value);
		KiteUtils.info("setString key=" + key + " value=" + value);
	}

	/**
	 * On a miss, the value read with defValue is cached as if it had been stored. A later call for
	 * the same unset key with a different default still returns the first default.
	 */
	public static boolean getBoolean(String key, boolean defValue, Context context) {
		Object value = map.get(key);
		if (value == null) {
			value = getSharedPreferences(context).getBoolean(key, defValue);
			map.put(key, value);
			KiteUtils.info("getBoolean key=" + key + " value=" + value);
		}
		// This cast fails if the key was first cached by a different typed accessor.
		return (Boolean) value;
	}

	/**
	 * Null results are not cached, so an unset key keeps falling through to the preferences. A
	 * cached value is returned through toString().
	 */
	public static String getString(String key, String defValue, Context context) {
		Object value = map.get(key);
		if (value == null) {
			String result = getSharedPreferences(context).getString(key, defValue);
			if (result != null)
				map.put(key, result);
			KiteUtils.info("getString key=" + key + " value=" + result);
			return result;
		} else {
			return value.toString();
		}
	}

	/**
	 * As in getBoolean, the default used on the first miss is cached and returned on later calls,
	 * whatever default those calls pass.
	 */
	public static int getInt(String key, int defValue, Context context) {
		Object value = map.get(key);
		if (value == null) {
			int result = getSharedPreferences(context).getInt(key, defValue);
			map.put(key, result);
			KiteUtils.info("getInt key=" + key + " value=" + result);
			return result;
		} else {
			return (Integer) value;
		}
	}

	/**
	 * The default on a miss is cached in the same way as in getInt.
	 */
	public static long getLong(String key, long defValue, Context context) {
		Object value = map.get(key);
		if (value == null) {
			long result = getSharedPreferences(context).getLong(key, defValue);
			map.put(key, result);
			KiteUtils.info("getLong key=" + key + " value=" + result);
			return result;
		} else {
			return (Long) value;
		}
	}

}
