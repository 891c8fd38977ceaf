/*
 * Extends Source with an update time and an article count read from the short JSON keys "ut" and
 * "ac". It also maps the inherited type to a private flag.
 */
package com.teltera.core.kan;

import com.teltera.core.source.Source;

import org.json.JSONObject;

public class Tuikan extends Source {

    private static final long serialVersionUID = 7228779119746117217L;


    public Tuikan(){}
    public Tuikan(JSONObject jsonObject) throws Exception
    {
        parseData(jsonObject);
    }
    
    /**
     * Runs the Source parsing first, then reads the two optional keys. A missing key leaves its
     * field at its current value, which is 0 on a fresh instance.
     */
    @Override
    protected void parseData(JSONObject object) throws Exception {
      super.parseData(object);
      if(object.has("ut"))
      {
        updatedTime=object.getLong("ut");
      }
      if(object.has("ac"))
      {
          acticleCount=object.getInt("ac");  
      }
      
      
    }

    private long updatedTime;
    private int acticleCount;
    
    /**
     * Only type 0 counts as private, so any other type value, not just 1, reads as not private.
     */
    public boolean isPrivate() {
        return getType() == 0;
    }

    /**
     * Writes type 0 for private and 1 for public, so isPrivate reads back the same flag.
     */
    public void setPrivate(boolean isPrivate) {
        if (isPrivate) {
            setType(0);
        } else {
            setType(1);
        }
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public int getActicleCount() {
        return acticleCount;
    }

    public void setActicleCount(int acticleCount) {
       this.acticleCount = acticleCount;
    }
    
}
