/*
 * Turns a server response whose "items" array holds upgrade entries into a list of UpgradeInfo
 * objects. BaseObjectList calls getInitedList(JSONObject) when parsing a response and the
 * no-argument getInitedList for an empty list. Each array element is built through the same
 * UpgradeInfo JSON constructor used for single responses.
 */
package com.teltera.core;

import android.util.Log;

import com.teltera.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeInfoList extends BaseObjectList<UpgradeInfo> {

    private static final long serialVersionUID = -5875266446957811117L;
    
    public static UpgradeInfoList getDefaultErrorList() {
        return new UpgradeInfoList(BaseObjectList.ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
    }
    
    public static UpgradeInfoList getBadNetWorkList() {
        return new UpgradeInfoList(BaseObjectList.ERROR_BAD_NETWORK, Constants.ERROR_MESSAGE_BAD_NETWORK);
    }
    
    public UpgradeInfoList(UpgradeInfoList upgradeInfoList) {
        super.colone0(upgradeInfoList);
    }
    
    public UpgradeInfoList() {
    }
    
    public UpgradeInfoList(Throwable e, String result) {
        super(e, result);
    }
    
    public UpgradeInfoList(int code, String error) {
        super(code, error);
    }
    
    public UpgradeInfoList(JSONObject result) throws Exception {
        super(result);
    }

    @Override
    protected List<UpgradeInfo> getInitedList(JSONObject object) throws Exception {
        // getJSONArray throws if "items" is missing, so a response without it fails as a whole
        // rather than giving an empty list.
        JSONArray jsarr = object.getJSONArray("items");
        List<UpgradeInfo> list = new ArrayList<UpgradeInfo>(jsarr.length());
        for (int i = 0; i < jsarr.length(); i++) {
            final JSONObject item = jsarr.getJSONObject(i);
            // This writes into the item object itself, so the caller's JSON array also gains the
            // "success" key. The flag is set before each element goes to the UpgradeInfo
            // constructor.
            item.put("success", true);
            // Any item missing version, name or log throws here and aborts the whole list.
            UpgradeInfo upgradeInfo = new UpgradeInfo(item);
            list.add(upgradeInfo);
        }
        Log.d("getInitedList", "UpgradeInfo size=" + list.size());
        return list;
    }

    @Override
    protected List<UpgradeInfo> getInitedList() {
        // Capacity 0 yields an empty list that grows when elements are added.
        return new ArrayList<UpgradeInfo>(0);
    }
    
    
    
    
}
