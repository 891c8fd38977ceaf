/*
 * Request condition for a kan's article list, addressed by id under the kans path. It is never
 * cached.
 */
package com.teltera.core.kan;

import com.teltera.core.source.SourceArticleListCondition;

public class TuikanArticleListCondition  extends SourceArticleListCondition{

    private static final long serialVersionUID = 584610618846664284L;
    
    
    @Override
    public String getSourceUrl() {
        return "http://www.teltera.com/kans/" + id;
    }

    @Override
    public String getParamString() {
        // Sends size only for a positive limit. For example, pn=2 and limit=20 give
        // "?pn=2&size=20", and limit 0 gives "?pn=2".
        return limit>0?"?pn=" + pn + "&size=" + limit:"?pn=" + pn;
    }
    @Override
    public boolean isCachedList() {
        return false;
    }

    @Override
    public String getCacheKey(String uname) {
        return null;
    }

}
