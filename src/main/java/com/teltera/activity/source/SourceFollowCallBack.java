/*
 * Async callback that holds a context, a DAO, a source and a type. Its request follows the source
 * when type is 0 and unfollows it for any other type. Its callback is empty, so the request's
 * result is dropped.
 */
package com.teltera.activity.source;

import android.content.Context;

import com.teltera.activity.AppContext;
import com.teltera.common.AsyncCallBack;
import com.teltera.core.source.Source;
import com.teltera.dao.SourceDAO;

public class SourceFollowCallBack implements AsyncCallBack {
	public static int TYPE_LIST = 1;
	public static int TYPE_DETAIL = 2;

	private final Context context;
	private final Source site;
	private final int type;
	private final SourceDAO sourceDAO;

	public Context getContext() {
		return context;
	}

	public SourceDAO getSourceDAO() {
		return sourceDAO;
	}

	public Source getSource() {
		return site;
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Copies the context and DAO from another callback but takes a new source and type.
	 */
	public SourceFollowCallBack(SourceFollowCallBack callBack, Source site, int type){
		this(callBack.context, callBack.sourceDAO, site, type);
	}

	public SourceFollowCallBack(Context context, 
			SourceDAO sourceDAO, Source site,int type) {

		this.context = context;
		this.site = site;
		this.type = type;
		this.sourceDAO = sourceDAO;
		
	}

	@Override
	public Object request() {
		// The context's application context must be an AppContext, or this cast throws.
		AppContext appContext = (AppContext)context.getApplicationContext();
		return type == 0 ? sourceDAO.follow(appContext,site)
				: sourceDAO.unfollow(appContext,site);
	}

	@Override
	public void callback(Object object) {
	
	}

}
