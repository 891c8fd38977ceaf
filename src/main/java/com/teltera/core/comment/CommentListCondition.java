/*
 * Builds the query string for fetching a page of comments. It carries page number, page size and
 * an optional last-seen time. Its cache key is always null.
 */
package com.teltera.core.comment;

import com.teltera.core.ListCondition;

public class CommentListCondition extends ListCondition {

    private static final long serialVersionUID = 4165351113229920760L;

    
    private int num;
    
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }


    public CommentListCondition()
    {
        // The default page size is 30, which is sent as "size".
        limit=30;
    }


    @Override
    public String getCacheKey(String uname) {
        return null;
    }

    /**
     * Always sends show_link=0, pn and size. It adds last_time only when lastTime is above zero.
     * For example, pn=1 with the default limit and lastTime 0 gives "?show_link=0&pn=1&size=30".
     */
    @Override
    public String getParamString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("?show_link=0");
        stringBuilder.append("&pn="+pn+"&size="+limit);
        if(lastTime>0)
        {
            stringBuilder.append("&last_time="+lastTime);
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return "CommentListCondition [lastTime=" + lastTime + ", id=" + id + ", pn=" + pn + "]";
    }
    

}
