/*
 * Request condition for a site's article list, addressed by id under the sites path. It also
 * decides when that list may be cached.
 */
package com.teltera.core.site;

import com.teltera.core.source.SourceArticleListCondition;

/**
 * 主站下的文章条件
 *
 */
public class SiteArticleListCondition extends SourceArticleListCondition {


    private static final long serialVersionUID = -8655956988690919366L;
    
    
    @Override
    public String getSourceUrl() {
        return "http://www.teltera.com/sites/"+id;
    }

    @Override
    public String getParamString() {
        // Adds last_id only on later pages with a known last id. For example, pn=0 gives
        // "?pn=0&size=L", and pn=3 with lastId X gives "?pn=3&last_id=X&size=L".
        return lastId!=null&&pn>0?"?pn=" + pn + "&last_id=" + lastId +"&size="+limit: "?pn=" + pn+"&size="+limit ;
    }

    @Override
    public boolean isCachedList() {
        // Only the first unfiltered page of a known site is cached.
        return isFiltered==false&&pn<1&&id!=null;
    }

    @Override
    public String getCacheKey(String uname) {
        // The key depends only on the site id and ignores uname, so all users share one cached
        // first page per site.
        return "site_articlelist_"+id;
    }

    @Override
    public String toString() {
        return super.toString();
    }


}
