/*
 * Describes one available app upgrade parsed from JSON. It holds a version number, name, change
 * log, and an optional date and timestamp. It also holds the set of markets the upgrade applies
 * to. Instances come from the JSON constructor, which routes through BaseObject into parseData.
 * Error instances come from the static factories or the code/error constructors. hasMarket lets
 * callers test market membership without checking for a missing set.
 */
package com.teltera.core;

import com.teltera.util.Constants;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeInfo extends BaseObject {
    private static final long serialVersionUID = -6175785446788051915L;
    
    public static UpgradeInfo getDefaultErrorList() {
        return new UpgradeInfo(BaseObject.ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
    }
    
    public static UpgradeInfo getBadNetWorkList() {
        return new UpgradeInfo(BaseObject.ERROR_BAD_NETWORK, Constants.ERROR_MESSAGE_BAD_NETWORK);
    }
    
    
    public UpgradeInfo(JSONObject object) throws Exception {
        super(object);
    }
    public UpgradeInfo(Throwable e, String result) {
        super(e, result);
    }
    public UpgradeInfo(int code, String error) {
        super(code, error);
    }
    
    private int version;
    private String name;
    private String log;
    private String date;
    private Set<String> markets;
    private long time;


    @Override
    protected void parseData(JSONObject result) throws Exception {
        // version, name and log are required: getInt and getString throw when a key is absent,
        // which aborts construction. time, date and markets are optional and keep their defaults
        // (0, null, null) when missing.
        this.version = result.getInt("version");
        this.name = result.getString("name");
        this.log = result.getString("log");
        if(result.has("time")){
            this.time = result.getLong("time");
        }
        
        if (result.has("date")) {
            this.date = result.getString("date");
        }
        
        if (result.has("markets")) {
            JSONArray array = result.getJSONArray("markets");
            // A HashSet drops duplicates, so ["a","a","b"] yields two markets. It also loses the
            // array order.
            this.markets = new HashSet<String>();
            int size = array.length();
            for (int i = 0; i < size; i++) {
                this.markets.add(array.getString(i));
            }
        }
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public Set<String> getMarkets() {
        return markets;
    }

    public void setMarkets(Set<String> markets) {
        this.markets = markets;
    }
    
    /**
     * Treats an absent markets list as matching nothing, so an upgrade parsed without "markets"
     * returns false for every name.
     */
    public boolean hasMarket(String name) {
        return markets == null ? false : markets.contains(name);
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }
    @Override
    public String toString() {
        return "UpgradeInfo [version=" + version + ", name=" + name + ", log=" + log + ", date=" + date + ", markets=" + markets + ", time=" + time + "]";
    }
    
    
    
}
