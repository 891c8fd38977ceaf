/*
 * One row of hot-site columns. HotSiteLayout builds a row from a bare JSON array of column objects
 * through the JSONArray constructor. The JSONObject path instead reads the columns from an "items"
 * key.
 */
package com.teltera.core.site;

import com.teltera.core.BaseObjectList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSiteRow extends BaseObjectList<HotSiteCollumn> {

    private static final long serialVersionUID = -3129033450985460130L;

    public HotSiteRow(int code, String error) {
        super(code, error);
    }

    public HotSiteRow(JSONObject result) throws Exception {
        super(result);
    }

    public HotSiteRow(Throwable e, String result) {
        super(e, result);
    }

    /**
     * Fills objects directly from the array. Any element that is not a JSON object makes
     * getJSONObject throw, so no partial row is returned.
     */
    public HotSiteRow(JSONArray jsarr) throws Exception {
        super();
        objects=new ArrayList<HotSiteCollumn>(jsarr.length());
        for(int i=0;i<jsarr.length();i++)
        {
            objects.add(new HotSiteCollumn(jsarr.getJSONObject(i)));
        }
    }

    @Override
    protected List<HotSiteCollumn> getInitedList(JSONObject result) throws Exception {
        // Expects an object wrapping its columns under "items", unlike the bare array that
        // HotSiteLayout passes.
        JSONArray jsarr = result.getJSONArray("items");
        List<HotSiteCollumn> topics = new ArrayList<HotSiteCollumn>(jsarr.length());
        for (int i = 0; i < jsarr.length(); i++) {
            topics.add(new HotSiteCollumn(jsarr.getJSONObject(i)));
        }
        return topics;
    }

    @Override
    protected List<HotSiteCollumn> getInitedList() {
        return new ArrayList<HotSiteCollumn>(0);
    }

    @Override
    public String toString() {
        return "HotSiteRow [collumns=" + gets() + "]";
    }

}
