/*
 * List of kans, built from JSON "items" or directly from one kan or a list of kans. Parsing
 * guarantees that a non-empty result has at least one kan marked as followed.
 */
package com.teltera.core.kan;

import com.teltera.core.BaseObjectList;
import com.teltera.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuikanList extends BaseObjectList<Tuikan>{

    private static final long serialVersionUID = 9210397369004189555L;

    public static TuikanList getDefaultErrorList()
    {
        return new TuikanList(ERROR_SHIT,Constants.ERROR_MESSAGE_SHIT);
    }

    public static TuikanList getBadNetWorkList()
    {
        return new TuikanList(ERROR_BAD_NETWORK,Constants.ERROR_MESSAGE_BAD_NETWORK);
    }
    
    /**
     * Allocates objects itself before adding, so this list holds exactly the given kan.
     */
    public TuikanList(Tuikan tuikan)
    {
        super();
        objects=new ArrayList<Tuikan>(1);
        objects.add(tuikan);
    }
    
    /**
     * Copies the references into a new ArrayList, so later changes to the caller's list do not
     * alter this one.
     */
    public TuikanList(List<Tuikan> tuikans)
    {
        super();
        objects=new ArrayList<Tuikan>(tuikans);
    }
    
    public TuikanList(){ 
        super(); 
        objects=new ArrayList<Tuikan>(1);
    }
    /**
     * Appends to objects. The no-arg, single-kan and list constructors allocate it here.
     */
    public void addTuikan(Tuikan tuikan)
    {
        objects.add(tuikan);
    }

    public TuikanList(Throwable e, String result) {
        super(e, result);
    }
    public TuikanList(int code, String error) {
        super(code, error);
    }

    public TuikanList(JSONObject result) throws Exception {
        super(result);
    }
    /**
     * Unlike the comment parser, a malformed entry here aborts the whole parse with an exception.
     * A missing "items" key throws a RuntimeException.
     */
    @Override
    protected List<Tuikan> getInitedList(JSONObject result) throws Exception {
        if(!result.has("items"))
            throw new RuntimeException("无效的数据格式！");
        JSONArray jsarr=result.getJSONArray("items");
        List<Tuikan> topics=new ArrayList<Tuikan>(jsarr.length());
        boolean hasFollowed=false;
        for(int i=0;i<jsarr.length();i++)
        {
            Tuikan tuikan=new Tuikan(jsarr.getJSONObject(i));
            topics.add(tuikan);
            if(tuikan.isFollowed())
            {
                hasFollowed=true;
            }
        }
        //如果没有默认，至少获取一个
        if(topics.size()>0&&!hasFollowed)
        {
            topics.get(0).setFollowed(true);
        }
        return topics;
    }

    @Override
    protected List<Tuikan> getInitedList() {
        return new ArrayList<Tuikan>(0);
    }



}
