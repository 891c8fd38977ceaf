/*
 * Holds one named ratio parsed from JSON and translates its value to and from an option index from
 * 0 to 4. getIndex and getValue(int) invert each other for the five listed values.
 */
package com.teltera.core;

import org.json.JSONObject;

public class RecLangRatio extends BaseObject
{
    private static final long serialVersionUID = 223955569023832395L;

    private String name;
    /**
     * 0=>1.0, 1=> 0.0, 2=> 0.7, 3=> 0.3, 4=> 0.5
     */
    private double value;
    
    public RecLangRatio(JSONObject content) throws Exception 
    {
    	super();
        // Calls parseData directly without the "success" check, so code stays 0, and any missing
        // key throws.
        this.parseData(content);
    }
    
	@Override
    protected void parseData(JSONObject content) throws Exception 
    {
	    this.id = content.getString("id");
	    this.name = content.getString("name");
	    this.value = content.getDouble("value");
    }

    /**
     * Compares doubles exactly, so any value other than 1.0, 0.0, 0.7 or 0.3 maps to 4. For
     * example, 0.65 gives 4, and setIndex(4) then stores 0.5.
     */
    public int getIndex()
    {
        if(this.value == 1.0)
        {
            return 0;
        } 
        else if (this.value == 0.0)
        {
            return 1;
        }
        else if (this.value == 0.7)
        {
            return 2;
        }
        else if (this.value == 0.3)
        {
            return 3;
        }
        else
        {
            return 4;
        }
    }
    
    public void setIndex(int index)
    {
        this.value = getValue(index);
    }
    
    /**
     * Unknown indexes fall back to 1.0, the same as index 0, so setIndex(9) stores 1.0.
     */
    public double getValue(int index)
    {
        switch(index)
        {
            case 1:
                return 0.0;
            case 2:
                return 0.7;
            case 3:
                return 0.3;
            case 4:
                return 0.5;
            case 0:
            default:
                return 1.0;
        }
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public double getValue()
    {
        return value;
    }

    public void setValue(double value)
    {
        this.value = value;
    }
    
}
