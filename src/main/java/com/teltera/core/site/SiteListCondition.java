/*
 * Builds the query for the site list. It always sends cid, plus paging fields only past the first
 * page.
 */
package com.teltera.core.site;

import com.teltera.core.ListCondition;

/**
 * 
 * 网站列表数据请求条件
 *
 */
public class SiteListCondition extends ListCondition{

    private static final long serialVersionUID = 5565552535148320582L;
    
    /**
     * limit is set to Integer.MAX_VALUE and is never written into the query string.
     */
    public SiteListCondition(){ super();limit=Integer.MAX_VALUE; }

    @Override
    public String getParamString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?cid=");
         stringBuilder.append(cid);
        if (pn > 0) {
            stringBuilder.append("&pn=");
             stringBuilder.append(pn);
            if (lastId != null) {
                stringBuilder.append("&last_id=");
                 stringBuilder.append(lastId);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String getCacheKey(String uname) {
        return null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
    

}
