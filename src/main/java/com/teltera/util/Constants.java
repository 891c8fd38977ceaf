/*
 * Shared static values: activity result codes, user-facing message and title strings, and the keys
 * used for Intent extras.
 */
package com.teltera.util;

public class Constants {
	/**
	 * Fields are public static but not final, so they can be reassigned at runtime and every
	 * reader sees the new value.
	 */
	public static int ACTIVITY_RESULT_CODE = 1;
	public static int ACTIVIVTY_DETAIL_RESULT_CODE = 2;

	public static String SHARE_NO_AUTH = "尚未授权";
	public static String ERROR_MESSAGE_SHIT = "程序出错，请尝试重启应用！";
	public static String ERROR_MESSAGE_BAD_NETWORK = "网络连接异常！";
	public static String TIP_LOGIN1 = "请登录后操作！";
	public static String TITLE_LOGIN = "登录";
	public static String TITLE_ARTICLE_LIST_FILTER = "文章筛选";
	public static String LEFT_TOP_UNLOGIN = "未登录";
	/* Intent Property */
	public static String INTENT_TOPIC_TYPE1 = "topic_type";
	public static String INTENT_TYPE = "type";
	public static String INTENT_OFFLINE = "offline";
	public static String INTENT_CAT_ID = "cat_id";
	public static String INTENT_OBJECT_LIST = "object_list";
	public static String INTENT_TOPIC = "topic";
	public static String INTENT_SOURCE = "source";
	public static String INTENT_NAME = "name";
	public static String INTENT_POSITION = "position";
	/**
	 * Unlike the other keys, this value matches its field name.
	 */
	public static String INTENT_SHOW_SITE = "INTENT_SHOW_SITE";
	public static String INTENT_TOPIC_POSITION = "topic_position";

	/**
	 * The stored key is check_repost_message, so sender and receiver must both use this field
	 * rather than spelling out the field's name.
	 */
	public static String INTENT_CHECK_REPOST_RESULT = "check_repost_message";
 
	public static String TITLE_ARTICLE = "推荐文章";
	public static String TITLE_TOPIC_MY = "我的主题";
	public static String TITLE_TOPIC_HOT = "热门主题";
	public static String TITLE_SITE_HOT = "热门站点";
	public static String TITLE_SITE_MY = "我的站点";
	public static String TITLE_OTHER = "相关设置";

	public static String TITLE_OFFLINE = "离线阅读";

}
