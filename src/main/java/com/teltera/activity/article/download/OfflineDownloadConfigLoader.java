/*
 * Saves and loads the offline config through AppContext's object store under "offline_config_"
 * plus the current user id, so each user keeps a separate config; the key is logged when debugging
 * is on.
 */
package com.teltera.activity.article.download;

import com.teltera.activity.AppContext;
import com.teltera.dao.DAOFactory;
import com.teltera.util.ConfigUtils;
import com.teltera.util.KiteUtils;

public class OfflineDownloadConfigLoader {

	private static String getKey(){
		return "offline_config_" + DAOFactory.getUserId();
	}
	public static OfflineDownloadConfig load(AppContext appContext)
	{
		OfflineDownloadConfig config = (OfflineDownloadConfig) appContext.readObject( getKey() );
		if(config != null && ConfigUtils.isDebugged()){
			KiteUtils.info( "load=" + getKey() );
		}
		return config;
	}

	public static void save( AppContext appContext, OfflineDownloadConfig config )
	{
		String key = getKey();
		if(ConfigUtils.isDebugged()){
			KiteUtils.info( "updateCachedObjectList:key=" + key);
		}
		appContext.saveObject( config, key );
	}
}
