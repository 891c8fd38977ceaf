/*
 * Wraps a server response whose only payload is an optional "info" string. It also builds error
 * instances from a preset code and message. The JSON constructor hands the object to BaseObject,
 * which invokes parseData here to fill the result.
 */
package com.teltera.core;

import com.teltera.util.Constants;

import org.json.JSONObject;

public class SimpleResult extends BaseObject{
    

    private static final long serialVersionUID = 4948749429370794700L;
    
    private String result;

    /**
     * Builds an error instance from the preset code and message in BaseObject and Constants,
     * without any JSON.
     */
    public static SimpleResult getDefaultErrorList() {
        return new SimpleResult(BaseObject.ERROR_SHIT, Constants.ERROR_MESSAGE_SHIT);
    }
    public static SimpleResult getBadNetWorkList() {
        return new SimpleResult(BaseObject.ERROR_BAD_NETWORK, Constants.ERROR_MESSAGE_BAD_NETWORK);
    }
    public SimpleResult(JSONObject result) throws Exception{
        super(result);

    }
    public SimpleResult(Throwable e, String result) {
        super(e, result);
    }
    public SimpleResult(int code, String error) {
        super(code, error);
    }
    
    @Override
    protected void parseData(JSONObject result) throws Exception {
        // A missing "info" key is not an error: result simply stays null, so callers must handle a
        // null getResult().
        if (result.has("info")) {
            this.result = result.getString("info");
        }


    }
    
    public String getResult() {
        return result;
    }
    public void setResult(String result) {
        this.result = result;
    }
    @Override
    public String toString() {
        return "SimpleResult [result=" + result + ", code=" + code + ", errorMsg=" + errorMsg + "]";
    }    
    
    
}
