/*
 * Grid of hot sites parsed from a JSON "items" array. Each element of that array is itself an
 * array and becomes one HotSiteRow of columns. For example, [[a,b],[c]] gives two rows holding 2
 * and 1 columns. An inner element that is not an array makes getJSONArray throw and fails the
 * whole layout.
 */
package com.teltera.core.site;

import com.teltera.core.BaseObjectList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSiteLayout extends BaseObjectList<HotSiteRow>{

    private static final long serialVersionUID = 7514072269918462020L;

    public HotSiteLayout(JSONObject result) throws Exception {
        super(result);
    }
    public HotSiteLayout(Throwable e, String result) {
        super(e, result);
    }
    public HotSiteLayout(int code, String error) {
        super(code, error);
    }
    @Override
    protected List<HotSiteRow> getInitedList(JSONObject result) throws Exception {
        // A missing "items" key throws here instead of producing an empty grid.
        JSONArray jsarr=result.getJSONArray("items");
        List<HotSiteRow> topics = new ArrayList<HotSiteRow>(jsarr.length());
        for (int i = 0; i < jsarr.length(); i++) {
            topics.add(new HotSiteRow(jsarr.getJSONArray(i)));
        }
        return topics;
    }

    @Override
    protected List<HotSiteRow> getInitedList() {
        // Unlike the other list types, this uses the default ArrayList capacity.
        return new ArrayList<HotSiteRow>();
    }


    @Override
    public String toString() {
        // Prints the row list via gets(), which nests each row's own toString.
        return "HotSiteLayout [rows=" + gets() + "]";
    }

}
