/*
 * Holds process-wide static values that one screen sets and another reads later to learn what
 * changed: refresh flags for sites, topics, read counts, offline and late reading, sort order and
 * the cached list, plus the last article object, its list position, a comment count and several
 * article ids. Every member is a plain static getter or setter with no locking and no clearing
 * logic, so a value stays until some caller sets it again, and readers must reset a flag
 * themselves if it should be seen only once.
 */
package com.teltera.util;

public class DataUpdateNotifyHandler {
	private static boolean updateMySiteReadNum;
	private static boolean updateMyTopicReadNum;
	private static boolean isChangeSortType;
	/**
	 * Kept as Object, so a reader must cast back to whatever type was stored; null until first
	 * set.
	 */
	private static Object lastArticleOjbect;
	/**
	 * Starts at -1 rather than the int default 0, so an unset position differs from the first item
	 * of a list.
	 */
	private static int articlePosition = -1;
	private static boolean isUpdateOfflineRead;
	private static boolean isUpdateLate;
	private static boolean isDirtyTuikanList;
	private static boolean updateCatSites;
	/**
	 * Each article id is a single String, so setting a second id before the first is read replaces
	 * it.
	 */
	private static String readedArticleId;
	private static String unfavArticleId;
	/**
	 * Starts at 0; the boolean flags without initializers start false and the String fields start
	 * null.
	 */
	private static int commentNum = 0;
	private static boolean updateMyTopics;
	private static String correctArticleId;
	private static boolean updateMySites;

	public static String getCorrectArticleId() {
		return correctArticleId;
	}

	public static void setCorrectArticleId(String correctArticleId) {
		DataUpdateNotifyHandler.correctArticleId = correctArticleId;
	}

	public static int getCommentNum() {
		return commentNum;
	}

	public static void setCommentNum(int commentNum) {
		DataUpdateNotifyHandler.commentNum = commentNum;
	}

	public static boolean isChangeSortType() {
		return isChangeSortType;
	}

	public static void setChangeSortType(boolean isChangeSortType) {
		DataUpdateNotifyHandler.isChangeSortType = isChangeSortType;
	}

	public static boolean isUpdateMySiteReadNum() {
		return updateMySiteReadNum;
	}

	public static void setUpdateMySiteReadNum(boolean updateMySiteReadNum) {
		DataUpdateNotifyHandler.updateMySiteReadNum = updateMySiteReadNum;
	}

	public static boolean isUpdateMyTopicReadNum() {
		return updateMyTopicReadNum;
	}

	public static void setUpdateMyTopicReadNum(boolean updateMyTopicReadNum) {
		DataUpdateNotifyHandler.updateMyTopicReadNum = updateMyTopicReadNum;
	}

	public static Object getLastArticleOjbect() {
		return lastArticleOjbect;
	}

	public static void setLastArticleOjbect(Object lastArticleOjbect) {
		DataUpdateNotifyHandler.lastArticleOjbect = lastArticleOjbect;
	}

	public static int getArticlePosition() {
		return articlePosition;
	}

	public static void setArticlePosition(int articlePosition) {
		DataUpdateNotifyHandler.articlePosition = articlePosition;
	}

	public static boolean isUpdateOfflineRead() {
		return isUpdateOfflineRead;
	}

	public static void setUpdateOfflineRead(boolean isUpdateOfflineRead) {
		DataUpdateNotifyHandler.isUpdateOfflineRead = isUpdateOfflineRead;
	}

	public static boolean isUpdateLate() {
		return isUpdateLate;
	}

	public static void setUpdateLate(boolean isUpdateLate) {
		DataUpdateNotifyHandler.isUpdateLate = isUpdateLate;
	}

	public static boolean isDirtyTuikanList() {

		return isDirtyTuikanList;
	}

	public static void setDirtyTuikanList(boolean isDirtyTuikanList) {

		DataUpdateNotifyHandler.isDirtyTuikanList = isDirtyTuikanList;
	}

	public static boolean isUpdateCatSites() {
		return updateCatSites;
	}

	public static void setUpdateCatSites(boolean updateCatSites) {
		DataUpdateNotifyHandler.updateCatSites = updateCatSites;
	}

	public static String getReadedArticleId() {

		return readedArticleId;
	}

	public static void setReadedArticleId(String readedArticleId) {
		DataUpdateNotifyHandler.readedArticleId = readedArticleId;
	}

	public static String getUnfavArticleId() {

		return unfavArticleId;
	}

	public static void setUnfavArticleId(String unfavArticleId) {
		DataUpdateNotifyHandler.unfavArticleId = unfavArticleId;
	}

	public static boolean isUpdateMyTopics() {
		return updateMyTopics;
	}

	public static void setUpdateMyTopics(boolean updateMyTopics) {
		DataUpdateNotifyHandler.updateMyTopics = updateMyTopics;
	}

	public static void setUpdateMySites(boolean flag) {
		updateMySites = flag;
	}

	public static boolean isUpdateMySites() {
		return updateMySites;
	}

}
