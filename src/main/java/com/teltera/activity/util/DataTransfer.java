/*
 * Replays locally stored liked and late articles and followed topics and sites through the DAO
 * like, late and follow calls. setData loads the four lists, and isNeedShow decides whether they
 * are worth offering. showTransferWindow shows a dialog of checkboxes recorded in a TransferItem.
 * On submit, the chosen lists are replayed on a background thread. One shared instance keeps the
 * lists between these calls, so setData must run before showTransferWindow, or the null lists make
 * isNeedShow return false.
 */
package com.teltera.activity.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teltera.activity.AppContext;
import com.teltera.activity.R;
import com.teltera.core.ListCondition;
import com.teltera.core.article.Article;
import com.teltera.core.article.ArticleList;
import com.teltera.core.article.ArticleListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;
import com.teltera.util.widget.CustomDialog;

import java.util.List;

public class DataTransfer {
	
	private SourceList topicList;
	
	private SourceList siteList;
	
	private ArticleList lateList;
	
	private ArticleList favList;
	
	private Activity activity;
	
	private CustomDialog dialog;
	
	private View view;
	
	/**
	 * Shared instance. getInstance rebinds it to the calling activity on every call, so later
	 * dialogs and DAO calls use whichever activity asked last.
	 */
	private static DataTransfer dataTransfer;
	
	public static DataTransfer getInstance(Activity activity){
		if(dataTransfer==null){
			dataTransfer = new DataTransfer();
		}
		dataTransfer.setActivity(activity);
		return dataTransfer; 
	}
	
	public ArticleList getLateList() {
		return lateList;
	}


	public void setLateList(ArticleList lateList) {
		this.lateList = lateList;
	}


	public ArticleList getFavList() {
		return favList;
	}


	public void setFavList(ArticleList favList) {
		this.favList = favList;
	}

	public SourceList getTopicList() {
		return topicList;
	}


	public void setTopicList(SourceList topicList) {
		this.topicList = topicList;
	}


	public SourceList getSiteList() {
		return siteList;
	}


	public void setSiteList(SourceList siteList) {
		this.siteList = siteList;
	}


	public Activity getActivity() {
		return activity;
	}


	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Starts handle on a new plain thread and returns at once. Nothing reports completion back to
	 * the caller.
	 */
	public void transfer(final TransferItem item){
		Thread thread = new Thread(new Runnable(){
			public void run() {
				handle(item);
			}
		});
		thread.start();
	}
	
	/**
	 * Returns false until all four lists are loaded. After that it returns false only when both
	 * article lists are empty and either the user is logged out or there are at most 25 topics and
	 * 20 sites. For example, a logged-in user with no articles and 26 topics gives true.
	 */
	public boolean isNeedShow(boolean login){
		boolean result = true;
		if(lateList==null || favList==null || topicList == null || siteList == null){
			result = false;
		}else{
			KiteUtils.info(lateList.size() +","+ favList.size());

			if(lateList.isEmpty() && favList.isEmpty() && (!login ||(topicList.size()<=25 &&  siteList.size()<= 20))){
				result = false;
			}
		}
		return result;
	}
	
	public boolean showTransferWindow(boolean login) {
		boolean hasData = true;
		if(!isNeedShow(login)){
			KiteUtils.info("no need showTransferWindow");
			hasData = false;
		}else{
			// A fresh item is made for each dialog. Each box starts checked, so its flag is preset
			// to true to match before the listeners take over.
			transferItem = new TransferItem();
			LayoutInflater factory = LayoutInflater.from(activity);
			view = factory.inflate(R.layout.data_transfer, null);
			Button cancel = (Button)view.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					hide();
				}
			});
			
			Button submit = (Button)view.findViewById(R.id.submit);
			submit.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					transfer();
				}
			});		
			
			CheckBox checkFav = (CheckBox)view.findViewById(R.id.check_fav); 
			checkFav.setChecked(true); 
			transferItem.hasFav = true;
			checkFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					transferItem.hasFav = isChecked; 
				}
			});
			
			
			CheckBox checkLate = (CheckBox)view.findViewById(R.id.check_late); 
			checkLate.setChecked(true); 
			transferItem.hasLate = true;
			checkLate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					transferItem.hasLate = isChecked; 
				}
			});
			
			CheckBox checkTopic = (CheckBox)view.findViewById(R.id.check_topic); 
			checkTopic.setChecked(true); 
			transferItem.hasTopics = true;
			checkTopic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					transferItem.hasTopics = isChecked; 
				}
			});
			
			
			CheckBox checkSite = (CheckBox)view.findViewById(R.id.check_site); 
			checkSite.setChecked(true); 
			transferItem.hasSites = true;
			checkSite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					transferItem.hasSites = isChecked; 
				}
			});
			
			KiteUtils.info("need showTransferWindow");
			 // The dialog is kept in a field so that hide can dismiss it from the cancel and
			 // submit handlers.
			 dialog = new CustomDialog(activity,view);
			 
			 //手动创建的对话框请显示。
			 dialog.show();			
			 
		}
		return hasData;
	}
	
	/**
	 * Holds the choices for one dialog. Its flags are written by checkbox listeners on the UI
	 * thread and read later by the worker thread in handle.
	 */
	class TransferItem{
		boolean hasFav;
		boolean hasLate;
		boolean hasTopics;
		boolean hasSites;
		
		public boolean hasChecked(){
			return hasFav||hasLate||hasSites||hasTopics;
		}
	}
	
	private void hide(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	/**
	 * One condition object is reused, with its type switched from like to late between the two
	 * article queries. Any exception is swallowed, which leaves the lists after the failing call
	 * as they were; if any of them is still null, isNeedShow returns false.
	 */
	public void setData(){
		try {
			ArticleListCondition listCondition = new ArticleListCondition();
			listCondition.setType(ListCondition.TYPE_LIKE);
			setFavList(DAOFactory.getArticleDAO().getMyLikeArticles(listCondition, (AppContext) activity.getApplicationContext())); 
			
			listCondition.setType(ListCondition.TYPE_LATE);
			setLateList(DAOFactory.getArticleDAO().getLateArticles(listCondition, (AppContext) activity.getApplicationContext()));
			
			
			setSiteList(DAOFactory.getSiteDAO().getMySourceList(false, (AppContext) activity.getApplicationContext()));
			setTopicList(DAOFactory.getTopicDAO().getMySourceList(false, (AppContext) activity.getApplicationContext()));
		} catch (Exception e) {
		}		
	}

	TransferItem transferItem;
	
	/**
	 * A submit with nothing checked shows a toast and keeps the dialog open. Otherwise the dialog
	 * closes and the background replay starts.
	 */
	private void transfer() {
		
		if(!transferItem.hasChecked()){
			KiteUtils.showShortToast(activity, "请至少选择一项");
		}else{
			hide();
			KiteUtils.showToast(activity, "数据合并将在后台进行，请继续阅读");
			transfer(transferItem);
		}
		
	}

	/**
	 * Articles are replayed before clearUnLoginUserInfos runs, and topics and sites after it. The
	 * clear runs even when neither article box is checked. Any Throwable skips the remaining steps
	 * and is only logged.
	 */
	private void handle(TransferItem item) {
		try {
			if(item.hasFav){
				handleFav();
			}
			if(item.hasLate){
				handleLate();
			}
			DAOFactory.getArticleDAO().clearUnLoginUserInfos();
			
			if(item.hasTopics){
				handleTopics();
			}
			if(item.hasSites){
				handleSites();
			}
			
			
			
		} catch (Throwable e) {
			KiteUtils.error("",e);
		}		
		KiteUtils.info("tranfer finished.......");
		
	}

	/**
	 * Follows each stored topic, then drops the list so that a second transfer cannot replay it. A
	 * null or empty list does nothing.
	 */
	private void handleTopics() {
		if(topicList == null || topicList.isEmpty()){
			return ;
		}
		List<Source> list = topicList.gets();
		for (Source source : list) {
			DAOFactory.getTopicDAO().follow((AppContext) activity.getApplicationContext(), source);
		}
		topicList = null;
		
	}
	
	/**
	 * Same pattern as handleTopics, using the site DAO.
	 */
	private void handleSites() {
		if(siteList == null || siteList.isEmpty()){
			return ;
		}
		List<Source> list = siteList.gets();
		for (Source source : list) {
			DAOFactory.getSiteDAO().follow((AppContext) activity.getApplicationContext(), source);
		}
		siteList = null;
		
	}

	/**
	 * Likes each stored article again through the article DAO, then drops the list.
	 */
	private void handleFav() {
		if(favList == null || favList.isEmpty()){
			return ;
		}
		List<Article> list = favList.gets();
		for (Article article : list) {
			DAOFactory.getArticleDAO().doLikeArticle(article, (AppContext) activity.getApplicationContext());
		}
		favList = null;
	}

	/**
	 * Marks each stored article late again, then drops the list.
	 */
	private void handleLate() {
		if(lateList == null || lateList.isEmpty()){
			return ;
		}
		List<Article> list = lateList.gets();
		for (Article article : list) {
			DAOFactory.getArticleDAO().markLate(article, (AppContext) activity.getApplicationContext());
		}
		lateList = null;
		
	}


}
