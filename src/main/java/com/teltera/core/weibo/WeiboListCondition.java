/*
 * Builds the request query, cache key and cache decision for a Weibo message list from the
 * inherited type, cid, pn and lastId fields.
 */
package com.teltera.core.weibo;

import com.teltera.core.ListCondition;

public class WeiboListCondition extends ListCondition {
	
	public WeiboListCondition(){
		
	}
	
	@Override
	public String getParamString() {
		// The first page sends no last_id; later pages add it, so cid 3, pn 2, lastId 88 gives
		// ?cid=3&pn=2&last_id=88.
		if(pn==0){
			return "?cid="+cid+"&pn="+pn;
		}else{
			return "?cid="+cid+"&pn="+pn+"&last_id="+lastId;
		}
	}
	
	@Override
	public String getCacheKey(String username) {
		return "weibolist_"+type+"_"+cid+"_"+pn;
	}
	
	@Override
	public boolean needCache() {
		// Only the recommended list at the default cid and page is cached.
		if(type==ListCondition.TYPE_REC&&cid==DEFAULT_CID&&pn==DEFAULT_PN){
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return super.toString();
		
	}
	
	
	

}
