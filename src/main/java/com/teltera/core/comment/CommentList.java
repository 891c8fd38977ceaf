/*
 * Holds a page of comments parsed from a JSON response, along with the inherited paging and error
 * state. The two static factories build fixed error results for a generic failure and for a bad
 * network. The JSON constructor passes the response to the base class. The
 * getInitedList(JSONObject) override builds the comment list from the response's "comments" array.
 */
package com.teltera.core.comment;

import android.util.Log;

import com.teltera.core.BaseObjectList;
import com.teltera.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentList extends BaseObjectList<Comment> {

    private static final long serialVersionUID = 2368475681979070048L;

    /**
     * Builds the generic-failure result from the shared ERROR_SHIT code and its message constant.
     */
    public static CommentList getDefaultErrorList()
    {
        return new CommentList(ERROR_SHIT,Constants.ERROR_MESSAGE_SHIT);
    }

    /**
     * Builds the bad-network result from the ERROR_BAD_NETWORK code and its message constant.
     */
    public static CommentList getBadNetWorkList()
    {
        return new CommentList(ERROR_BAD_NETWORK,Constants.ERROR_MESSAGE_BAD_NETWORK);
    }

    public CommentList(){ super(); }

    public CommentList(Throwable e, String result) {
        super(e, result);
    }
    
    public CommentList(int code,String error)
    {
        super(code,error);
    }

    public CommentList(JSONObject result) throws Exception {
        super(result);
    }


    @Override
    protected List<Comment> getInitedList(JSONObject object) throws Exception {
        // A missing "comments" key makes getJSONArray throw, so the whole parse fails rather than
        // yielding an empty list.
        JSONArray jsarr=object.getJSONArray("comments");
        List<Comment> list=new ArrayList<Comment>(jsarr.length());
        for(int i=0;i<jsarr.length();i++)
        {
            // Only a failing entry is dropped, so the result can be shorter than the array. For
            // example, 5 entries with one malformed object yield 4 comments.
            try {
                list.add(new Comment(jsarr.getJSONObject(i)));
            } catch (Exception e) {
                Log.e("",String.valueOf(jsarr.opt(i)));
            }
        }
        Log.d("getInitedList", "topic articles size=" + list.size());
        return list;
    }

    @Override
    protected List<Comment> getInitedList() {
        // Returns an empty list of capacity 0 when there is no JSON to parse.
        return new ArrayList<Comment>(0);
    }

    @Override
    public String toString() {
        return "CommentList [hasNext=" + hasNext + ", objects=" + size() + ", code=" + code
                + ", errorMsg=" + errorMsg + "]";
    }
    
}
