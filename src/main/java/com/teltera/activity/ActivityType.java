/*
 * Lists the content screens and menu actions the main activity selects between.
 */
package com.teltera.activity;

public enum ActivityType {
	RecArticle1,HotArticle,NewestArticle1,LateArticle,CangArticle, 
	SEARCH,RecTopic,HotTopic,MyTopic,Other,AppRec,
	offlineDownload,Night, TopicArticle,MySite,HotSite,

}
